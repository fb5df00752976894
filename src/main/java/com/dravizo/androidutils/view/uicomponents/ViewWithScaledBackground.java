/*
 * An ImageView that draws itself turned by a stored angle about its center and, when a background
 * size is given in layout attributes, scales its drawing to that size centered in the view. Each
 * constructor calls initWithAttrs, which builds the ScaledBackgroundPainter. draw applies the
 * rotation and then the painter's translate and scale before the ImageView drawing, all inside one
 * save/restore pair. setPersistentRotationWithTransitionAnimation changes the stored angle and
 * plays a short rotate animation from the old angle.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dravizo.androidutils.R;

public class ViewWithScaledBackground extends ImageView {

	/**
	 * Holds a target size in pixels read from the layout attributes; 0 is the default and also the
	 * value without attributes, and it means no scaling.
	 */
	public static final class ScaledBackgroundPainter {
		public int backgroundWidth;
		public int backgroundHeight;

		public ScaledBackgroundPainter(Context context, AttributeSet attrs) {
			if (attrs == null) {
				this.backgroundWidth = 0;
				this.backgroundHeight = 0;
			} else {
				TypedArray a = context.getTheme().obtainStyledAttributes(
						attrs,
						R.styleable.ViewWithScaledBackground,
						0, 0);
				try {
					this.backgroundWidth = a.getDimensionPixelSize(R.styleable.ViewWithScaledBackground_backgroundWidth, 0);
					this.backgroundHeight = a.getDimensionPixelSize(R.styleable.ViewWithScaledBackground_backgroundHeight, 0);
				} finally {
					a.recycle();
				}
			}
		}

		/**
		 * Example: view 100 wide with backgroundWidth 60 gives translate (100 - 60) / 2 = 20 and
		 * scaleX 0.6, so x from 0 to 100 lands on 20 to 80. The translate uses integer division.
		 */
		public void draw(View v, Canvas c) {

			// we will draw the background with dimensions other than 0x0
			// (default) then...
			if (this.backgroundWidth > 0 && this.backgroundHeight > 0) {

				// we translate and scale
				c.translate(
						(v.getWidth() - this.backgroundWidth) / 2,
						(v.getHeight() - this.backgroundHeight) / 2);
				float scaleX = ((float) this.backgroundWidth) / v.getWidth();
				float scaleY = ((float) this.backgroundHeight) / v.getHeight();
				c.scale(scaleX, scaleY);
			}
		}

	}

	private ScaledBackgroundPainter scaledBackgroundDrawer;

	private float appliedRotation = 0;

	public ViewWithScaledBackground(Context context) {
		super(context);

		this.initWithAttrs(context, null);
	}

	public ViewWithScaledBackground(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initWithAttrs(context, attrs);
	}

	public ViewWithScaledBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.initWithAttrs(context, attrs);
	}


	@Override
	public void draw(Canvas c) {
		c.save();
		// The rotation is applied before the painter, so the scaling happens inside the rotated
		// frame; restore undoes both for the caller's canvas.
		c.rotate(this.appliedRotation, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
		this.scaledBackgroundDrawer.draw(this, c);
		super.draw(c);
		c.restore();
	}


	/**
	 * @return the scaledBackgroundDrawer
	 */
	public ScaledBackgroundPainter getScaledBackgroundDrawer() {
		return this.scaledBackgroundDrawer;
	}

	/**
	 * Subclasses override this; since it runs from this class's constructor, an override runs
	 * before the subclass's own field initializers.
	 */
	void initWithAttrs(Context context, AttributeSet attrs) {
		this.scaledBackgroundDrawer = new ScaledBackgroundPainter(context, attrs);
	}


	/**
	 * appliedRotation is updated at once, so draw already shows the final angle. The animation
	 * starts offset back by the difference from the new angle and turns to no offset, then the
	 * transient animation is dropped when it ends.
	 */
	public void setPersistentRotationWithTransitionAnimation(float newRotation) {
		this.clearAnimation();

		float fromRotation = this.appliedRotation;
		this.appliedRotation = newRotation;

		// Example: from 0 to 135 the offset goes from -135 to 0, so the view appears to start at 0
		// and end at 135; the overshoot interpolator briefly swings past the end.
		Animation anim = new RotateAnimation(fromRotation - newRotation, 0, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Dropping the finished animation leaves only appliedRotation, and invalidate
				// redraws with it.
				ViewWithScaledBackground.this.clearAnimation();
				ViewWithScaledBackground.this.invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		anim.setDuration(300);
		anim.setRepeatCount(0);
		anim.setFillAfter(false);
		anim.setInterpolator(new OvershootInterpolator());

		this.setAnimation(anim);
		anim.start();
	}
}
