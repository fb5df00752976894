// Stand-in for Google Play services maps (not served): BitmapDescriptorFactory under its short
// name; a(Bitmap) makes a marker icon from a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b {

	public static BitmapDescriptor a(Bitmap bitmap) {
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
