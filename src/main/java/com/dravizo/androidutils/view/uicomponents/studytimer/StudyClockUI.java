/*
 * Draws a circular progress ring: a full light gray circle, then an arc in the fill color that
 * starts at the top and sweeps clockwise in proportion to the percentage; the setters only store
 * the color and percentage that the next draw call reads.
 */
package com.dravizo.androidutils.view.uicomponents.studytimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

public class StudyClockUI extends View {
	
	private int fillColor = Color.WHITE;
	private float percentage = 0f;
	
	public StudyClockUI(Context context) {
		super(context);
	}
	
	public StudyClockUI(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StudyClockUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	
	@SuppressLint("MissingSuperCall")
	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		// The stroke is 24 times the simple_line_width dimension, and the same paint is reused for
		// the gray track and the colored arc, so both have this thickness.
		int strokeWidth = getResources().getDimensionPixelSize(R.dimen.simple_line_width) * 24;
				
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(AndroidUtils.getColor(getContext(), R.color.light_gray));
		
		// Four stroke widths are removed from the shorter side before halving, which leaves a
		// margin around the ring; for example a 400x300 view with a 24 px stroke gives (300 - 96)
		// / 2 = 102.
		int radius = (Math.min(getWidth(), getHeight()) - strokeWidth * 4 )/ 2;
		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		
		canvas.drawCircle(centreX, centreY, radius, paint);
		
		paint.setColor(fillColor);

		// Percentage is on a 0 to 100 scale, so 25 gives a 90 degree sweep; starting at -90
		// degrees puts the arc's start at 12 o'clock.
		float angle = 360 * this.percentage / 100;
		canvas.drawArc(new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius), -90, angle,
				false, paint);
		
	}
	
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
	
	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
	
}
