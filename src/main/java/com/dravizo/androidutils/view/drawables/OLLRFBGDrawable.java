/*
 * Background drawable for a view that paints an optionally filled and outlined rounded rectangle
 * plus press feedback. While the view is pressed, a highlight fades in; after release it fades
 * out, and a circle grows from the last touch point. onStateChange records press and release times
 * from the drawable state, and draw turns those times and the clock into animation progress,
 * invalidating itself while anything is still animating. The static factories reuse the view's
 * current instance of this class if it has one, configure radius, colours and outline, and install
 * the result as the view's background. Touch coordinates come from an optional listener that the
 * constructor puts on the view.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

@SuppressWarnings("unused")
public class OLLRFBGDrawable extends Drawable{
	
	/**
	 * Length in milliseconds of the highlight fade and of the ripple growth.
	 */
	private static final long ANIMATION_DURATION = 300;
	
	
	public static final int BORDER_COLOR_LIGHT = 0xFFCCCCCC;
	
	/**
	 * The dark ripple colour goes with light backgrounds and the white one with dark backgrounds,
	 * as the light and dark factories pair them.
	 */
	public static final int RIPPLE_COLOR_LIGHT_BG = Color.DKGRAY;
	public static final int RIPPLE_COLOR_DARK_BG = Color.WHITE;
	
	
	/**
	 * Shared by every draw helper. Each helper sets style and colour before drawing, and setColor
	 * also replaces any alpha left over by an earlier helper's setAlpha.
	 */
	private final Paint bufferedPaint = new Paint();
	
	@NonNull
	private final View view;
	/**
	 * Lets onStateChange react only to the pressed/unpressed edge, so repeated pressed states do
	 * not restart the press time.
	 */
	private boolean lastStateChangeWasPressed = false;
	
	private int backgroundColor = Color.GRAY;
	private float backgroundRoundingRadius;
	private float backgroundOutlineThickness = 0;
	private int backgroundOutlineColor = Color.DKGRAY;
	private int rippleColor = Color.WHITE;
	private float backgroundHighlightMaxAlpha = 0.15f;
	private float rippleMaxAlpha = 0.3f;
	private float rippleMinRadius = 0;
	private float rippleMaxRadius = 0;
	
	/**
	 * -1 means no touch has been recorded; the getters then fall back to the canvas centre.
	 */
	private float lastTouchX = -1;
	private float lastTouchY = -1;
	/**
	 * Both stay -1 until the first press and the first release; the highlight and the ripple both
	 * require both times to be set.
	 */
	private long pressTime = -1;
	private long releaseTime = -1;
	/**
	 * Rebuilt on every state change; when false, a non-transparent background is filled with light
	 * gray instead of backgroundColor.
	 */
	private boolean enabledState = false;
	
	/**
	 * Background constructor. After creating a background, it needs to be attached to the view.
	 * 
	 * @param view the view to attach the background to.
	 * @param trackTouch true to listen for touch events on the view, false otherwise
	 */
	private OLLRFBGDrawable(@NonNull View view, boolean trackTouch){
		super();
		
		this.bufferedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Must be assigned before the setters below, which read the view's context to convert dip
		// to pixels.
		this.view = view;
		
		// set default values
		this.setBackgroundRoundingRadiusDip(4);
		this.setRippleMinRadiusDip(24);
		this.setRippleMaxRadiusDip(96);
		
		// listen for touches so we can handle the animation
		if(trackTouch){
			// Replaces any touch listener already set on the view.
			view.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event){
					OLLRFBGDrawable.this.setLastTouchXY(event.getX(), event.getY());
					// Returning false leaves the event unconsumed, so the view still handles it
					// (pressed state, clicks). The listener only records the point, including
					// moves, so the last point can lie outside the view.
					return false;
				}
			});
		}
	}
	
	/**
	 * Creates a custom background 
	 * 
	 * @param view the view to attach the background to
	 * @param trackTouch true to listen for touch events on the view, false otherwise
	 * @param rippleColor the color of the ripple
	 * @param roundingRadiusDip the rounding radius in DIP, or null to keep the current radius
	 * @param backgroundColor the background color to use, or null to disable the background
	 * @param outlineColor the outline color to use, or null to disable the outline
	 * @return the background that got created
	 */
	@NonNull
	public static OLLRFBGDrawable createBg(@NonNull View view, boolean trackTouch, int rippleColor, @Nullable Integer roundingRadiusDip, @Nullable Integer backgroundColor, @Nullable Integer outlineColor){
		// When the view already has an instance of this class, that instance is reconfigured and
		// trackTouch is ignored; its touch tracking and timing state stay as they were.
		OLLRFBGDrawable background = OLLRFBGDrawable.createOrRecycleForView(view, trackTouch);
		if(roundingRadiusDip != null){
			background.setBackgroundRoundingRadiusDip(roundingRadiusDip);
		}
		// A null colour gives transparent, which drawBaseBackground skips. Passing
		// Color.TRANSPARENT explicitly instead gives the app's branding colour.
		background.setBackgroundColor(backgroundColor == null ? Color.TRANSPARENT : OLLRFBGDrawable.getColorOrBrandingIfTransparent(view, backgroundColor));
		// The outline is 2 dip when a colour is given and 0 otherwise; the colour alone decides
		// whether the outline is drawn.
		background.setBackgroundOutlineThicknessDip(outlineColor == null ? 0 : 2);
		background.setBackgroundOutlineColor(outlineColor == null ? Color.TRANSPARENT : OLLRFBGDrawable.getColorOrBrandingIfTransparent(view, outlineColor));
		background.setRippleColor(rippleColor);
		
		// Installed again even when recycled, so the view ends up with the configured instance
		// either way.
		AndroidUtils.setBackgroundDrawable(view, background);
		return background;
	}
	
	/**
	 * Creates the lightly colored background
	 * 
	 * @param square true if the drawable needs square corners, false to keep the current rounding
	 * @param hasOutline true if the drawable needs to have an outline, false otherwise
	 * @param context the context to use
	 * @param view the view on which to apply the background
	 * @param trackTouch true to listen for touch events on the view, false otherwise
	 * @param outlineColor the outline color to use, or null for the default one
	 * @return an {@link OLLRFBGDrawable} instance that can be used to configure the background
	 */
	@NonNull
	private static OLLRFBGDrawable createLightBg(boolean square, boolean hasOutline, @NonNull Context context, @NonNull View view, boolean trackTouch, @Nullable Integer outlineColor){
		OLLRFBGDrawable background = OLLRFBGDrawable.createOrRecycleForView(view, trackTouch);
		// When square is false, the current radius is kept, which is 4 dip on a fresh instance.
		if(square){
			background.setBackgroundRoundingRadiusDip(0);
		}
		background.setBackgroundColor(Color.TRANSPARENT); // no background, only ripple
		if(hasOutline){
			background.setBackgroundOutlineThicknessDip(2);
			if(outlineColor == null){
				// Default outline colour used when none is given.
				background.setBackgroundOutlineColor(0xFF777777);
			}
			else{
				background.setBackgroundOutlineColor(outlineColor);
			}
		}
		else{
			background.setBackgroundOutlineThicknessDip(0);
			background.setBackgroundOutlineColor(Color.TRANSPARENT); // no border
		}
		background.setRippleColor(RIPPLE_COLOR_LIGHT_BG);
		AndroidUtils.setBackgroundDrawable(view, background);
		return background;
	}
	
	/**
	 * Reuse keeps the existing press/release times and touch listener; trackTouch only matters
	 * when a new instance is created.
	 */
	private static OLLRFBGDrawable createOrRecycleForView(@NonNull View view, boolean trackTouch){
		Drawable drawable = view.getBackground();
		if(drawable instanceof OLLRFBGDrawable){
			return (OLLRFBGDrawable) drawable;
		}
		return new OLLRFBGDrawable(view, trackTouch);
	}
	
	@NonNull
	private static OLLRFBGDrawable createOvalBgNoBorder(View view, int bgColor){
		OLLRFBGDrawable background = OLLRFBGDrawable.createOrRecycleForView(view, false);
		
		// draw clamps the radius to half the shorter side, so on a view 48 dip or less high the
		// ends become fully round.
		background.setBackgroundRoundingRadiusDip(24);
		background.setBackgroundColor(bgColor);
		background.setBackgroundOutlineThicknessDip(0);
		background.setBackgroundOutlineColor(Color.TRANSPARENT);
		background.setRippleColor(Color.WHITE);

		AndroidUtils.setBackgroundDrawable(view, background);
		return background;
	}
	
	@NonNull
	public static OLLRFBGDrawable createOvalDarkBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor){
		return OLLRFBGDrawable.createBg(view, trackTouch, RIPPLE_COLOR_DARK_BG, 24, backgroundColor, outlineColor);
	}
	
	public static OLLRFBGDrawable createOvalGrayBgNoBorder(View view){
		return OLLRFBGDrawable.createOvalBgNoBorder(view, AndroidUtils.getColor(view.getContext(), R.color.gray));
	}
	
	@NonNull
	public static OLLRFBGDrawable createOvalLightBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor){
		return OLLRFBGDrawable.createBg(view, trackTouch, RIPPLE_COLOR_LIGHT_BG, 24, backgroundColor, outlineColor);
	}
	
	public static OLLRFBGDrawable createOvalRedBgNoBorder(View view){
		return OLLRFBGDrawable.createOvalBgNoBorder(view, AndroidUtils.getColor(view.getContext(), R.color.red));
	}
	
	public static OLLRFBGDrawable createOvalTransparentBgGrayBorder(View view){
		OLLRFBGDrawable background = OLLRFBGDrawable.createOrRecycleForView(view, false);
		
		background.setBackgroundRoundingRadiusDip((int) AndroidUtils.dipToPixels(view.getContext(), 24));
		background.setBackgroundColor(Color.TRANSPARENT);
		background.setBackgroundOutlineThicknessDip(2);
		background.setBackgroundOutlineColor(AndroidUtils.getColor(view.getContext(), R.color.gray));
		background.setRippleColor(RIPPLE_COLOR_LIGHT_BG);

		AndroidUtils.setBackgroundDrawable(view, background);
		return background;
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor){
		// A null radius keeps the drawable's current rounding.
		return OLLRFBGDrawable.createBg(view, trackTouch, RIPPLE_COLOR_DARK_BG, null, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view){
		return createRoundDarkBgLightBorder(view, true);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view, boolean trackTouch){
		return OLLRFBGDrawable.createRoundDarkBg(view, trackTouch, null, BORDER_COLOR_LIGHT);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean trackTouch){
		return OLLRFBGDrawable.createRoundDarkBgNoBorder(view, trackTouch, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor){
		return OLLRFBGDrawable.createRoundDarkBg(view, trackTouch, backgroundColor, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor){
		return OLLRFBGDrawable.createBg(view, trackTouch, RIPPLE_COLOR_LIGHT_BG, null, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBgBorder(@NonNull View view){
		return OLLRFBGDrawable.createRoundLightBgBorder(view, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBgBorder(@NonNull View view, @Nullable Integer outlineColor){
		return OLLRFBGDrawable.createLightBg(false, true, view.getContext(), view, true, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBgNoBorder(@NonNull View view){
		return OLLRFBGDrawable.createLightBg(false, false, view.getContext(), view, true, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareDarkBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor){
		// A radius of 0 gives square corners.
		return OLLRFBGDrawable.createBg(view, trackTouch, RIPPLE_COLOR_DARK_BG, 0, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view){
		return createSquareDarkBgNoBorder(view, true);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view, boolean trackTouch){
		OLLRFBGDrawable background = OLLRFBGDrawable.createOrRecycleForView(view, trackTouch);
		background.setBackgroundRoundingRadiusDip(0);
		background.setBackgroundColor(Color.TRANSPARENT); // no background, only ripple
		background.setBackgroundOutlineThicknessDip(0);
		background.setBackgroundOutlineColor(Color.TRANSPARENT); // no border
		background.setRippleColor(RIPPLE_COLOR_DARK_BG);

		AndroidUtils.setBackgroundDrawable(view, background);
		return background;
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareLightBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor){
		return OLLRFBGDrawable.createBg(view, trackTouch, RIPPLE_COLOR_LIGHT_BG, 0, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareLightBgBorder(@NonNull View view){
		return OLLRFBGDrawable.createLightBg(true, true, view.getContext(), view, true, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view){
		return OLLRFBGDrawable.createSquareLightBgNoBorder(view, true);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view, boolean trackTouch){
		return OLLRFBGDrawable.createLightBg(true, false, view.getContext(), view, trackTouch, null);
	}
	
	@Override
	public void draw(@NonNull Canvas canvas){
		// Saved so the clip set below is removed by the restore at the end.
		canvas.save();
		
		// Create outline rect
		int width = canvas.getWidth();
		// Sizes come from the canvas, not from getBounds().
		int height = canvas.getHeight();
		RectF rect = new RectF(this.backgroundOutlineThickness / 2,
				this.backgroundOutlineThickness / 2,
				width - this.backgroundOutlineThickness / 2,
				height - this.backgroundOutlineThickness / 2);
		
		Path path = new Path();
		// Integer division halves the shorter side before clamping. For example, on a 100x41 px
		// canvas with a 72 px radius: min(72, 41/2 = 20) gives 20.
		float rad = Math.min(this.backgroundRoundingRadius, Math.min(width, height) / 2);
		// Traces a rounded rectangle whose corners are quadratic curves with their control point
		// at the canvas corner.
		path.moveTo(rad, 0);
		path.lineTo(width - rad, 0);
		path.quadTo(width, 0, width, rad);
		path.lineTo(width, height - rad);
		path.quadTo(width, height, width - rad, height);
		path.lineTo(rad, height);
		path.quadTo(0, height, 0, height - rad);
		path.lineTo(0, rad);
		path.quadTo(0, 0, rad, 0);
		
		// Keeps the highlight and the ripple circle inside the rounded shape.
		canvas.clipPath(path);
		
		// Painted in this order, each layer over the previous: fill, outline, highlight, ripple.
		this.drawBaseBackground(canvas, rad);
		this.drawBaseBackgroundOutline(canvas, rad);
		boolean drawnBackgroundHighlight = this.drawBackgroundHighlight(canvas, rad);
		boolean drawnRipple = this.drawRipple(canvas);
		
		canvas.restore();
		
		// Requests another frame while either animation is running; once both helpers return
		// false, redrawing stops.
		if(drawnBackgroundHighlight || drawnRipple){
			this.invalidateSelf();
		}
	}
	
	/**
	 * A transparent colour stands for "use the branding colour", so callers cannot get a
	 * transparent fill or outline through this path.
	 */
	private static int getColorOrBrandingIfTransparent(@NonNull View view, int color){
		if(color == Color.TRANSPARENT){
			return AppBranding.getBrandingColorForUIControl(view.getContext());
		}
		return color;
	}
	
	/**
	 * With no recorded touch, the ripple is centred on the canvas.
	 */
	public float getLastTouchX(Canvas canvas){
		if(this.lastTouchX == -1){
			return canvas.getWidth() / 2;
		}
		return this.lastTouchX;
	}
	
	public float getLastTouchY(Canvas canvas){
		// Tests lastTouchX as the marker, since setLastTouchXY always sets both coordinates
		// together.
		if(this.lastTouchX == -1){
			return canvas.getHeight() / 2;
		}
		return this.lastTouchY;
	}
	
	private boolean isPointInView(Canvas canvas, float x, float y){
		// Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges,
		// so a touch exactly on those edges counts as outside.
		return new Rect(0, 0, canvas.getWidth(), canvas.getHeight()).contains((int) x, (int) y);
	}
	
	/**
	 * Walks up from the view itself to the nearest OLLAListView. It returns 0 when there is none,
	 * which always passes the comparison against pressTime in drawRipple.
	 */
	private static long getParentListViewLastScrollStartTime(View view){
		if(view instanceof OLLAListView){
			return ((OLLAListView) view).getLastScrollStartTime();
		}
		ViewParent parent = view.getParent();
		if(parent instanceof View){
			return OLLRFBGDrawable.getParentListViewLastScrollStartTime((View) parent);
		}
		return 0;
	}
	
	/**
	 * The same walk as above, but for the nearest PullToRefreshListViewContainer.
	 */
	private static long getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(View view){
		if(view instanceof PullToRefreshListViewContainer){
			return ((PullToRefreshListViewContainer) view).getLastPullToRefreshStartTime();
		}
		ViewParent parent = view.getParent();
		if(parent instanceof View){
			return OLLRFBGDrawable.getParentPullToRefreshListViewContainerLastPullToRefreshStartTime((View) parent);
		}
		return 0;
	}
	
	@Override
	public int getOpacity(){
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean isStateful(){
		// Returning true makes the framework deliver state changes to onStateChange, which drives
		// the animations.
		return true;
	}
    
    private void drawBaseBackground(Canvas canvas, float rad){
        // A transparent background colour skips the fill entirely, even for a disabled view.
        if(this.backgroundColor != Color.TRANSPARENT){
            this.bufferedPaint.setStyle(Style.FILL);
            if(this.enabledState){
            	this.bufferedPaint.setColor(this.backgroundColor);
            }
            else{
            	this.bufferedPaint.setColor(AndroidUtils.getColor(this.view.getContext(), R.color.light_gray));
            }
            canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), rad, rad, this.bufferedPaint);
        }
	}
	
	private void drawBaseBackgroundOutline(Canvas canvas, float rad){
        if(this.backgroundOutlineColor != Color.TRANSPARENT){
            this.bufferedPaint.setStyle(Style.STROKE);
            this.bufferedPaint.setColor(this.backgroundOutlineColor);
            this.bufferedPaint.setStrokeWidth(this.backgroundOutlineThickness);
            // Inset by half the thickness because a stroke is centred on its path; for example, a
            // 4 px outline is drawn on a rectangle 2 px in from each edge, so it lies fully inside
            // the canvas.
            canvas.drawRoundRect(
            		new RectF(this.backgroundOutlineThickness / 2,
            							this.backgroundOutlineThickness / 2,
            							canvas.getWidth() - this.backgroundOutlineThickness / 2,
            							canvas.getHeight() - this.backgroundOutlineThickness / 2),
            		rad,
            		rad,
            		this.bufferedPaint);
        }
	}
    
    private boolean drawBackgroundHighlight(Canvas canvas, float rad){
    	boolean invalidateNeeded = false;
    	// Nothing is drawn until at least one press and one release have been recorded.
    	if(this.releaseTime != -1 && this.pressTime != -1){
        	if(this.rippleColor != Color.TRANSPARENT){
		    	this.bufferedPaint.setStyle(Style.FILL);
		    	
		    	long currentTime = System.currentTimeMillis();
		    	Float progress = null;
		    	// After a release, progress falls from 1 to 0 over the duration; while pressed, it
		    	// rises from 0 and stays capped at 1.
		    	if(this.releaseTime >= this.pressTime){
		    		// released after pressed, fade the highlight out
		    		long diff = currentTime - this.releaseTime;
		    		// Once the fade has run its length, progress stays null, so nothing is drawn
		    		// and no further redraw is requested.
		    		if(diff < ANIMATION_DURATION){
		    			progress = 1F - diff / (float)ANIMATION_DURATION;
		    		}
		    	}
		    	else{
		    		// still pressed
		    		progress = Math.min(1F, (currentTime - this.pressTime) / (float)ANIMATION_DURATION);
		    	}
		    	if(progress != null){
		    		// While the view is held, progress is never null, so each frame requests the
		    		// next one until the release fade ends.
		    		invalidateNeeded = true;
		    		this.bufferedPaint.setColor(this.rippleColor);
		    		// For example, 150 ms after release, progress is 0.5 and alpha is (int)(0.5 *
		    		// 0.15 * 255) = 19; when fully pressed it is 38.
		    		this.bufferedPaint.setAlpha((int) (progress * this.backgroundHighlightMaxAlpha * 255));
		    		canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), rad, rad, this.bufferedPaint);
		    	}
        	}
    	}
    	return invalidateNeeded;
	}

    private boolean drawRipple(Canvas canvas){
    	
    	// only draw the ripple after a release whose press did not start during a scroll or a pull to refresh
    	
    	if(this.isPointInView(canvas, this.getLastTouchX(canvas), this.getLastTouchY(canvas))
    			&& this.releaseTime != -1 && this.pressTime != -1 && this.releaseTime >= this.pressTime && this.rippleColor != Color.TRANSPARENT
    			&& OLLRFBGDrawable.getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(this.view) <= this.pressTime
    			&& OLLRFBGDrawable.getParentListViewLastScrollStartTime(this.view) <= this.pressTime){ // make sure we are not in the middle of a scroll
    		
    		long diff = System.currentTimeMillis() - this.releaseTime;
    		
    		// Inclusive bound: at exactly 300 ms the circle is drawn at full radius with alpha 0.
    		if(diff <= ANIMATION_DURATION){
        		float progress = diff / (float)ANIMATION_DURATION;
    			// With the default 24 and 96 dip radii and one pixel per dip, 150 ms after release
    			// progress is 0.5, the radius is 24 + 72 * 0.5 = 60 and the alpha is (int)(0.5 *
    			// 0.3 * 255) = 38.
    			float radius = this.rippleMinRadius + (this.rippleMaxRadius - this.rippleMinRadius) * progress;
    			
    			this.bufferedPaint.setStyle(Style.FILL);
    	    	this.bufferedPaint.setColor(this.rippleColor);
    	    	this.bufferedPaint.setAlpha((int) ((1 - progress) * this.rippleMaxAlpha * 255));
    	    	
    	    	canvas.drawCircle(this.getLastTouchX(canvas), this.getLastTouchY(canvas), radius, this.bufferedPaint);
    	    	return true;
    		}
    	}
    	return false;
    }

	@Override
	protected boolean onStateChange(int[] state){
		// Cleared first, so any state array without state_enabled counts as disabled.
		this.enabledState = false;
		
		// Check if the item is pressed or released
		boolean isPressedState = false;
		for(int i : state){
			if(i == android.R.attr.state_pressed){
				isPressedState = true;
			}
		    if(i == android.R.attr.state_enabled){
		    	this.enabledState = true;
		    }
		}
		
		// Update press/release times if the state changed
		if(isPressedState){
			// Only the first pressed state after a release stamps pressTime and starts a redraw.
			if(!this.lastStateChangeWasPressed){
				this.lastStateChangeWasPressed = true;
				// Save press time
				this.pressTime = System.currentTimeMillis();
				this.invalidateSelf();
			}
		}
		else{
			// Only the first unpressed state after a press stamps releaseTime, which starts the
			// fade-out and the ripple.
			if(this.lastStateChangeWasPressed){
				this.lastStateChangeWasPressed = false;
				// Save release time
				this.releaseTime = System.currentTimeMillis();
				this.invalidateSelf();
			}
		}
		// The redraws are requested explicitly above, whatever the superclass returns.
		return super.onStateChange(state);
	}

	@Override
	public void setAlpha(int arg0){
		// Not used
	}

	@Override
	public void setColorFilter(ColorFilter arg0){
		// Not used
	}
	
    /**
     * @param color the backgroundColor to set
     */
    public void setBackgroundColor(int color){
    	this.backgroundColor = color;
    }

    /**
     * @param backgroundHighlightMaxAlpha the backgroundHighlightMaxAlpha to set
     */
    public void setBackgroundHighlightMaxAlpha(float backgroundHighlightMaxAlpha){
    	this.backgroundHighlightMaxAlpha = backgroundHighlightMaxAlpha;
    }

    /**
     * @param color the backgroundOutlineColor to set
     */
    public void setBackgroundOutlineColor(int color){
    	this.backgroundOutlineColor = color;
    }

    /**
     * @param backgroundOutlineThicknessDip the backgroundOutlineThickness to set, in DIP units
     */
    public void setBackgroundOutlineThicknessDip(float backgroundOutlineThicknessDip){
    	// Converted with the view's context at call time, so later density changes are not applied
    	// to the stored value.
    	this.backgroundOutlineThickness = AndroidUtils.dipToPixels(this.view.getContext(), backgroundOutlineThicknessDip);
    }

    /**
     * @param backgroundOutlineThickness the backgroundOutlineThickness to set, in pixels
     */
    public void setBackgroundOutlineThicknessPx(float backgroundOutlineThickness){
    	this.backgroundOutlineThickness = backgroundOutlineThickness;
    }

    /**
     * @param backgroundRoundingRadius the backgroundRoundingRadius to set, in pixels
     */
    public void setBackgroundRoundingRadius(float backgroundRoundingRadius){
    	this.backgroundRoundingRadius = backgroundRoundingRadius;
    }

    /**
     * @param backgroundRoundingRadiusDip the backgroundRoundingRadius to set, in DIP units
     */
    public void setBackgroundRoundingRadiusDip(int backgroundRoundingRadiusDip){
    	// The dip value is converted once and stored in pixels, as the Px variants store theirs
    	// directly.
    	this.backgroundRoundingRadius = AndroidUtils.dipToPixels(this.view.getContext(), backgroundRoundingRadiusDip);
    }
    
    /**
     * Called by the constructor's touch listener for every touch event, so it holds the most
     * recent point. An x of -1 brings back the centre fallback.
     */
    public void setLastTouchXY(float x, float y){
    	this.lastTouchX = x;
    	this.lastTouchY = y;
    }
    
    /**
     * @param color the rippleColor to set
     */
    public void setRippleColor(int color){
    	this.rippleColor = color;
    }

    /**
     * @param rippleMaxAlpha the rippleMaxAlpha to set
     */
    public void setRippleMaxAlpha(float rippleMaxAlpha){
    	this.rippleMaxAlpha = rippleMaxAlpha;
    }

    /**
     * @param rippleMaxRadius the rippleMaxRadius to set, in pixels
     */
    public void setRippleMaxRadius(float rippleMaxRadius){
    	this.rippleMaxRadius = rippleMaxRadius;
    }

    /**
     * @param rippleMaxRadiusDip the rippleMaxRadius to set, in DIP units
     */
    public void setRippleMaxRadiusDip(int rippleMaxRadiusDip){
    	this.rippleMaxRadius = AndroidUtils.dipToPixels(this.view.getContext(), rippleMaxRadiusDip);
    }

    /**
     * @param rippleMinRadiusDip the rippleMinRadius to set, in DIP units
     */
    public void setRippleMinRadiusDip(int rippleMinRadiusDip){
    	this.rippleMinRadius = AndroidUtils.dipToPixels(this.view.getContext(), rippleMinRadiusDip);
    }	
}
