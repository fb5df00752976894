/*
 * Draws the rating bar's stars itself: the constructors install a StarsDrawable as the progress
 * drawable, and RatingBar passes the rating to it as the drawable level. The level runs from 0 to
 * 10000. getDisplayedStars turns that level into a star count rounded to half or whole stars, and
 * draw fills each star up to that count. setNumStars and setCustomTintColors forward to the same
 * drawable. onMeasure sizes the view as a row of square cells, one per star, and the percent
 * methods convert between percentages and ratings using the star count.
 */
package com.dravizo.androidutils.view.uicomponents.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A rating bar drawing its own stars in three colours that can be changed (see
 * {@link #setCustomTintColors(int, int, int)}), rated as a percentage.
 */
public class TintableRatingBar extends RatingBar {
	
	/**
	 * Height of the stars when the layout doesn't fix it, in dp
	 */
	private static final float DEFAULT_STAR_SIZE_DIP = 32;
	
	/**
	 * The stars, drawn over the bar's whole content area and filled up to its progress level
	 */
	public static final class StarsDrawable extends Drawable {
		
		/**
		 * Shared by every star and every pass of draw; setAlpha and setColorFilter act on it, so
		 * they apply to all stars.
		 */
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Rebuilt for each star by buildStarPath, so draw needs no path per star.
		 */
		private final Path starPath = new Path();
		
		private int numStars;
		private int backgroundColor = Color.LTGRAY;
		private int fillColor = Color.GRAY;
		private int borderColor = Color.DKGRAY;
		private float borderWidth;
		private boolean allowHalfStarDisplay = false;
		
		StarsDrawable(int numStars, float borderWidth) {
			this.numStars = numStars;
			this.borderWidth = borderWidth;
		}
		
		/**
		 * @param allowHalfStarDisplay true to show the rating rounded to half stars, false to whole
		 *            stars
		 */
		public void setAllowHalfStarDisplay(boolean allowHalfStarDisplay) {
			this.allowHalfStarDisplay = allowHalfStarDisplay;
			this.invalidateSelf();
		}
		
		void setNumStars(int numStars) {
			this.numStars = numStars;
			this.invalidateSelf();
		}
		
		void setColors(int backgroundColor, int fillColor, int borderColor) {
			this.backgroundColor = backgroundColor;
			this.fillColor = fillColor;
			this.borderColor = borderColor;
			this.invalidateSelf();
		}
		
		/**
		 * @return the number of stars shown filled, rounded to half or whole stars; e.g. a level of
		 *         5000 (half) with 5 stars is 2.5 with half stars and 3 without
		 */
		float getDisplayedStars() {
			// The level is the fraction of the bar filled, scaled to 10000; e.g. level 7000 with 5
			// stars gives 3.5, which stays 3.5 with half stars and rounds to 4 without.
			float stars = this.getLevel() / 10000f * this.numStars;
			return this.allowHalfStarDisplay ? Math.round(stars * 2) / 2f : Math.round(stars);
		}
		
		@Override
		public void draw(@NonNull Canvas canvas) {
			Rect bounds = this.getBounds();
			// Nothing is drawn with no stars or an empty area, which also keeps the division by
			// numStars below away from zero.
			if (this.numStars <= 0 || bounds.width() <= 0 || bounds.height() <= 0) {
				return;
			}
			// Each star gets an equal cell of the width.
			float cellWidth = bounds.width() / (float) this.numStars;
			// The radius fits the smaller side of the cell, less the border width so the stroke
			// stays inside it; e.g. a 320x64 area with 5 stars and a 2 px border gives cells of 64
			// and a radius of 30.
			float radius = Math.min(cellWidth, bounds.height()) / 2f - this.borderWidth;
			float filledStars = this.getDisplayedStars();
			
			for (int i = 0; i < this.numStars; i++) {
				float centerX = bounds.left + cellWidth * i + cellWidth / 2f;
				float centerY = bounds.exactCenterY();
				this.buildStarPath(centerX, centerY, radius);
				// The part of star i that is filled, from 0 to 1; e.g. with 2.5 stars shown, star
				// 2 gets 0.5 and star 3 gets 0.
				float starFill = Math.max(0f, Math.min(1f, filledStars - i));
				
				if (starFill > 0f) {
					// the filled part, from the star's left edge
					canvas.save();
					// The clip spans the star's bounding square from its left side for the filled
					// fraction of its width 2 * radius, so a half star is filled on its left half
					// only.
					canvas.clipRect(centerX - radius, centerY - radius, centerX - radius + 2 * radius * starFill, centerY + radius);
					this.paint.setStyle(Paint.Style.FILL);
					this.paint.setColor(this.fillColor);
					canvas.drawPath(this.starPath, this.paint);
					canvas.restore();
				}
				
				// an empty star is outlined in the background colour, a filled one in the border colour
				this.paint.setStyle(Paint.Style.STROKE);
				this.paint.setStrokeWidth(this.borderWidth);
				this.paint.setColor(starFill > 0f ? this.borderColor : this.backgroundColor);
				canvas.drawPath(this.starPath, this.paint);
			}
		}
		
		/**
		 * A five-pointed star, point up, its outer points on the circle of the radius
		 */
		private void buildStarPath(float centerX, float centerY, float radius) {
			this.starPath.reset();
			float innerRadius = radius * 0.4f;
			for (int point = 0; point < 10; point++) {
				// Ten points 36 degrees apart, starting at -90 degrees, which is straight up
				// because y grows downward; even points lie on the outer radius and odd ones on
				// the inner.
				double angle = Math.PI / 5 * point - Math.PI / 2;
				float r = (point % 2 == 0) ? radius : innerRadius;
				float x = centerX + (float) (r * Math.cos(angle));
				float y = centerY + (float) (r * Math.sin(angle));
				if (point == 0) {
					this.starPath.moveTo(x, y);
				} else {
					this.starPath.lineTo(x, y);
				}
			}
			this.starPath.close();
		}
		
		@Override
		protected boolean onLevelChange(int level) {
			// Returning true tells Drawable that the appearance changed with the level.
			this.invalidateSelf();
			return true;
		}
		
		@Override
		public void setAlpha(int alpha) {
			this.paint.setAlpha(alpha);
		}
		
		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			this.paint.setColorFilter(colorFilter);
		}
		
		@Override
		public int getOpacity() {
			// The space around and between the stars is left transparent.
			return PixelFormat.TRANSLUCENT;
		}
	}
	
	public TintableRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}
	
	public TintableRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public TintableRatingBar(Context context) {
		super(context);
		this.init();
	}
	
	private void init() {
		// The star count is read from RatingBar here, after its constructor has applied the XML
		// attributes; the border is the pixel value of 1.5 from dipToPixels, never below 1 pixel.
		this.setProgressDrawable(new StarsDrawable(this.getNumStars(), Math.max(1f, AndroidUtils.dipToPixels(this.getContext(), 1.5f))));
	}
	
	/**
	 * @return the stars drawable
	 */
	@Override
	public StarsDrawable getProgressDrawable() {
		Drawable drawable = super.getProgressDrawable();
		// Null when another drawable has replaced the stars, so callers check for null before
		// using it.
		return (drawable instanceof StarsDrawable) ? (StarsDrawable) drawable : null;
	}
	
	@Override
	public synchronized void setNumStars(int numStars) {
		// RatingBar keeps its own count for the rating range; the drawable needs the same count to
		// split its area. The null check covers the time when no StarsDrawable is installed.
		super.setNumStars(numStars);
		StarsDrawable stars = this.getProgressDrawable();
		if (stars != null) {
			stars.setNumStars(numStars);
		}
		// The measured width is a multiple of the star count, so the layout must be measured
		// again.
		this.requestLayout();
	}
	
	/**
	 * The secondary progress is not shown: RatingBar sets it to the rating rounded up to a whole
	 * star, which would cover the stars' own fill level
	 */
	@Override
	public synchronized void setSecondaryProgress(int secondaryProgress) {
	}
	
	/**
	 * Colours the stars
	 * @param backgroundColor the outline of empty stars
	 * @param fillColor the inside of filled stars
	 * @param borderColor the outline of filled stars
	 */
	public void setCustomTintColors(int backgroundColor, int fillColor, int borderColor) {
		StarsDrawable stars = this.getProgressDrawable();
		if (stars != null) {
			stars.setColors(backgroundColor, fillColor, borderColor);
		}
		this.invalidate();
	}
	
	/**
	 * @return the rating as a percentage of all the stars, e.g. 3 of 5 stars is 60
	 */
	public int getRatingPercent() {
		// Zero stars gives 0 instead of dividing by zero; e.g. 3.5 of 5 stars is 70.
		return this.getNumStars() == 0 ? 0 : Math.round(this.getRating() * 100f / this.getNumStars());
	}
	
	/**
	 * Sets the rating from a percentage of all the stars, e.g. 60 is 3 of 5 stars
	 * @param ratingPercent
	 */
	public void setRatingPercentRatio(int ratingPercent) {
		// The inverse of getRatingPercent: 60 with 5 stars sets a rating of 3.0.
		this.setRating(ratingPercent / 100f * this.getNumStars());
	}
	
	/**
	 * The stars are square: as high as the layout allows (or a default size) and side by side
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
		int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
		// The default size applies unless the height is fixed exactly.
		int starSize = (int) AndroidUtils.dipToPixels(this.getContext(), DEFAULT_STAR_SIZE_DIP);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			// e.g. an exact height of 48 with 8 px of vertical padding gives 40 px stars, never
			// below 0.
			starSize = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - verticalPadding);
		}
		// e.g. 40 px stars, 5 stars and no horizontal padding ask for 200 px; resolveSizeAndState
		// then keeps the result within the parent's width limit.
		int width = resolveSizeAndState(starSize * this.getNumStars() + horizontalPadding, widthMeasureSpec, 0);
		int height = resolveSizeAndState(starSize + verticalPadding, heightMeasureSpec, 0);
		this.setMeasuredDimension(width, height);
	}
	
}
