/*
 * Draws a pill-shaped progress bar: a gray rounded rectangle 12dp tall that spans the full width
 * and is centered vertically, holding a white rounded fill inset by a 2dp outline. The fill's
 * right edge advances with the progress. Pixel sizes and both paints are computed once in init.
 * setProgress stores the value and requests a redraw, and draw renders the outline and then the
 * fill after the standard view drawing.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

public class OLLHorizontalProgressBar extends View {
	
	private static final int PREFERRED_HEIGHT_DIP = 12;
	private static final int OUTLINE_THICKNESS_DIP = 2;
	
	private int preferredHeight;
	private int outlineThickness;
	
	// more efficient to create the paints only once
	private Paint innerColorPaint;
	private Paint outterColorPaint;
	
	private float progress = 0f; // 0 to 1
	
	public OLLHorizontalProgressBar(Context context) {
		super(context);
		this.init();
	}
	
	public OLLHorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public OLLHorizontalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}
	
	private static Paint createPaintWithColor(int color){
		Paint paintWithColor = new Paint();
		paintWithColor.setColor(color);
		paintWithColor.setStyle(Paint.Style.FILL);
		paintWithColor.setFlags(Paint.ANTI_ALIAS_FLAG);
		return paintWithColor;
	}
	
	private void init() {
		this.outlineThickness = (int)AndroidUtils.dipToPixels(this.getContext(), OUTLINE_THICKNESS_DIP);
		this.preferredHeight = (int)AndroidUtils.dipToPixels(this.getContext(), PREFERRED_HEIGHT_DIP);
		
		
		this.innerColorPaint = OLLHorizontalProgressBar.createPaintWithColor(Color.WHITE);
		this.outterColorPaint = OLLHorizontalProgressBar.createPaintWithColor(AndroidUtils.getColor(this.getContext(), R.color.dark_gray3));
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// Centers the bar vertically. If the view is shorter than the preferred height, top is
		// negative and the bar extends past both edges of the view.
		int top = (this.getHeight() - this.preferredHeight) / 2;
		int bottom = top + this.preferredHeight;
		int roundRadius = this.preferredHeight / 2;
		
		//draw outter
		canvas.drawRoundRect(new RectF(0, top, this.getWidth(), bottom), roundRadius, roundRadius, this.outterColorPaint);
		
		//draw inner progress
		int innerHeight = this.preferredHeight - this.outlineThickness * 2;
		// At progress 0 the fill is a circle of diameter innerHeight starting at the outline.
		// Example at 1px per dp and width 100: outline 2, innerHeight 8, minimum right 10, travel
		// 100 - 8 - 4 = 88. Progress 1 then gives right 98, which is 2px inside the outer edge.
		float innerMinRight = this.outlineThickness + innerHeight;
		//calculate the maximum amount of pixels we can travel for representing the progress
		int innerMaxRight = this.getWidth() - innerHeight - this.outlineThickness * 2;
		
		int innerRight = (int)(innerMinRight + innerMaxRight * this.progress);
		canvas.drawRoundRect(new RectF(this.outlineThickness, top + this.outlineThickness, innerRight, bottom - this.outlineThickness), roundRadius, roundRadius, this.innerColorPaint);
	}
	
	/**
	 * Sets the progress of the progress bar
	 * @param progress a value between 0 and 1
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		// postInvalidate queues the redraw on the UI thread, so progress may be set from another
		// thread.
		this.postInvalidate();
	}
	
}
