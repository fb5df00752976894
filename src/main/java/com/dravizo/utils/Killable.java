/*
 * A contract for objects that release their resources through a single kill call.
 */
package com.dravizo.utils;

/**
 * A resource that is released (killed) when its owner is killed
 */
public interface Killable {

	void kill();
}
