package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

/**
 * Renders the ImageView content into an offscreen bitmap first, then copies it to the real canvas,
 * optionally tinted with the state color so the whole image takes one flat color.
 */
public class ViewWithFlatScaledBackground extends ViewWithScaledBackground {

	/**
	 * transparent by default
	 */
	private int paintColor;

	/**
	 * transparent by default
	 */
	private int paintDisabledColor;

	/**
	 * transparent by default
	 */
	private int paintPressedColor;

	/**
	 * draws a circle outline in the current paint color when true
	 */
	private boolean circleOutline;

	/**
	 * only viable when using circleOutline
	 */
	private int circleRadius;

	/**
	 * only viable when using circleOutline
	 */
	private float circleOutlineStrokeWidth;

	/**
	 * used to resize bufferBitmap
	 */
	private int lastWidth;

	/**
	 * used to resize bufferBitmap
	 */
	private int lastHeight;


	private Canvas sourceBackgroundCanvas;

	private Bitmap bufferBitmap;


	public ViewWithFlatScaledBackground(Context context) {
		super(context);
		this.initAttrs(context, null);
	}

	public ViewWithFlatScaledBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs(context, attrs);
	}

	public ViewWithFlatScaledBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs(context, attrs);
	}

	{

		// transparent
		this.paintColor = Color.TRANSPARENT;
		// Pressed and disabled colors start equal to paintColor, so a view with only paintColor
		// set looks the same in every state.
		this.paintDisabledColor = this.paintColor;
		this.paintPressedColor = this.paintColor;

		this.circleOutline = false;

		this.sourceBackgroundCanvas = null;
		this.bufferBitmap = null;

		this.lastWidth = 0;
		this.lastHeight = 0;
	}

	/**
	 * Reallocates the buffer only when the view size changes. Sizes below 1x1 are recorded but
	 * allocate nothing, and the old buffer is kept.
	 */
	private void createBitmapIfNeeded() {
		int w = this.getWidth();
		int h = this.getHeight();

		// recreation needed ?
		if (this.lastWidth != w || this.lastHeight != h) {
			this.lastWidth = w;
			this.lastHeight = h;

			// Bitmap.createBitmap throws for zero or negative sizes, which is why this check is
			// needed before a view has been laid out.
			if (w >= 1 && h >= 1) {

				// release the previous buffer before allocating a new one
				if (this.bufferBitmap != null) {
					this.bufferBitmap.recycle();
				}

				// If allocation fails, for example when out of memory, the error is only printed.
				// bufferBitmap and sourceBackgroundCanvas are then cleared, so draw skips them.
				try {
					this.bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					this.sourceBackgroundCanvas = new Canvas(this.bufferBitmap);
				} catch (Throwable e) {
					this.bufferBitmap = null;
					this.sourceBackgroundCanvas = null;
					e.printStackTrace();
				}
			}
		}

	}

	private void initAttrs(Context context, AttributeSet attrs) {
		// Converts 2dp to pixels, giving a 2dp stroke width regardless of screen density.
		this.circleOutlineStrokeWidth = AndroidUtils.dipToPixels(this.getContext(), 2);
		this.initWithAttrs(context, attrs);
	}


	/**
	 * Without a buffer, nothing is drawn at all, including the superclass content.
	 */
	@Override
	public void draw(Canvas canvas) {


		// On the alternative paintPressedColor and paintDisabledColor can be custom set via
		// setter setPaintPressedColor/setPaintDisabledColor
		int color;

		boolean pressed = this.isPressed();
		boolean enabled = this.isEnabled();

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);


		// make sure sourceBackgroundCanvas and bufferBitmap are created
		this.createBitmapIfNeeded();

		// the buffer may not exist yet (zero size or failed allocation)
		if (this.bufferBitmap != null && this.sourceBackgroundCanvas != null) {

			// first clear the canvas
			this.sourceBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// The superclass rotates and scales the canvas. Save and restore keep those changes
			// from building up on the reused buffer canvas across frames.
			this.sourceBackgroundCanvas.save();

			// draw the content of the superclass into the buffer
			super.draw(this.sourceBackgroundCanvas);

			this.sourceBackgroundCanvas.restore();

			// Alternatively paintPressedColor and paintDisabledColor can be custom set via
			// setPaintPressedColor/setPaintDisabledColor
			if (enabled) {
				if (pressed) {
					color = this.paintPressedColor;
				} else {
					color = this.paintColor;
				}
			} else {
				color = this.paintDisabledColor;
			}

			if (color != Color.TRANSPARENT) {

				// Only the alpha of the state color is applied to the whole bitmap. Its RGB is
				// applied afterwards by the color filter.
				paint.setAlpha((Color.alpha(color)));

				// We will draw a color over it !
				if (this.circleOutline) {
					int cx = this.sourceBackgroundCanvas.getWidth() / 2;
					int cy = this.sourceBackgroundCanvas.getHeight() / 2;
					int radius;
					if (this.circleRadius > 0) {
						radius = this.circleRadius;
					} else {
						// Without an explicit radius, the circle fits the shorter half-side. For a
						// 48x40 view, cx=24, cy=20, so the radius is 20 minus the stroke width.
						radius = Math.min(cx, cy);
					}

					paint.setColor(color);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(this.circleOutlineStrokeWidth);
					// The stroke width is subtracted so the outline stays inside the bounds.
					this.sourceBackgroundCanvas.drawCircle(cx, cy, radius - this.circleOutlineStrokeWidth, paint);
				}

				// LightingColorFilter installs a different hue.
				paint.setColorFilter(new LightingColorFilter(0xff000000, color));
			}

			// The paint carries the alpha and filter only when the color is not transparent.
			// Otherwise the buffer is copied unchanged.
			canvas.drawBitmap(this.bufferBitmap, 0, 0, paint);

			paint.setAlpha(255);

		}
	}

	/**
	 * @return the paintColor
	 */
	public int getPaintColor() {
		return this.paintColor;
	}

	@Override
	public void initWithAttrs(Context context, AttributeSet attrs) {
		super.initWithAttrs(context, attrs);
		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(
					attrs,
					R.styleable.ViewWithFlatScaledBackground,
					0, 0);

			try {

				int defaultValue = Color.TRANSPARENT;
				this.paintColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintColor, defaultValue);
				// Pressed and disabled colors fall back to the resolved paintColor, not to
				// transparent.
				this.paintPressedColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintPressedColor, this.paintColor);
				this.paintDisabledColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintDisabledColor, this.paintColor);

				this.circleOutline = a.getBoolean(R.styleable.ViewWithFlatScaledBackground_circleOutline, false);
				// 0 means the automatic radius chosen in draw.
				this.circleRadius = a.getDimensionPixelSize(R.styleable.ViewWithFlatScaledBackground_circleRadius, 0);

			} finally {
				a.recycle();
			}
		}
	}

	/**
	 * @param circleOutline the circleOutline to set
	 */
	public void setCircleOutline(boolean circleOutline) {
		this.circleOutline = circleOutline;
	}

	/**
	 * @param circleRadius the circleRadius to set
	 */
	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// need to redraw...
		this.postInvalidate();
	}


	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;

		// need to redraw...
		this.postInvalidate();
	}

	/**
	 * Unlike the other color setters, this one does not call postInvalidate, so the change shows
	 * only on the next redraw.
	 */
	public void setPaintDisabledColor(int paintDisabledColor) {
		this.paintDisabledColor = paintDisabledColor;
	}

	public void setPaintPressedColor(int paintPressedColor) {
		this.paintPressedColor = paintPressedColor;

		// need to redraw...
		this.postInvalidate();
	}


	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// A plain invalidate is used here, so this must run on the UI thread.
		this.invalidate();
	}



}
