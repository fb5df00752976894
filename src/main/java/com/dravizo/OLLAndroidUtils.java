/*
 * Builds the marker bitmaps drawn on maps, turns on the map's my-location layer once location
 * permission is held, and picks a display color for a user calendar. Each bitmap builder decodes
 * or sizes its source, creates an ARGB_8888 bitmap, and paints onto it through a Canvas in a fixed
 * order, so later strokes sit on top of earlier ones. The three icon builders share one layout:
 * the source icon at the top-left and a round dot of map_dot_size centered under it, which is why
 * their bitmaps are the icon height plus one dot tall. Colors come from resources or from the app
 * branding color, which is also the calendar fallback.
 */
package com.dravizo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;

public class OLLAndroidUtils {
	/**
	 * helper method to generate a red map dot with a white border
	 * 
	 * @param poContext
	 * @return
	 */
	public static Bitmap createBitmapCircleDot (@NonNull final Context poContext) {
		// 1st get the dimensions. over-sized bordered circle, over-sized to fit a border
		final int poBitmapDimension = poContext.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
		final int poDotColor = AndroidUtils.getColor(poContext, R.color.red);
		
		// then the border
		final int poBitmapBorderThickness = poContext.getResources().getDimensionPixelSize(R.dimen.map_dot_border_size);
		final int poDotBorderColor = AndroidUtils.getColor(poContext, R.color.white);
		
		// The bitmap is a square of map_dot_size pixels with both circles centered in it, so a
		// size of 20 and a border of 2 give a white disc of radius 10 and a red disc of radius 8,
		// leaving a 2-pixel white ring.
		final Bitmap daMapIcon = Bitmap.createBitmap(poBitmapDimension, poBitmapDimension, Bitmap.Config.ARGB_8888);
		final Canvas daBitmapCanvas = new Canvas(daMapIcon);
		final Paint daBitmapPaint = new Paint();
		daBitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// border color and draw 1st
		daBitmapPaint.setColor(poDotBorderColor);
		// The white disc must be drawn first, because the red disc painted over it covers all but
		// the ring; swapped, the red would be hidden. Integer division means an odd size such as
		// 21 centers at 10 with radius 10, leaving the last pixel row and column transparent.
		daBitmapCanvas.drawCircle(poBitmapDimension / 2, poBitmapDimension / 2, poBitmapDimension / 2, daBitmapPaint);
		daBitmapPaint.setColor(poDotColor);
		daBitmapCanvas.drawCircle(poBitmapDimension / 2, poBitmapDimension / 2, poBitmapDimension / 2 - poBitmapBorderThickness, daBitmapPaint);
		
		return daMapIcon;
	}
	
	/**
	 * helper method to generate the dot needed for the treasure hunt tile icon
	 * 
	 * @param poContext
	 * 
	 * @return
	 */
	public static Bitmap createBitmapTreasureMapIconWithYellowCircleDot (@NonNull final Context poContext) {
		// Step 1 - Grab the image
		final Bitmap daOriginalIcon = BitmapFactory.decodeResource(poContext.getResources(), R.drawable.prize_annotation_tag);
		
		// Grab the  dimensions of the icon image that we received to help us with the math
		final int poOriginalIconWidth = daOriginalIcon.getWidth();
		// The icon's own pixel size drives the layout: a 40x60 icon with a 16-pixel dot gives a
		// 40x76 bitmap whose dot is centered at (20, 68) with radius 8, filling the strip below
		// the icon.
		final int poOriginalIconHeight = daOriginalIcon.getHeight();
		
		// Get the dimension of the dot
		final int poDotDimension = poContext.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
		
		//  Grab the Yellow color that we will use for the dot
		final int poDotColor = AndroidUtils.getColor(poContext, R.color.yellow);
		
		//Create the bitmap, and take the dimension of the original Icon and add the dimension of the Yellow dot to account for the extra space needed
		final Bitmap daMapIcon = Bitmap.createBitmap(poOriginalIconWidth, poOriginalIconHeight + poDotDimension, Bitmap.Config.ARGB_8888);
		
		// Create a canvas object and uses daMapIcon  bitmap as output point
		final Canvas daBitmapCanvas = new Canvas(daMapIcon);
		
		// instantiate new Paint object and set attributes
		final Paint daBitmapPaint = new Paint();
		daBitmapPaint.setColor(poDotColor);
		daBitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		//  Draw the yellow circle
		daBitmapCanvas.drawCircle(poOriginalIconWidth / 2, poOriginalIconHeight + poDotDimension / 2, poDotDimension / 2, daBitmapPaint);
		
		// Draw the original icon
		daBitmapCanvas.drawBitmap(daOriginalIcon, 0, 0, null);
		
		// The dot starts at the icon's bottom edge, so the two shapes don't overlap and the draw
		// order above doesn't change the result.
		return daMapIcon;
	}
	
