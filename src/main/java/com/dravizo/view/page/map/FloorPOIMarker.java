/*
 * Draws a map pin in place of any drawable. The head circle and a triangle from its lower sides
 * down to the tip share the branding paint, and a white dot is drawn over the head.
 */
package com.dravizo.view.page.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Pin drawn on a floor plan over a point of interest: a round head in the branding colour whose tip, at the middle of
 * the bottom edge, points at the spot.
 */
public class FloorPOIMarker extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path pinPath = new Path();

	public FloorPOIMarker(@NonNull Context _context) {
		super(_context);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(AppBranding.getBrandingColorForUIControl(_context));
		this.dotPaint.setStyle(Paint.Style.FILL);
		this.dotPaint.setColor(0xFFFFFFFF);
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);

		float width = this.getWidth();
		float height = this.getHeight();
		// The radius keeps the head within half the width and a third of the height. For example,
		// in a 60×90 view the radius is 30 and the centre is at (30, 30). The triangle then runs
		// from (9, 51) and (51, 51) down to (30, 90), and the dot's radius is 12.
		float radius = Math.min(width / 2f, height / 3f);
		float centerX = width / 2f;
		float centerY = radius;

		// the head, then the triangle from its sides down to the tip
		this.pinPath.reset();
		this.pinPath.moveTo(centerX - radius * 0.7f, centerY + radius * 0.7f);
		this.pinPath.lineTo(centerX, height);
		this.pinPath.lineTo(centerX + radius * 0.7f, centerY + radius * 0.7f);
		this.pinPath.close();
		_canvas.drawCircle(centerX, centerY, radius, this.paint);
		_canvas.drawPath(this.pinPath, this.paint);
		_canvas.drawCircle(centerX, centerY, radius * 0.4f, this.dotPaint);
	}
}
