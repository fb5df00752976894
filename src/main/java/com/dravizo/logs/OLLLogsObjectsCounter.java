package com.dravizo.logs;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-class tallies of constructor and finalize calls; comparing the two gives the instances not
 * yet collected.
 */
public class OLLLogsObjectsCounter
{
	/**
	 * Plain HashMaps with no synchronization; finalize runs on the finalizer thread, so calls may
	 * race with constructor counting.
	 */
	private final static Map<Class<?>, Integer> CONSTRUCTOR_CALLED_COUNTS = new HashMap<Class<?>, Integer>();
	private final static Map<Class<?>, Integer> FINALIZE_CALLED_COUNTS = new HashMap<Class<?>, Integer>();

	/*
	 * Methods to add constructor and finalize count, then getting the
	 * total of these values
	 */

	public static void constructorCalled(Class<?> clazz) {
		OLLLogsObjectsCounter.incrementCountForMap(CONSTRUCTOR_CALLED_COUNTS, clazz);
	}

	/**
	 * Should be called in the finalize() of instances that want to be counted
	 * @param clazz
	 */
	public static void finalizeCalled(Class<?> clazz) {
		OLLLogsObjectsCounter.incrementCountForMap(FINALIZE_CALLED_COUNTS, clazz);
	}

	public static int getConstructorCallsCount(Class<?> clazz) {
		return OLLLogsObjectsCounter.getCountForMap(CONSTRUCTOR_CALLED_COUNTS, clazz);
	}

	private static int getCountForMap(Map<Class<?>, Integer> map, Class<?> clazz) {
		Integer count = map.get(clazz);
		// A class never seen counts as 0.
		return count == null ? 0 : count;
	}

	public static int getFinalizeCallsCount(Class<?> clazz) {
		return OLLLogsObjectsCounter.getCountForMap(FINALIZE_CALLED_COUNTS, clazz);
	}


	private static void incrementCountForMap(Map<Class<?>, Integer> map, Class<?> clazz) {
		Integer count = map.get(clazz);
		// The first call stores 1; later calls add one to the stored count.
		map.put(clazz, count == null ? 1 : count + 1);
	}
}