	/**
	 * helper method to generate a map bubble circle, colored with the school color. Also adds the "you" text in the middle
	 * @param poContext
	 * @return
	 */
	public static Bitmap createBitmapYouBlueCircleAndBubble (@NonNull final Context poContext) {
		// The label comes from the you string resource, so its width varies by locale; the
		// centering below measures it at draw time instead of assuming a width.
		final String bubbleYouText = poContext.getResources().getText(R.string.you).toString(); //$NON-NLS-1$
		final Bitmap daOriginalIcon = BitmapFactory.decodeResource(poContext.getResources(), R.drawable.prize_annotation_you);
		final int dialogYouIconWidth = daOriginalIcon.getWidth();
		final int dialogYouIconHeight = daOriginalIcon.getHeight();
		
		final int poDotSize = poContext.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
		final int poDotColor = AppBranding.getBrandingColorForUIControl(poContext);
		
		final int poYouBubbleBitmapTextHeight = dialogYouIconHeight / 2;
		
		// Create a bitmap for the text
		final Bitmap daMapIcon = Bitmap.createBitmap(dialogYouIconWidth, dialogYouIconHeight + poDotSize, Bitmap.Config.ARGB_8888);
		
		// Create a canvas object and uses daMapIcon  bitmap as output point
		final Canvas daBitmapCanvas = new Canvas(daMapIcon);
		
		// instantiate new TextPaint object and set attributes. (textpaint extends paint)
		final TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Fonts.getLatoRegular(poContext));
		
		// Draw the dot
		textPaint.setColor(poDotColor);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// One paint serves dot and text: it holds the branding color for the dot and is switched
		// to white only after the icon is drawn, so the text must be drawn last to land on top of
		// the icon.
		daBitmapCanvas.drawCircle(dialogYouIconWidth / 2, dialogYouIconHeight + poDotSize / 2, poDotSize / 2, textPaint);
		daBitmapCanvas.drawBitmap(daOriginalIcon, 0, 0, null);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(poYouBubbleBitmapTextHeight);
		
		// get text dimensions
		final Rect textBounds = new Rect();
		// Bounds are measured after the text size (half the icon height) is set, since they depend
		// on it. The x position subtracts half of textBounds.right from the icon center, e.g. a
		// 100-wide icon and a right edge of 30 start the text at x 35; the baseline sits at 5/9 of
		// the height, 50 for a 90-pixel icon.
		textPaint.getTextBounds(bubbleYouText, 0, bubbleYouText.length(), textBounds);
		
		// draw the text horizontally centered in the bubble
		daBitmapCanvas.drawText(bubbleYouText, dialogYouIconWidth / 2 - textBounds.right / 2, dialogYouIconHeight * 5 / 9, textPaint);
		
