/*
 * Gives both OLLActivityListener callbacks empty bodies, so a subclass can override only the
 * foreground change or only the image selection.
 */
package com.dravizo.controller.mainactivity.listener;

import android.support.annotation.NonNull;

/**
 * No-op implementation of OLLActivityListener, so a subclass overrides only the events it cares
 * about.
 */
public class OLLActivityAdapter implements OLLActivityListener {

	@Override
	public void activityForegroundStatusChanged(final boolean foreground) {
		//can be override
	}

	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectedImageInfo) {
		//can be override
	}
}
