/*
 * Callbacks for the app's activity moving between foreground and background, and for an image
 * being chosen; SelectedImageInfo carries the chosen image's intent, optional bitmap and picture
 * type.
 */
package com.dravizo.controller.mainactivity.listener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface OLLActivityListener {

	/**
	 * @param foreground true if the app just went into foreground, false otherwise
	 */
	public void activityForegroundStatusChanged (final boolean foreground);

	public void imageSelected (@NonNull SelectedImageInfo selectedImageInfo);

	/**
	 * Immutable holder. The intent stays private and is reached only through getUri.
	 */
	public final class SelectedImageInfo {

		@Nullable
		private final Intent intent;
		@Nullable
		public final Bitmap selectedBitmap;
		public final int pictureType;

		public SelectedImageInfo(@Nullable Intent intent, @Nullable Bitmap selectedBitmap, int pictureType) {
			super();
			this.intent = intent;
			this.selectedBitmap = selectedBitmap;
			this.pictureType = pictureType;
		}

		/**
		 * Returns the intent's data URI, or null when no intent was given.
		 */
		public Uri getUri () {
			return this.intent == null ? null : this.intent.getData();
		}
	}
}
