/*
 * Supplies AbstractWebImageView with a RoundedImageView, an ImageView that clips its drawing to
 * its own bounds with rounded corners. The corner radius starts at the pixel value of
 * DEFAULT_CORNER_RADIUS_DIP and can be changed through setRadius.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Shows a web image with rounded corners (e.g. the picture of a card).
 */
public class WebRoundedImageView extends AbstractWebImageView<WebRoundedImageView.RoundedImageView> {
	
	/**
	 * Radius of the corners until one is set, in dp
	 */
	private static final float DEFAULT_CORNER_RADIUS_DIP = 8;
	
	/**
	 * An ImageView clipped to a rectangle with rounded corners
	 */
	public static class RoundedImageView extends ImageView {
		
		private final Path clipPath = new Path();
		private final RectF bounds = new RectF();
		private float radius;
		
		public RoundedImageView(Context context) {
			super(context);
			// The radius is kept in pixels; setRadius takes pixels too.
			this.radius = AndroidUtils.dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP);
		}
		
		/**
		 * @param radius the radius of the corners, in pixels
		 */
		public void setRadius(float radius) {
			this.radius = radius;
			this.invalidate();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// The bounds are taken on every draw, so the clip follows size changes.
			this.bounds.set(0, 0, this.getWidth(), this.getHeight());
			this.clipPath.reset();
			// A radius larger than half a side makes the corners meet in a curve.
			this.clipPath.addRoundRect(this.bounds, this.radius, this.radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(this.clipPath);
			super.onDraw(canvas);
			canvas.restore();
		}
	}
	
	public WebRoundedImageView(Context context) {
		super(context);
	}
	
	public WebRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected RoundedImageView createImageView(Context context, AttributeSet attrs) {
		// The XML attributes are not passed to the inner view.
		return new RoundedImageView(context);
	}
	
}
