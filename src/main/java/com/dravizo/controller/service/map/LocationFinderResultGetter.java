/*
 * Registered like any LocationFinderListener, it only stores the latest location, so code without
 * a callback can poll getLastResult.
 */
package com.dravizo.controller.service.map;

import android.location.Location;
import android.support.annotation.Nullable;

/**
 * Listener that keeps the last location it received, so it can be read at any time (for example
 * to show distances in a list).
 */
public class LocationFinderResultGetter implements LocationFinderListener {

    /**
     * Written by the location thread and read by the UI thread.
     */
    @Nullable
    private volatile Location lastResult = null;

    @Override
    public void locationUpdated(Location location) {
        // Each update replaces the previous one; a null location clears the stored result.
        this.lastResult = location;
    }

    /**
     * @return the last location received, null if none yet
     */
    @Nullable
    public Location getLastResult() {
        return this.lastResult;
    }
}
