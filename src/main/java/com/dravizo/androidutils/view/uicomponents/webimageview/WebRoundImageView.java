/*
 * Supplies AbstractWebImageView with a RoundImageView, an ImageView that clips its drawing to the
 * largest circle centred in it and can draw a ring around that circle. Center-crop scaling makes
 * the image fill the circle.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a web image cropped to the largest circle centred in the view (e.g. an avatar).
 */
public class WebRoundImageView extends AbstractWebImageView<WebRoundImageView.RoundImageView> {
	
	/**
	 * An ImageView clipped to a circle, with an optional ring drawn around it
	 */
	public static class RoundImageView extends ImageView {
		
		private final Path clipPath = new Path();
		private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		public RoundImageView(Context context) {
			super(context);
			this.outlinePaint.setStyle(Paint.Style.STROKE);
			// A stroke width of 0 means no ring: onDraw draws the ring only for widths above 0.
			this.outlinePaint.setStrokeWidth(0);
		}
		
		/**
		 * @param color the color of the ring around the circle
		 */
		public void setOutlineColor(int color) {
			this.outlinePaint.setColor(color);
			this.invalidate();
		}
		
		/**
		 * @param width the width of the ring around the circle, in pixels (0 for none)
		 */
		public void setOutlineWidth(int width) {
			this.outlinePaint.setStrokeWidth(width);
			this.invalidate();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Half the smaller side; e.g. a 200x100 view gives a circle of radius 50 centred at
			// 100,50, with the sides left empty.
			float radius = Math.min(this.getWidth(), this.getHeight()) / 2f;
			this.clipPath.reset();
			this.clipPath.addCircle(this.getWidth() / 2f, this.getHeight() / 2f, radius, Path.Direction.CW);
			canvas.save();
			// The clip is set before the image is drawn, so the image shows only inside the
			// circle.
			canvas.clipPath(this.clipPath);
			super.onDraw(canvas);
			// The ring is drawn after the clip is removed.
			canvas.restore();
			float outlineWidth = this.outlinePaint.getStrokeWidth();
			if (outlineWidth > 0) {
				// The stroke is centred on the circle's edge, so the circle is shrunk by half the
				// width to keep the ring inside; e.g. radius 50 and width 4 draw at 48, covering
				// 46 to 50.
				canvas.drawCircle(this.getWidth() / 2f, this.getHeight() / 2f, radius - outlineWidth / 2f, this.outlinePaint);
			}
		}
	}
	
	public WebRoundImageView(Context context) {
		super(context);
	}
	
	public WebRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected RoundImageView createImageView(Context context, AttributeSet attrs) {
		RoundImageView imageView = new RoundImageView(context);
		// the circle is filled by the image
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}
	
}
