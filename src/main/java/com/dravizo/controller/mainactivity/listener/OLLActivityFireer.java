/*
 * Forwards each activity callback to every listener held by the EventFireer base, handing each
 * listener the same argument in turn. With no listener registered, the event is dropped.
 */
package com.dravizo.controller.mainactivity.listener;

import android.support.annotation.NonNull;

import com.dravizo.utils.EventFireer;

/**
 * Relays MainActivity's events to every registered {@link OLLActivityListener}.
 */
public class OLLActivityFireer extends EventFireer<OLLActivityListener> implements OLLActivityListener {

	@Override
	public void activityForegroundStatusChanged(final boolean foreground) {
		for (OLLActivityListener listener : getListeners()) {
			listener.activityForegroundStatusChanged(foreground);
		}
	}

	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectedImageInfo) {
		for (OLLActivityListener listener : getListeners()) {
			listener.imageSelected(selectedImageInfo);
		}
	}
}
