package com.dravizo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * An event fireer is an object used to store listeners registered to it
 * This utility enforces thread-safety when accessing or modifying the listeners list
 *
 * @param <T> the type of event listener
 */
public class EventFireer<T> {

	/**
	 * Guarded by this object's lock; every access is a synchronized method.
	 */
	private final List<T> listeners;


	public EventFireer(){
		this.listeners = new ArrayList<T>();
	}

	/**
	 * Adds the listener
	 *
	 * @param listener the listener
	 */
	public synchronized void addListener(T listener){

		if(listener == null){
			return;
		}

		// A listener already in the list, by equals, is not added twice, so it is notified only
		// once.
		if(! this.listeners.contains(listener)){
			this.listeners.add(listener);
		}
	}

	/**
	 * @return the list of the registered listeners
	 */
	public synchronized List<T> getListeners(){

		/**
		 * Always returns a copy of the list (thread-safety)
		 */
		return new ArrayList<T>(this.listeners);
	}

	/**
	 * Removes the registered listener
	 *
	 * @param listener the listener
	 */
	public synchronized void removeListener(T listener){

		if(listener == null){
			return;
		}

		this.listeners.remove(listener);
	}

}
