/*
 * Draws a round handle centered in the view: a white disc inside a one-pixel ring of a settable
 * edge color. Each constructor makes the view clickable so it takes part in touch handling.
 */
package com.dravizo.androidutils.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimeslotCircleHandleView extends View {

	private int circleEdgeColor = Color.BLACK;
	
	public TimeslotCircleHandleView(Context context) {
        super(context);
        setClickable(true);
    }

    public TimeslotCircleHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public TimeslotCircleHandleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
    
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas g) {
    	Paint paint = new Paint();
    	paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	
    	int xCenter = getWidth() / 2;
    	int yCenter = getHeight() / 2;
    	// The radius is an eighth of the width and ignores the height; for example, width 80 gives
    	// center 40 and radius 10.
    	int radius = xCenter / 4;
    	
    	paint.setColor(this.circleEdgeColor);
    	g.drawCircle(xCenter, yCenter, radius, paint);
    	paint.setColor(Color.WHITE);
    	// Painting white one pixel smaller over the edge-colored disc leaves only a 1px ring of
    	// circleEdgeColor.
    	g.drawCircle(xCenter, yCenter, radius - 1, paint);
    }
    
    public void setCircleEdgeColor(int circleEdgeColor) {
    	this.circleEdgeColor = circleEdgeColor;
    }

}
