package com.dravizo.androidutils.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;

/**
 * ScrollView that records scroll actions with {@link AnalyticsHandler} and notifies a listener when the scroll position changes.
 *
 * The scroll action is recorded once the user stopped touching the view and any fling is over.
 * The recorded scroll y delta is the delta between the last known y scroll
 * position and the current scroll y position.
 */
@SuppressLint ("ClickableViewAccessibility")
public class OLLAScrollView extends ScrollView {

    // The polling interval, in milliseconds, used to detect that a fling has stopped.
    private static final int DELAY_MILLIS = 100;

    // True if a fling is in progress
    private boolean flinging = false;

    // True if the user is currently interacting with the scroll view
    // This is used to know if we record the scrolling action when user interaction is stopped or if we wait for the fling to end
    private boolean touching = false;

    // True is there is a change in scroll position that hasn't been reported to the AnalyticsHandler
    private boolean pendingChanges = false;

    // Scroll position at the last fling check
    // used to know if scrolling has stopped
    private int flingCheckScrollY = 0;

    // Runnable which is called to check if the fling scrolling has stopped
    private Runnable scrollChecker = null;

    // value of the last known scroll position
    // used to differentiate between the last and current scroll position
    // so as to compute the delta for the AnalyticsHandler
    private int lastScrollY = 0;

    public OLLAScrollView(Context context) {
        super(context);
        this.init();
    }
    public OLLAScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }
    public OLLAScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        // sets the scroll checker
        this.scrollChecker = new Runnable() {
            // The fling is treated as over once the scroll position is unchanged between two polls
            // 100 ms apart.
            public void run () {
                int newTop = getScrollY ();

                // If the scroll position hasn't changed
                if (OLLAScrollView.this.flingCheckScrollY - newTop == 0) {
                    // then the fling is over
                    OLLAScrollView.this.flinging = false;

                    // so we stop checking
                    OLLAScrollView.this.removeCallbacks (this);

                    // posting the test for scroll changes
                    OLLAScrollView.this.postCheckForScrollChange ();
                }
                else {
                    // else updating the last known scroll position
                    OLLAScrollView.this.flingCheckScrollY = OLLAScrollView.this.getScrollY ();
                    // and continues checking
                    OLLAScrollView.this.postDelayed (scrollChecker, DELAY_MILLIS);
                }
            }
        };
    }

    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    /**
     * Set listener to be notified of scroll position changes
     */
    public void setOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    /**
     * Tests if there was a change in the scroll position
     * posts the corresponding analytics action and notifies the scroll position listener if any
     */
    private void checkForScrollChange() {
        // The listener is notified on every check, including ones that record nothing to
        // analytics.
        if (this.onScrollChangedListener != null) {
            this.onScrollChangedListener.onScrollChanged();
        }

        // If we are not in the middle of a fling or scroll
        if (!this.flinging && !this.touching) {
            // and there were scroll changes
            if (this.pendingChanges) {
                // we just stopped scrolling the view

                // reset pending changes state
                this.pendingChanges = false;

                // compute scroll difference
                int previousSY = this.lastScrollY;
                this.lastScrollY = this.getScrollY();
                int difference = this.lastScrollY - previousSY;

                // record scrolling action
                if (difference != 0) {
                    AnalyticsHandler.recordNewAppEvent(this, AnalyticsHandler.getScrollAppAction(), difference);
                }
            }
        }
    }

    /**
     * Used to call post {@link #checkForScrollChange()} on the next UI loop
     */
    private void postCheckForScrollChange() {
        this.post(new Runnable() {
            @Override
            public void run() {
                OLLAScrollView.this.checkForScrollChange();
            }
        });
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // a change in scroll position has been made, might be because of a fling, so post a check
        this.postCheckForScrollChange();
    }

    @Override
    public void fling (int velocity) {
        super.fling(velocity);

        // post first check that will get subsequent checks until a fling is over
        this.post(this.scrollChecker);

        this.flinging = true;
    }
    private void handleTouchEvent(MotionEvent event) {
        // This is called from both the intercept and touch paths, so one gesture can set these
        // flags twice. That is harmless because the flags are idempotent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touching = true;
            // touching a view also means we should test for scroll changes after that touch event is completed
            // so we set the pending changes to avoid testing for scroll changes in the case we are in a fling
            this.pendingChanges = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.touching = false;
            // because if we are in a fling, the check will be posted at the end of the fling
            // otherwise, this will not hurt
            this.postCheckForScrollChange();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        this.handleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
