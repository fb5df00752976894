package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a web image cropped to the largest circle centred in the view (e.g. an avatar).
 */
public class WebRoundImageView extends AbstractWebImageView<ImageView> {
	
	public WebRoundImageView(Context context) {
		super(context);
	}
	
	public WebRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected ImageView createImageView(Context context, AttributeSet attrs) {
		ImageView imageView = new ImageView(context) {
			
			private final Path clipPath = new Path();
			
			@Override
			protected void onDraw(Canvas canvas) {
				this.clipPath.reset();
				this.clipPath.addCircle(this.getWidth() / 2f, this.getHeight() / 2f, Math.min(this.getWidth(), this.getHeight()) / 2f, Path.Direction.CW);
				canvas.save();
				canvas.clipPath(this.clipPath);
				super.onDraw(canvas);
				canvas.restore();
			}
		};
		// the circle is filled by the image
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}
	
}
