/*
 * Draws four L-shaped corner brackets at the corners of its bounds, like a camera focus frame.
 * Each bracket is painted twice, first as a gray stroked outline and then as a white filled shape
 * on top of it. All sizes are converted from dip once, in the constructor.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;

@SuppressWarnings("unused")
public class CameraCursorDrawable extends Drawable{

	private final Paint outlinePaint;
	private final Paint fillPaint;
	
	private final float strokeWidth;
	private final float lineLengthFromCorner;
	private final float lineWidth;

	public CameraCursorDrawable(Resources res){
		this.fillPaint = new Paint();
		this.fillPaint.setStyle(Style.FILL);
		this.fillPaint.setColor(Color.WHITE);
		this.strokeWidth = AndroidUtils.dipToPixels(res, 2);
		this.fillPaint.setStrokeWidth(this.strokeWidth);
		
		this.outlinePaint = new Paint();
		this.outlinePaint.setStyle(Style.STROKE);
		this.outlinePaint.setColor(Color.GRAY);
		this.outlinePaint.setStrokeWidth(this.strokeWidth);

		this.lineWidth = AndroidUtils.dipToPixels(res, 5);
		// Arm length measured from the corner. If one dip maps to one pixel, lineWidth is 5 and
		// strokeWidth is 2, so each arm reaches 5*5 + 2*2 = 29 px from the corner.
		this.lineLengthFromCorner = 5 * this.lineWidth + 2 * this.strokeWidth;
	}

	@Override
	public void draw(@NonNull Canvas canvas){
		// The outline goes first because the stroke is centred on the rectangle edges; the fill
		// then covers its inner half, leaving a gray border around each white arm.
		drawWithPaint(canvas, this.outlinePaint);
		drawWithPaint(canvas, this.fillPaint);
	}

	/**
	 * Alpha and colour filters have no effect on this drawable; getOpacity reports translucent
	 * regardless.
	 */
	@Override
	public void setAlpha(int alpha){
		// Ignore
	}

	@Override
	public void setColorFilter(ColorFilter cf){
		// Ignore
	}

	@Override
	public int getOpacity(){
		return PixelFormat.TRANSLUCENT;
	}


	private void drawWithPaint(Canvas canvas, Paint paint){
		canvas.save();
		// Moves the origin to the top-left of the bounds, so the first step of the loop lands on
		// the top-right corner.
		canvas.translate(getBounds().left, getBounds().top);
		
		// draw one L-shaped corner bracket per rotation
		for(int i = 0; i < 4; ++i){
			// Moving along one edge and turning before drawing still covers all four corners,
			// because four such steps around the bounds visit every corner once.
			canvas.translate(i % 2 == 0 ? getBounds().width() : getBounds().height(), 0);
			canvas.rotate(90);
			// In the rotated frame both axes point into the bounds from the current corner; this
			// arm starts below the other one so the two rectangles do not overlap.
			canvas.drawRect(this.strokeWidth, this.strokeWidth + this.lineWidth, this.strokeWidth + this.lineWidth, this.lineLengthFromCorner, paint);
			canvas.drawRect(this.strokeWidth, this.strokeWidth, this.lineLengthFromCorner, this.strokeWidth + this.lineWidth, paint);
		}
		
		// Undoes the translations and the four rotations, so the second pass with the other paint
		// starts from the same origin.
		canvas.restore();
	}
}
