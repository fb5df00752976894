/*
 * Forwards each location to every listener held by the EventFireer base, handing all of them the
 * same Location object. With no listener registered, the update is dropped.
 */
package com.dravizo.controller.service.map;

import android.location.Location;

import com.dravizo.utils.EventFireer;

/**
 * Relays each location to every registered listener, in the order getListeners returns them.
 */
public class LocationFinderFireer extends EventFireer<LocationFinderListener> implements LocationFinderListener {

    @Override
    public void locationUpdated(Location location) {
        for (LocationFinderListener listener : this.getListeners()) {
            listener.locationUpdated(location);
        }
    }
}
