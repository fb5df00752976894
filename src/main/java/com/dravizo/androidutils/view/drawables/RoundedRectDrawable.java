/*
 * Fills the whole canvas with a rounded rectangle of 4 dip corner radius, in the colour returned
 * by getPaintColor. Subclasses override that method to change the colour with the drawable state.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

import com.dravizo.androidutils.AndroidUtils;

public class RoundedRectDrawable extends ShapeDrawable{
	
	final int color;
	private final float radius;

	public RoundedRectDrawable(Context ctx, int color){
		super();
		this.color = color;
		this.radius = AndroidUtils.dipToPixels(ctx, 4);
	}

	@Override
	public void draw(Canvas canvas){
		// A new Paint per draw, without anti-aliasing, using only the colour from getPaintColor.
		Paint paint = new Paint();
		paint.setColor(this.getPaintColor());
		// The rectangle spans the canvas size rather than getBounds().
		canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), this.radius, this.radius, paint);
	}
	
	int getPaintColor(){
		return this.color;
	}
}
