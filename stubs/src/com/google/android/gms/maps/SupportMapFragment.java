// Stand-in for Google Play services maps (not served): the map fragment. Its view is a plain empty
// frame (no map is drawn); getMapAsync hands its map to the callback on the main thread once the
// fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE5E3DF);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<OnMapReadyCallback> callbacks = new ArrayList<>(this.pendingCallbacks);
		this.pendingCallbacks.clear();
		for (OnMapReadyCallback callback : callbacks) {
			this.postMapReady(callback);
		}
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		// No main-thread check is made, unlike the real fragment, which throws
		// IllegalStateException off the main thread; here a call made before the view exists waits
		// for onViewCreated.
		if (this.getView() == null) {
			this.pendingCallbacks.add(callback);
		} else {
			this.postMapReady(callback);
		}
	}

	private void postMapReady(final OnMapReadyCallback callback) {
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(SupportMapFragment.this.map);
			}
		});
	}
}
