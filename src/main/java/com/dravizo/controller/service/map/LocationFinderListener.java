package com.dravizo.controller.service.map;

import android.location.Location;

/**
 * Receives the locations delivered by the LocationFinder.
 */
public interface LocationFinderListener {

    /**
     * @param location the new location, or the cached one replayed at registration
     */
    void locationUpdated(Location location);
}