		return daMapIcon;
	}
	
	/**
	 * helper method to generate a map bubble circle, colored with the school color. with a treasure image also.
	 * @param poContext
	 * @return
	 */
	public static Bitmap createBitmapYouBlueCircleAndBubbleWithTreasure (@NonNull final Context poContext) {
		
		final String bubbleYouText = poContext.getResources().getText(R.string.you).toString(); //$NON-NLS-1$
		// Same layout as createBitmapYouBlueCircleAndBubble, but with the
		// prize_annotation_you_plus icon and the label placed left of center instead of centered.
		final Bitmap daOriginalIcon = BitmapFactory.decodeResource(poContext.getResources(), R.drawable.prize_annotation_you_plus);
		final int dialogYouIconWidth = daOriginalIcon.getWidth();
		final int dialogYouIconHeight = daOriginalIcon.getHeight();
		
		final int poDotDimension = poContext.getResources().getDimensionPixelSize(R.dimen.map_dot_size); 
		final int poDotColor = AppBranding.getBrandingColorForUIControl(poContext);
		
		final int poYouBubbleBitmapTextHeight = dialogYouIconHeight / 2;
		
		// Create a bitmap for the text
		final Bitmap daMapIcon = Bitmap.createBitmap(dialogYouIconWidth, dialogYouIconHeight + poDotDimension, Bitmap.Config.ARGB_8888);
		
		// Create a canvas object and uses daMapIcon  bitmap as output point
		final Canvas daBitmapCanvas = new Canvas(daMapIcon);
		
		// instantiate new TextPaint object and set attributes. (textpaint extends paint)
		final TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Fonts.getLatoRegular(poContext));
		
		// Draw the dot
		textPaint.setColor(poDotColor);
		 textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		daBitmapCanvas.drawCircle(dialogYouIconWidth / 2, dialogYouIconHeight + (poDotDimension / 2), poDotDimension / 2, textPaint);
		daBitmapCanvas.drawBitmap(daOriginalIcon, 0, 0, null);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(poYouBubbleBitmapTextHeight);
		
		// get text dimensions
		final Rect textBounds = new Rect();
		textPaint.getTextBounds(bubbleYouText, 0, bubbleYouText.length(), textBounds);
		// The label starts at a seventh of the icon width with its baseline at 7/9 of the icon
		// height, e.g. x 20 and y 70 for a 140x90 icon.
		daBitmapCanvas.drawText(bubbleYouText, dialogYouIconWidth / 7, dialogYouIconHeight * 7 / 9, textPaint);
		return daMapIcon;
	}
	
	/**
	 * Enables the my-location layer at once when permission 1 is already held; otherwise it defers
	 * the permission request until the user taps the my-location button, and enables the layer
	 * when the permission manager runs the granted action.
	 */
	public static void enableGoogleMapLocation(@NonNull MainActivity _mainActivity, @NonNull final GoogleMap _map) {
		// Add a location Button to the map and set location handler
		final Runnable attemptEnableMyLocation = new Runnable() {
			@Override
			public void run() {
                try {
                    // setMyLocationEnabled throws a SecurityException when location permission is
                    // missing, so any failure is only logged and the map stays usable without the
                    // layer.
                    _map.setMyLocationEnabled(true);
                } catch(Throwable t) {
                    // Enabling the location layer may fail
                    t.printStackTrace();
                }
			}
		};
		
		if(_mainActivity.getPermissionsManager().hasPermission(1)) {
			// We already have permission
			attemptEnableMyLocation.run();
			return;
		}
		
		// Otherwise, when user clicks the location button, ask for permission
		final Runnable permissionGrantedRunnable = new Runnable() {
			@Override
			public void run() {
				// The listener is cleared before enabling the layer so later taps go straight to
				// the map instead of requesting the permission again.
				_map.setOnMyLocationButtonClickListener(null);
				attemptEnableMyLocation.run();
			}
		};
		
		_map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener(){
			@Override
			public boolean onMyLocationButtonClick () {
				_mainActivity.getPermissionsManager().runActionWithPermission(1, true, permissionGrantedRunnable);
				// Returning false lets the map still run its default button action, moving the
				// camera to the user's location, alongside the permission request.
				return false;
			}
		});
	}
	
	/**
	 * Gets the user calendar color, or the branding color if the user calendar doesn't have a color defined
	 * 
	 * @param poContext
	 * @param poCalendar
	 * @return
	 */
	public static int getUserCalendarColor (@NonNull final Context poContext, @Nullable UserCalendar poCalendar) {
		if (poCalendar == null) {
			return AppBranding.getBrandingColorForUIControl(poContext);
		} else {
			// parseColor yields null when poCalendar.color gives no color, and that case falls
			// back to the branding color too, so callers always get a usable int.
			Integer outColor = AndroidUtils.parseColor(poCalendar.color);
			if (outColor == null) {
				return AppBranding.getBrandingColorForUIControl(poContext);
			} else {
				return outColor.intValue();
			}
		}
	}
	
}
