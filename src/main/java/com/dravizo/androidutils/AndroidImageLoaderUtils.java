/*
 * Puts images into image views from one of four sources: a drawable, a drawable resource, a
 * bitmap, or a URL string that Picasso loads. A URL string can also carry a drawable resource id
 * after INTERNAL_RESOURCE_URL_PREFIX, so callers that keep only strings can still point at app
 * drawables. The string and OLLLoadableImage overloads decode that form and route it to the
 * resource overload. Every path that sets the view directly first cancels the Picasso request on
 * the view. The texture size is read once into a static field that all requests share.
 */
package com.dravizo.androidutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.dravizo.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images into image views: web images through Picasso (downloaded, cached and decoded off
 * the UI thread), drawables of the app directly.
 */
public class AndroidImageLoaderUtils {
	
	/**
	 * Prefix of the URLs that name a drawable of the app instead of a web image, followed by the
	 * drawable resource id
	 */
	private static final String INTERNAL_RESOURCE_URL_PREFIX = "ollres://drawable/";
	
	/**
	 * Largest bitmap side the device can draw, read once
	 */
	private static int maxTextureSize = 0;
	
	/**
	 * An image that can come from a drawable, a web URL, a drawable resource or a bitmap. The first
	 * one given is used, in that order.
	 */
	public static final class OLLLoadableImage {
		
		@Nullable
		public final Drawable drawable;
		@Nullable
		public final String imageWebUrl;
		/**
		 * -1 when the image is not a drawable resource
		 */
		public final int drawableResId;
		@Nullable
		public final Bitmap bitmap;
		
		public OLLLoadableImage(@Nullable String imageWebUrl) {
			// A null or empty URL leaves drawableResId at -1 and bitmap null.
			// loadImageIntoImageView(OLLLoadableImage) then falls through to its last branch and
			// clears the view with a null bitmap.
			this(null, imageWebUrl, -1, null);
		}
		
		public OLLLoadableImage(@DrawableRes int drawableResId) {
			this(null, null, drawableResId, null);
		}
		
		public OLLLoadableImage(@Nullable Bitmap bitmap) {
			this(null, null, -1, bitmap);
		}
		
		private OLLLoadableImage(@Nullable Drawable drawable, @Nullable String imageWebUrl, int drawableResId, @Nullable Bitmap bitmap) {
			this.drawable = drawable;
			this.imageWebUrl = imageWebUrl;
			this.drawableResId = drawableResId;
			this.bitmap = bitmap;
		}
	}
	
	/**
	 * Creates an image URL that stands for a drawable of the app, so it can be kept where a web
	 * image URL is expected; the load methods of this class read it back.
	 * @param drawableResId
	 * @return the URL
	 */
	@NonNull
	public static String createURLForInternalAppResourceFromDrawableResId(@DrawableRes int drawableResId) {
		return INTERNAL_RESOURCE_URL_PREFIX + drawableResId;
	}
	
	/**
	 * @param url
	 * @return true if the URL was made by {@link #createURLForInternalAppResourceFromDrawableResId(int)}
	 */
	public static boolean isInternalResourceFileURL(@Nullable String url) {
		return url != null && url.startsWith(INTERNAL_RESOURCE_URL_PREFIX);
	}
	
	/**
	 * @return the drawable resource id named by the internal resource URL, 0 if it names none
	 */
	private static int getDrawableResIdFromInternalResourceFileURL(@NonNull String url) {
		try {
			// Everything after the prefix must be a plain decimal int. A suffix such as "abc", or
			// a number beyond int range, throws NumberFormatException and yields 0.
			return Integer.parseInt(url.substring(INTERNAL_RESOURCE_URL_PREFIX.length()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Limits the decoded size of the request to the largest bitmap the device can draw, keeping the
	 * aspect ratio; smaller images are left as they are.
	 * @param requestCreator
	 * @return the same request
	 */
	@NonNull
	public static RequestCreator ensureRequestDoesntExceedMaxTextureSizeLimit(@NonNull RequestCreator requestCreator) {
		// Zero means not read yet, so the device query runs only on the first call and its result
		// serves every later request.
		if (maxTextureSize == 0) {
			try {
				maxTextureSize = AndroidUtils.getMaxTextureSize();
			} catch (Throwable t) {
				// no GL context to ask: the minimum every device supports
				maxTextureSize = 2048;
			}
		}
		// Both sides are capped at the same limit and centerInside keeps the ratio. With a limit
		// of 2048, a 4096x3000 image decodes at 2048x1500, while onlyScaleDown leaves a 1000x800
		// image at 1000x800.
		return requestCreator.resize(maxTextureSize, maxTextureSize).centerInside().onlyScaleDown();
	}
	
	/**
	 * Loads the image into the image view; null clears it.
	 * @param context
	 * @param imageView
	 * @param image
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, @Nullable OLLLoadableImage image) {
		// Null takes the string overload's empty path, which cancels any pending load and clears
		// the view.
		if (image == null) {
			loadImageIntoImageView(context, imageView, (String) null);
		} else if (image.drawable != null) {
			// Cancelled first so that a download still running for this view can't overwrite the
			// drawable when it finishes.
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageDrawable(image.drawable);
		} else if (!Utils.isStringNullOrEmpty(image.imageWebUrl)) {
			loadImageIntoImageView(context, imageView, image.imageWebUrl);
		} else if (image.drawableResId != -1) {
			loadImageIntoImageView(context, imageView, image.drawableResId);
		} else {
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageBitmap(image.bitmap);
		}
	}
	
	/**
	 * Shows the drawable in the image view, replacing any image still loading into it.
	 * @param context
	 * @param imageView
	 * @param drawableResId
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, @DrawableRes int drawableResId) {
		Picasso.with(context).cancelRequest(imageView);
		imageView.setImageResource(drawableResId);
	}
	
	/**
	 * Loads the image at the URL into the image view, decoded at the view's size once it is laid
	 * out; null or empty clears the view.
	 * @param context
	 * @param imageView
	 * @param url a web URL, a file URL or an internal resource URL
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, @Nullable String url) {
		loadImageIntoImageView(context, imageView, url, false);
	}
	
	/**
	 * Loads the image at the URL into the image view; null or empty clears the view.
	 * @param context
	 * @param imageView
	 * @param url a web URL, a file URL or an internal resource URL
	 * @param fullQuality true to decode the image at its own size (up to the texture limit) rather
	 *            than at the view's size
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, @Nullable String url, boolean fullQuality) {
		Picasso picasso = Picasso.with(context);
		if (Utils.isStringNullOrEmpty(url)) {
			picasso.cancelRequest(imageView);
			imageView.setImageDrawable(null);
		} else if (isInternalResourceFileURL(url)) {
			// A suffix that fails to parse reaches the resource overload as id 0.
			loadImageIntoImageView(context, imageView, getDrawableResIdFromInternalResourceFileURL(url));
		} else {
			RequestCreator request = picasso.load(url);
			// With a laid-out 300x200 view, a 1200x600 image is decoded at 300x150 with its ratio
			// kept. An image smaller than the view keeps its own size because of onlyScaleDown.
			if (!fullQuality && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
				request.resize(imageView.getWidth(), imageView.getHeight()).centerInside().onlyScaleDown();
			} else if (!fullQuality) {
				// The view has no size yet, so fit() makes Picasso wait until the view is measured
				// and then decode at that size.
				request.fit().centerInside();
			} else {
				// Full quality decodes at the image's own size, capped only by the device texture
				// limit.
				ensureRequestDoesntExceedMaxTextureSizeLimit(request);
			}
			request.into(imageView);
		}
	}
	
}
