/*
 * Wraps a map fragment found by id and waits asynchronously for its GoogleMap. Once the map
 * arrives, it turns off the map toolbar, installs a custom info window and calls the mapReady
 * hook. Callers submit work through postMapOperationUIRunnable. Before the map exists, operations
 * are queued and run in submission order when onMapReady fires; afterwards, each one is posted to
 * the UI thread with the map. kill drops queued operations, turns off the my-location layer and
 * removes the fragment.
 */
package com.dravizo.androidutils.view.uidatainfo;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UIMapInfo {
	
	@NonNull
	private final FragmentActivity activity;
	
	@NonNull
	private final SupportMapFragment mapFragment;
	@Nullable
	private View mapFragmentRootView;
	
	@Nullable
	private GoogleMap googleMap = null;
	
	/**
	 * Holds operations submitted while googleMap is still null. It is drained and cleared in
	 * onMapReady, and also cleared by kill.
	 */
	private final List<MapOperationRunnable> pendingMapOperationsQueue = new ArrayList<MapOperationRunnable>();
	
	/////////////////////////////////////////
	
	public UIMapInfo(@NonNull FragmentActivity activity, int mapFragmentId) {
		this.activity = activity;
		this.mapFragment = (SupportMapFragment) this.activity.getSupportFragmentManager().findFragmentById(mapFragmentId);
		this.mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(@Nullable GoogleMap map) {
				if(map != null) {
					// The root view is captured once, here. Fragment.getView can return null,
					// which is why operations receive it as a nullable parameter.
					UIMapInfo.this.mapFragmentRootView = UIMapInfo.this.mapFragment.getView();
					UIMapInfo.this.googleMap = map;
					UIMapInfo.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
					UIMapInfo.this.googleMap.setInfoWindowAdapter(UIMapInfo.this.createCustomInfoWindowAdapter());
					
		    		// mapReady runs before the queued operations, so a subclass override sees the
		    		// configured map before any caller operation does.
		    		UIMapInfo.this.mapReady(map);
		    		
	    			//serve the operations queued before the map was ready, in order
	    			for(MapOperationRunnable runnable : UIMapInfo.this.pendingMapOperationsQueue) {
	    				runnable.run(UIMapInfo.this.mapFragmentRootView, map);
	    			}
	    			// Clearing after the loop keeps operations from running twice. Because
	    			// googleMap is already set, operations posted from now on bypass the queue.
	    			UIMapInfo.this.pendingMapOperationsQueue.clear();
				}
			}
		});
	}
	
	/////////////////////////////////////////
	private GoogleMap.InfoWindowAdapter createCustomInfoWindowAdapter() {
		return new GoogleMap.InfoWindowAdapter() {
			
			private View markerInfoView = null;
			private TextView titleTextView = null;
			private TextView descriptionTextView = null;
			 
			@SuppressLint("InflateParams")
			@Override
			public View getInfoContents(Marker marker) {
				if(marker != null) {
					String title = marker.getTitle();
					String description = marker.getSnippet();
					
					// The custom view is used only when both title and snippet are non-empty.
					// Otherwise null is returned and the map shows its default contents.
					if(!Utils.isStringNullOrEmpty(title) && !Utils.isStringNullOrEmpty(description)) {
		    			//initialize view if necessary
						if(this.markerInfoView == null) {
			    			synchronized (this) {
			    				this.markerInfoView = UIMapInfo.this.activity.getLayoutInflater().inflate(R.layout.component_map_marker_infowindow, null);
				    			this.titleTextView = (TextView) this.markerInfoView.findViewById(R.id.component_map_marker_infowindow_title);
				    			this.descriptionTextView = (TextView) this.markerInfoView.findViewById(R.id.component_map_marker_infowindow_description);
			    			}
						}
						
		    			//initialize title/description
		    			this.titleTextView.setText(title);
		    			if(Utils.isStringNullOrEmpty(description)) {
		    				this.descriptionTextView.setVisibility(View.GONE);
		    			} else {
		    				this.descriptionTextView.setVisibility(View.VISIBLE);
		    				this.descriptionTextView.setText(description);
		    			}
		    			return this.markerInfoView;
		    		}
				}
			    return null;
			}
			
			@Override
			public View getInfoWindow(Marker marker) {
			    // Returning null keeps the default window frame, with getInfoContents supplying
			    // what goes inside it.
			    return null;
			}
		    
		};
	}
	
	/////////////////////////////////////////
	
	private void killWorkaroundGMBug() {
		// workaround for a Google Maps bug when the map is killed
		if(this.googleMap != null) {
			try {
				this.googleMap.setMyLocationEnabled(false);
			} catch (Throwable t) {
				t.printStackTrace();// don't let an exception actually crash the app
			}
		}
	}
	
	/////////////////////////////////////////
	public void kill() {
		// The queue is cleared before the fragment is removed, so queued operations are dropped
		// rather than served.
		this.pendingMapOperationsQueue.clear();//clear out pending operations
		this.killWorkaroundGMBug();//perform maps workaround
		AndroidUtils.killFragment(this.activity, this.mapFragment);//kill map fragment
	}
	
	/////////////////////////////////////////
	
	//if the map fragment is ready
	protected void mapReady(@NonNull GoogleMap currentGoogleMap) {
    	//override in subclass
    }
	
	// callback for operations run on the map once it is ready
	public interface MapOperationRunnable {
		/**
		 * 
		 * @param mapFragmentRootView may be null
		 */
		public abstract void run(@Nullable View mapFragmentRootView, @NonNull GoogleMap currentGoogleMap);
	}
	
	public void postMapOperationUIRunnable(@NonNull final MapOperationRunnable _mapOperationRunnable) {
		// The map is read once into a local variable, so the posted runnable uses the map seen at
		// submission time.
		final GoogleMap currentGoogleMap = this.googleMap;
		
		if(currentGoogleMap == null) {
			//add operation to the queue, that will be served when the map is ready
			this.pendingMapOperationsQueue.add(_mapOperationRunnable);
    	} else {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_mapOperationRunnable.run(UIMapInfo.this.mapFragmentRootView, currentGoogleMap);
				}
			});
		
    	}
	}

}
