/*
 * Scrolls its content on both axes by handling the touch stream itself and moving its own scroll
 * offset. A press is noted when intercepting; once the finger passes the touch slop on either
 * axis, the view takes the gesture from its children. onTouchEvent then moves the offset by each
 * finger step. On release, a fast enough finger starts an OverScroller fling that computeScroll
 * drives frame by frame. Every scroll passes through scrollTo, which keeps the offset between 0
 * and content size minus view size. The listener hears only real state changes.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A view that scrolls its content both horizontally and vertically, by dragging and flinging.
 * The content is its first child, or what a subclass draws over {@link #getScrollableWidth()} x
 * {@link #getScrollableHeight()} pixels.
 */
public class BiDirectionScrollView extends FrameLayout {
	
	/**
	 * Listener of the scroll state: {@link #SCROLL_STATE_IDLE}, {@link #SCROLL_STATE_TOUCH_SCROLL}
	 * or {@link #SCROLL_STATE_FLING}
	 */
	public interface OnScrollListener {
		void onScrollStateChanged(int scrollState);
	}
	
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	public static final int SCROLL_STATE_FLING = 2;
	
	/**
	 * Runs flings only; drag steps move the view directly through scrollBy.
	 */
	private final OverScroller scroller;
	/**
	 * Distance in pixels the finger must move from the press point before the move counts as a
	 * scroll, so taps still reach children.
	 */
	private final int touchSlop;
	private final int minimumFlingVelocity;
	/**
	 * Fling speeds in pixels per second. A release below the minimum just stops, and anything
	 * above the maximum is capped.
	 */
	private final int maximumFlingVelocity;
	
	/**
	 * Obtained on the first touch event of a gesture and recycled on up or cancel, so it holds
	 * only the current gesture's movement.
	 */
	private VelocityTracker velocityTracker = null;
	
	/**
	 * The press point, compared against the slop to decide when a drag starts.
	 */
	private float downX;
	private float downY;
	/**
	 * The previous finger point, from which each drag step is measured.
	 */
	private float lastTouchX;
	private float lastTouchY;
	
	/**
	 * True from the slop crossing, or a press during a fling, until up or cancel. While true, the
	 * intercept steals events from the children.
	 */
	private boolean isBeingDragged = false;
	
	/**
	 * Set by breakCurrentScrollGestureUntilNextPress: the touches until the next press don't scroll
	 */
	private boolean gestureBroken = false;
	
	private int scrollState = SCROLL_STATE_IDLE;
	
	private OnScrollListener onScrollListener = null;
	
	public BiDirectionScrollView(Context context) {
		this(context, null);
	}
	
	public BiDirectionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = configuration.getScaledTouchSlop();
		this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	
	/**
	 * @param listener the listener, or null to remove it
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}
	
	/**
	 * @return true while the user drags the content
	 */
	public boolean isCurrentlyIntoScrollGesture() {
		return this.isBeingDragged;
	}
	
	/**
	 * Stops the current fling and drag; the content doesn't follow the finger again until the next
	 * press.
	 */
	public void breakCurrentScrollGestureUntilNextPress() {
		this.scroller.forceFinished(true);
		this.isBeingDragged = false;
		this.gestureBroken = true;
		this.setScrollState(SCROLL_STATE_IDLE);
	}
	
	/**
	 * @return the width of the scrolled content, the first child's by default
	 */
	protected int getScrollableWidth() {
		View child = this.getChildAt(0);
		// With no child, the view's own width is used, which makes the max scroll 0 and disables
		// horizontal scrolling.
		return child == null ? this.getWidth() : child.getMeasuredWidth();
	}
	
	/**
	 * @return the height of the scrolled content, the first child's by default
	 */
	protected int getScrollableHeight() {
		View child = this.getChildAt(0);
		return child == null ? this.getHeight() : child.getMeasuredHeight();
	}
	
	private int getMaxScrollX() {
		// For content 1500 wide in a 500-wide view this is 1000. Content narrower than the view
		// gives 0 rather than a negative bound.
		return Math.max(0, this.getScrollableWidth() - this.getWidth());
	}
	
	private int getMaxScrollY() {
		return Math.max(0, this.getScrollableHeight() - this.getHeight());
	}
	
	private void setScrollState(int state) {
		// Repeated states aren't reported, so the listener sees each change once.
		if (this.scrollState != state) {
			this.scrollState = state;
			if (this.onScrollListener != null) {
				this.onScrollListener.onScrollStateChanged(state);
			}
		}
	}
	
