package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * When not using the branding color (see XML attributes), it is necessary to call
 * {@link #setDrawingCircleColor(int)} to set the specific color of the indeterminate progress bar.
 *
 */
public class OLLIndeterminateProgressBar extends View {
	
	/**
	 * One cycle: 0-150ms still, 150-650 expand, 650-1000 held expanded, 1000-1500 shrink. The four
	 * phases must sum to this value, or the last phase stretches or is cut short.
	 */
	private final static long ARC_FULL_ANIMATION_DURATION          = 1500; // is recommended to be a multiple of the next two
	private final static long ARC_EXPAND_ANIMATION_DURATION        = 500;
	private final static long ARC_SHRINK_ANIMATION_DURATION        = 500;
	private final static long ARC_EXPANDED_STILL_ANIMATION_DURATION= 350;
	private final static long ARC_STILL_ANIMATION_DURATION         = 150;
	
	/**
	 * One full canvas turn every 3000ms, independent of the arc cycle.
	 */
	private final static long ROTATE_ANIMATION_DURATION            = 3000;
	
	
	private final static float ARC_SHRINKED_ANGLE = 20;
	private final static float ARC_EXPANDED_ANGLE = 270;
	private final static float ARC_EMPTY_ANGLE    = 90;
	
	/**
	 * Because this view can be used as part of other views
	 * and be adjusted relative to its position therein
	 * we need to have a specific radius in this case.<br/><br/>
	 * Note that if the specific radius is specified (0 not being a valid radius)<br/>
	 * then the width and height of the view are ignored
	 * (just as long as we are in the appropriate bounds to have a radius of this size).
	 * 
	 */
	private float specificRadius;
	private float lineWidth;
	
	/**
	 * Colors of different elements of this loading progress bar
	 */
	private int drawingCircleColor;
	
	/**
	 * indicating whether this is the begin of animation or not
	 */
	private boolean isAnimationStart;
	
	/**
	 * indicating the relative rotate angle of current circle
	 */
	private float relativeRotateAngle;
	
	/**
	 * This field indicates whether the view is using the
	 * branding color for its drawing color
	 */
	private boolean usingBrandingColor;

    /**
     * The object containing the bounds of the circle
     * This is stored to avoid recompute it every time we render the progress bar.
     */
    private RectF circleBoundsRect = null;
	
    /**
     * More efficient to have a paint object created only once
     */
    private final Paint drawPaint;
	
	public OLLIndeterminateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.usingBrandingColor = false;
		// Radius 0 means the circle fills the view. Line width 0 means a width derived from the
		// view size.
		this.specificRadius = 0;
		this.lineWidth = 0;
		this.isAnimationStart = false;
		this.relativeRotateAngle = 0;
		this.circleBoundsRect = null;
		this.drawPaint = new Paint();
		
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OLLIndeterminateProgressBar, 0, 0);
        
		try {
			int drawingCircleColorBeforeBranding = a.getColor(R.styleable.OLLIndeterminateProgressBar_ollIndeterminateProgressBarColor, 0);
			// Color 0, also the default when the attribute is absent, selects the branding color.
			this.usingBrandingColor = (drawingCircleColorBeforeBranding == 0);
			
			this.drawingCircleColor = drawingCircleColorBeforeBranding;
			if(this.usingBrandingColor){
				this.drawingCircleColor = AppBranding.getBrandingColorForUIControl(context);
			}
			
			this.specificRadius = a.getDimension(R.styleable.OLLIndeterminateProgressBar_ollIndeterminateProgressBarRadius, 0);
			this.lineWidth = a.getDimension(R.styleable.OLLIndeterminateProgressBar_ollIndeterminateProgressBarLineWidth, 0);
			
		}
		finally {
			a.recycle();
		}
        
	}
	
	private RectF getCircleBoundsRect(float stroke) {
		float width = this.getWidth() - stroke;
		float height = this.getHeight() - stroke;
		
		//we recompute this object only when we need to
		if (this.circleBoundsRect == null || width != this.circleBoundsRect.right || height != this.circleBoundsRect.bottom) {
			//the stroke width introduces an offset that should be compensated by shifting the boundaries by half the stroke
			float offset = stroke / 2;
			// With a specific radius the circle is centered and the view size only positions it.
			if(this.specificRadius == 0) {
				this.circleBoundsRect = new RectF(offset, offset, width + offset, height + offset);
			}
			else {
				this.circleBoundsRect = new RectF(width / 2 - this.specificRadius + offset, height / 2 - this.specificRadius + offset,
						width / 2 + this.specificRadius + offset, height / 2 + this.specificRadius + offset);
			}
		}
		return this.circleBoundsRect;
	}
	
	private static float getInterpolatedPercentageFromPercentage(float percent) {
        // Maps 0..1 to 0..1 with an ease-in: p=0 gives cos(-pi)+1 = 0, p=0.5 gives about 0.29, and
        // p=1 gives cos(-pi/2)+1 = 1.
        return (float) Math.cos(- Math.PI + percent * Math.PI / 2) + 1; //ease in
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float stroke = this.lineWidth;
		if (stroke == 0) {
			// Integer division: a 100x80 view gives a stroke of 10. The stroke is never below 1.
			stroke = Math.max(Math.min(this.getWidth(), this.getHeight()) / 8, 1);
		}
        
        float startAngle = this.relativeRotateAngle; // -90 for clockwise
        float angle = ARC_SHRINKED_ANGLE;
        
        
        RectF bound;
        
        long currentTime = System.currentTimeMillis();
        long timeInOneCycle = currentTime % ARC_FULL_ANIMATION_DURATION;
        
        if (timeInOneCycle < ARC_STILL_ANIMATION_DURATION) {
            // The flag makes the base angle step back 90 degrees only once per cycle, even though
            // many frames fall in the still phase. It is cleared in the expand phase.
            if (!this.isAnimationStart) {
            	this.isAnimationStart = true;
            	this.relativeRotateAngle -= ARC_EMPTY_ANGLE;
                startAngle = this.relativeRotateAngle; // -90 for clockwise
            }
        }
        else if (timeInOneCycle < ARC_STILL_ANIMATION_DURATION + ARC_EXPAND_ANIMATION_DURATION) {
            if (this.isAnimationStart) {
            	this.isAnimationStart = false;
            }
            
            float currentAnimationTime = timeInOneCycle - ARC_STILL_ANIMATION_DURATION;
            float currentPercentage = currentAnimationTime / ARC_EXPAND_ANIMATION_DURATION;
            float animatedPercentage = getInterpolatedPercentageFromPercentage(currentPercentage);
            
            startAngle = this.relativeRotateAngle;
            angle += animatedPercentage * ARC_EXPANDED_ANGLE;

        }
        else if (timeInOneCycle < ARC_STILL_ANIMATION_DURATION + ARC_EXPAND_ANIMATION_DURATION + ARC_EXPANDED_STILL_ANIMATION_DURATION) {
            startAngle = this.relativeRotateAngle;
            // 20 + 270, the arc length at the end of the expand phase.
            angle = 290;
        }
        else {
            // After expanded arc
            float currentAnimationTime = timeInOneCycle - ARC_STILL_ANIMATION_DURATION - ARC_EXPAND_ANIMATION_DURATION - ARC_EXPANDED_STILL_ANIMATION_DURATION;
            float currentPercentage = currentAnimationTime / ARC_SHRINK_ANIMATION_DURATION;
            float animatedPercentage = getInterpolatedPercentageFromPercentage(1 - currentPercentage);
            
            angle = ARC_SHRINKED_ANGLE + (ARC_EXPANDED_ANGLE - ARC_SHRINKED_ANGLE) * animatedPercentage;
            // The arc end, start + angle = base - 70, stays fixed while the start moves forward,
            // so the arc shrinks from its trailing side.
            startAngle = this.relativeRotateAngle - ARC_EMPTY_ANGLE + ARC_SHRINKED_ANGLE - angle;
        }
        
        // Time-based, so the speed does not depend on the frame rate.
        canvas.rotate((currentTime % ROTATE_ANIMATION_DURATION) / (float) ROTATE_ANIMATION_DURATION * 360, this.getWidth() / 2, this.getHeight() / 2);
        
        this.drawPaint.setAntiAlias(true);
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeWidth(stroke);
        this.drawPaint.setColor(this.drawingCircleColor);

        bound = this.getCircleBoundsRect(stroke);
        canvas.drawArc(bound, startAngle,  angle , false, this.drawPaint);
        
        // Schedules the next frame continuously, so the animation runs as long as the view is
        // drawn.
        this.invalidate();
	}
	
	public void refreshBrandingColor() {
		if(this.usingBrandingColor) {
			// Only effective when branding was chosen from XML; the new color shows on the next
			// frame.
			this.drawingCircleColor = AppBranding.getBrandingColorForUIControl(this.getContext());
		}
	}
	
	/**
	 * Sets the circle color
	 */
	public void setDrawingCircleColor(int drawingCircleColor) {
		this.drawingCircleColor = drawingCircleColor;
	}
	
	/**
	 * Sets the specific radius
	 * @param specificRadius a strictly positive float
	 */
	public void setSpecificRadius(float specificRadius) {
		this.specificRadius = specificRadius;
	}
	
}
