/*
 * Merges GPS and network location updates behind one subscription API and remembers the last fix
 * from each provider. Callers subscribe with requestLocationUpdates, choosing a mode that adds
 * them to the GPS fireer or to both fireers and turns on the matching system listener. Each fix
 * from the LocationManager goes through a private listener, is passed to that provider's fireer
 * subscribers and is then cached. removeUpdates takes a subscriber off both fireers and stops a
 * provider's system listener once its fireer has no subscribers left, while the enabled flags keep
 * each system listener registered at most once.
 */
package com.dravizo.controller.service.map;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;

/**
 * This class wraps Android's LocationManager to provide the following services:
 * <ul>
 * <li>Providing a single interface to listen to network and GPS location updates (when available)</li>
 * <li>Caching</li>
 * </ul>
 *
 */
public class LocationFinder {

    private final LocationManager locationManager;
    
    /**
     * True while the matching system listener is registered; the setters compare against these so
     * repeated enables or disables do not call the LocationManager again.
     */
    private boolean networkProviderListenerEnabled;
    private boolean gpsProviderListenerEnabled;
    
    private final LocationListener networkProviderListener;
    private final LocationListener gpsProviderListener;
    
    /**
     * Subscriber lists per provider; in removeUpdates their sizes decide whether a provider's
     * system listener can be turned off.
     */
    private final LocationFinderFireer networkFireer;
    private final LocationFinderFireer gpsFireer;
    
    /**
     * Last fix from each provider, null until its first update; requestLocationUpdates hands these
     * to new subscribers in modes 1 and 2. They are never cleared, so a cached fix can be old.
     */
    private Location lastReturnedLocationFromGPS;
    private Location lastReturnedLocationFromNetwork;
    
    
    public LocationFinder(Context context){
        this.networkProviderListenerEnabled = false;
        this.gpsProviderListenerEnabled = false;
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        
        this.networkFireer = new LocationFinderFireer();
        this.gpsFireer = new LocationFinderFireer();
        
        // Each anonymous listener only forwards onLocationChanged; status changes and provider
        // enable or disable callbacks do nothing.
        this.networkProviderListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LocationFinder.this.locationChangedFromNetworkProvider(location);
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        };
        this.gpsProviderListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LocationFinder.this.locationChangedFromGPSProvider(location);
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        };
        
    }
    
    /**
     * Subscribers are notified before the cache is written, so during those callbacks
     * lastReturnedLocationFromGPS still holds the previous fix.
     */
    private void locationChangedFromGPSProvider(Location location){
        gpsFireer.locationUpdated(location);
        this.lastReturnedLocationFromGPS = location;
    }
    private void locationChangedFromNetworkProvider(Location location){
        networkFireer.locationUpdated(location);
        this.lastReturnedLocationFromNetwork = location;
    }
    
    @RequiresPermission(anyOf = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    })
    private void setGPSLocationListenerEnabled(boolean enabled){
        // Only a change of state reaches the LocationManager, and the flag is updated before that
        // call is made.
        if (enabled != this.gpsProviderListenerEnabled){
            this.gpsProviderListenerEnabled = enabled;
            if (enabled){
                // Zero minimum time and zero minimum distance ask for every update the provider
                // produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0, this.gpsProviderListener);
            }
            else{
                locationManager.removeUpdates(this.gpsProviderListener);
            }
        }
    }
    @RequiresPermission(anyOf = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    })
    private void setNetworkLocationListenerEnabled(boolean enabled){
        if (enabled != this.networkProviderListenerEnabled){
            this.networkProviderListenerEnabled = enabled;
            if (enabled){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0l, 0, this.networkProviderListener);
            }
            else{
                locationManager.removeUpdates(this.networkProviderListener);
            }
        }
    }
    
    /**
     * Reports the system's GPS provider setting, not whether this object is currently listening to
     * GPS.
     */
    public boolean isGPSEnabled(){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    public void removeUpdates(LocationFinderListener listener){
        this.networkFireer.removeListener(listener);
        this.gpsFireer.removeListener(listener);
        
        // A provider is stopped only when no subscriber remains in its fireer; any throwable from
        // the LocationManager is printed and swallowed, so the GPS check still runs after a
        // network failure.
        if (this.networkFireer.getListeners().size() == 0){
            try{ this.setNetworkLocationListenerEnabled(false); }catch(Throwable t){t.printStackTrace();}
        }
        if (this.gpsFireer.getListeners().size() == 0){
            try{ this.setGPSLocationListenerEnabled(false); }catch(Throwable t){t.printStackTrace();}
        }
    }

    /**
     * desiredProvider: 0 = GPS updates only, 1 = GPS updates plus the last GPS location if known,
     * 2 = GPS and network updates plus the last GPS (or else network) location if known
     */
    @RequiresPermission(anyOf = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    })
    public void requestLocationUpdates(int desiredProvider, LocationFinderListener listener){
        // Mode 0 adds the listener to the GPS fireer and starts GPS updates, delivering nothing
        // until a new fix arrives. Any value other than 0, 1 or 2 registers nothing.
        if (desiredProvider == 0){
            this.gpsFireer.addListener(listener);
            this.setGPSLocationListenerEnabled(true);
        }
        else if (desiredProvider == 1){
            this.gpsFireer.addListener(listener);
            this.setGPSLocationListenerEnabled(true);
            
            // The cached GPS fix, if any, is delivered synchronously inside this call, after
            // registration.
            if (this.lastReturnedLocationFromGPS != null){
                listener.locationUpdated(this.lastReturnedLocationFromGPS);
            }
        }
        else if (desiredProvider == 2){
            
            // The listener goes into both fireers, so it receives every update from either
            // provider, interleaved in arrival order.
            this.networkFireer.addListener(listener);
            this.gpsFireer.addListener(listener);
            
            this.setNetworkLocationListenerEnabled(true);
            this.setGPSLocationListenerEnabled(true);
            
            // At most one cached fix is delivered, with GPS preferred: when both are cached, the
            // network fix is not sent.
            if (this.lastReturnedLocationFromGPS != null){
                listener.locationUpdated(this.lastReturnedLocationFromGPS);
            }
            else if (this.lastReturnedLocationFromNetwork != null){
                listener.locationUpdated(this.lastReturnedLocationFromNetwork);
            }
        }
    }
}
