package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.utils.EventFireer;

/**
 * A List View but with a lot of additional features
 */
public class OLLAListView extends ListView {

    /**
     * The listeners notified of scroll events
     */
    private final EventFireer<OnScrollListener> onScrollFireer = new EventFireer<>();

    /**
     * Forwards one scroll callback to every listener added with addOnScrollListener, in the order
     * the fireer returns them.
     */
    private void fireOnScrollEvent(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (OnScrollListener listener : this.onScrollFireer.getListeners()) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Forwards a scroll state change to every registered listener; this runs after the analytics
     * handling in the internal listener.
     */
    private void fireOnScrollStateChanged(AbsListView view, int scrollState) {
        for (OnScrollListener listener : this.onScrollFireer.getListeners()) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }


    public OLLAListView(Context context) {
        super(context);
        this.init();
    }

    public OLLAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public OLLAListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    /**
     * Shared by all constructors so inflated and code-built lists behave the same; it runs after
     * super so any divider set from XML attributes is already visible.
     */
    private void init() {

        // prevent selectors to appear when clicking on rows
        this.setSelector(android.R.color.transparent);

        // replace the divider with a light grey one, unless dividers are disabled
        if (this.getDivider() != null) {
            // Only replaces a divider that exists, so a list given a null divider in its layout
            // keeps none.
            this.setDivider(new ColorDrawable(0xffdedede));
            this.setDividerHeight(1);
        }

        // Must run in every constructor, because the public setOnScrollListener is overridden to
        // do nothing and this is the only listener the ListView will call.
        this.overrideOnScrollListener();
    }



    /**
     * Installs the single real ListView scroll listener through super, bypassing the overridden
     * setter, and fans its events out to the fireer's listeners.
     */
    private void overrideOnScrollListener() {
        // override the ListView onScrollListener so that we can receive all the scroll events
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * The last value the user scrolled to when scrolling vertically. Either a Integer or null if they are currently not scrolling. Used to track scroll
             * direction when logging.
             */
            private Integer lastScrollValue = null;

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Any non-idle state (touch scroll or fling) counts as a scroll start, so a fling
                // after a drag moves the start time forward again.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    OLLAListView.this.lastScrollStartTime = System.currentTimeMillis();
                }

                // The start position is taken only on the first touch scroll; the null check keeps
                // a drag followed by a fling from resetting it before idle.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // the user has started scrolling store where they started
                    if (this.lastScrollValue == null) {
                        this.lastScrollValue = listView.getFirstVisiblePosition();
                    }
                }
                else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && this.lastScrollValue != null) {
                    // the user has ended scrolling, record how far they scrolled if they reached a new position
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    // Scrolls that end on the same first visible row are not recorded.
                    if (firstVisiblePosition != this.lastScrollValue) {
                        // record the new scroll event
                        int delta = firstVisiblePosition - this.lastScrollValue;
                        // Delta is in rows, not pixels: starting at row 3 and stopping at row 10
                        // records 7, and scrolling back up gives a negative value.
                        AnalyticsHandler.recordNewAppEvent(OLLAListView.this, AnalyticsHandler.getScrollAppAction(), Integer.valueOf(delta));
                    }

                    // Cleared on every idle so the next touch scroll starts a fresh measurement.
                    this.lastScrollValue = null;
                }

                fireOnScrollStateChanged(listView, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                fireOnScrollEvent(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }


        });
    }

    /**
     * This is the supported way to observe scrolling; several listeners may be added, unlike the
     * single ListView slot.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        this.onScrollFireer.addListener(listener);
    }

    /**
     * Hides the soft keyboard as soon as the user starts a drag; flings and idle are ignored. The
     * given view is passed on to the keyboard helper.
     */
    public void addOnScrollListenerHidingSoftKeyboard(final View _view) {
        this.addOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AndroidUtils.hideSoftKeyboard(OLLAListView.this.getContext(), _view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    /**
     * Disable the use of the default onScrollListener deprecated so that compiles show usage of this
     */
    @Deprecated
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Logs a warning and drops the listener, so a caller using the standard setter receives no
        // events.
        OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "WARNING - Using OLLAListView.setOnScrollListener which doesn't do anything. Should be using " +
                                                    "OLLAListView.addOnScrollListener instead!", true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Swallowing only IndexOutOfBoundsException means that frame's children may not be drawn;
        // other exceptions still propagate.
        try {
            super.dispatchDraw(canvas);
        }
        catch (IndexOutOfBoundsException ex) {
            // drawing can fail when the adapter data is briefly inconsistent; skip this frame
            ex.printStackTrace();
        }
    }

    //
    // Scroll Time Listener - used to determine if the user is actively scrolling or not.
    //
    private long lastScrollStartTime = 0;

    /**
     * @return the current system time when the user last started scrolling
     */
    public long getLastScrollStartTime() {
        // Zero until the first scroll; compare against the current time to tell whether scrolling
        // started recently.
        return this.lastScrollStartTime;
    }

    /**
     * Undoes addOnScrollListener; the same instance must be passed.
     */
    public void removeOnScrollListener(OnScrollListener listener) {
        this.onScrollFireer.removeListener(listener);
    }

}