	/**
	 * Children with a fixed size get it and children matching the parent get this view's size;
	 * others are measured unbounded, so the content can be larger than this view.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Margins and used space are ignored; each axis is measured on its own through
		// getContentMeasureSpec.
		child.measure(this.getContentMeasureSpec(lp.width, parentWidthMeasureSpec), this.getContentMeasureSpec(lp.height, parentHeightMeasureSpec));
	}
	
	private int getContentMeasureSpec(int childDimension, int parentMeasureSpec) {
		if (childDimension >= 0) {
			return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
		}
		if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentMeasureSpec), MeasureSpec.EXACTLY);
		}
		// Wrap content: the child picks its own size with no bound, which lets it grow past this
		// view.
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}
	
	/**
	 * Once laid out, the scroll is kept within the content
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Before the first layout the size is 0 and every bound would be 0, so the offset is kept
		// as given until the view has a size.
		if (this.getWidth() > 0 && this.getHeight() > 0) {
			x = Math.max(0, Math.min(x, this.getMaxScrollX()));
			y = Math.max(0, Math.min(y, this.getMaxScrollY()));
		}
		super.scrollTo(x, y);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs for each event before the children get it. Returning true takes the rest of the
		// gesture, and the children get a cancel.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.startGesture(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				this.startDragIfNeeded(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.isBeingDragged = false;
				break;
		}
		// True only once a drag has started, so taps and small moves still reach the children.
		return this.isBeingDragged;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created lazily because the first event seen here may be a move, when the drag started in
		// onInterceptTouchEvent.
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(ev);
		
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// When no child takes the press, the same down arrives here after the intercept
				// saw it. A second startGesture does nothing more, since the first already stopped
				// any fling.
				this.startGesture(ev);
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (!this.isBeingDragged) {
					this.startDragIfNeeded(ev);
				}
				if (this.isBeingDragged) {
					// The step is last minus current. A finger moving left from x 100 to 90 gives
					// dx 10 and raises scrollX by 10, bringing content further right into view.
					// The int cast drops pixel fractions per step.
					int dx = (int) (this.lastTouchX - ev.getX());
					int dy = (int) (this.lastTouchY - ev.getY());
					// Updated every step, so each move scrolls only by the change since the
					// previous event.
					this.lastTouchX = ev.getX();
					this.lastTouchY = ev.getY();
					// scrollBy goes through scrollTo, so the drag stops at the content edges.
					this.scrollBy(dx, dy);
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if (this.isBeingDragged) {
					this.isBeingDragged = false;
					// 1000 gives pixels per second, the unit of the min and max fling velocities.
					this.velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
					int velocityX = (int) this.velocityTracker.getXVelocity();
					int velocityY = (int) this.velocityTracker.getYVelocity();
					// Either axis above the minimum is enough: 2000 px/s across and 0 down flings
					// horizontally only.
					if (Math.abs(velocityX) > this.minimumFlingVelocity || Math.abs(velocityY) > this.minimumFlingVelocity) {
						// Velocities are negated because the offset moves opposite to the finger,
						// and the bounds keep the fling between 0 and the max scroll.
						this.scroller.fling(this.getScrollX(), this.getScrollY(), -velocityX, -velocityY, 0, this.getMaxScrollX(), 0, this.getMaxScrollY());
						this.setScrollState(SCROLL_STATE_FLING);
						// Triggers the first computeScroll, which keeps requesting frames until
						// the fling ends.
						this.postInvalidateOnAnimation();
					} else {
						this.setScrollState(SCROLL_STATE_IDLE);
					}
				}
				// Recycled on every up, dragged or not, so the next gesture starts with an empty
				// tracker.
				this.recycleVelocityTracker();
				break;
				
			case MotionEvent.ACTION_CANCEL:
				if (this.isBeingDragged) {
					this.isBeingDragged = false;
					this.setScrollState(SCROLL_STATE_IDLE);
				}
				this.recycleVelocityTracker();
				break;
		}
		// Returning true for every event keeps the whole gesture coming here, even when the press
		// landed on no child.
		return true;
	}
	
	private void startGesture(MotionEvent ev) {
		// A new press clears the broken state, so breakCurrentScrollGestureUntilNextPress lasts
		// one gesture only.
		this.gestureBroken = false;
		this.downX = ev.getX();
		this.downY = ev.getY();
		this.lastTouchX = this.downX;
		this.lastTouchY = this.downY;
		// a press during a fling catches the content and starts a drag at once
		if (!this.scroller.isFinished()) {
			this.scroller.forceFinished(true);
			this.isBeingDragged = true;
			this.setScrollState(SCROLL_STATE_TOUCH_SCROLL);
		}
	}
	
	private void startDragIfNeeded(MotionEvent ev) {
		// A broken gesture never starts a drag, and a drag already under way keeps its last point.
		if (this.gestureBroken || this.isBeingDragged) {
			return;
		}
		// With a touchSlop of 8, a move of 6 px across and 9 px down starts the drag, since one
		// axis is enough.
		if (Math.abs(ev.getX() - this.downX) > this.touchSlop || Math.abs(ev.getY() - this.downY) > this.touchSlop) {
			this.isBeingDragged = true;
			// Measuring from here rather than from the press point keeps the slop distance from
			// jumping the content.
			this.lastTouchX = ev.getX();
			this.lastTouchY = ev.getY();
			if (this.getParent() != null) {
				// Stops a parent, such as a vertical list, from taking over the gesture once this
				// view is scrolling.
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			this.setScrollState(SCROLL_STATE_TOUCH_SCROLL);
		}
	}
	
	private void recycleVelocityTracker() {
		if (this.velocityTracker != null) {
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		}
	}
	
	@Override
	public void computeScroll() {
		// Returns false once the fling is done or was forced to stop, which ends the frame loop.
		if (this.scroller.computeScrollOffset()) {
			// scrollTo clamps again, so the content can't leave its bounds even if its size
			// changed during the fling.
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			this.postInvalidateOnAnimation();
		} else if (this.scrollState == SCROLL_STATE_FLING) {
			// Only a fling ends here; a drag's state changes in onTouchEvent.
			this.setScrollState(SCROLL_STATE_IDLE);
		}
	}
	
}
