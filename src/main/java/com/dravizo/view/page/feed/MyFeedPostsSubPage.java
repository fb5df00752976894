/*
 * Lists the current user's own feed posts on a full-screen page. It uses a CampusFeedUI subclass
 * whose list adapter reports isSelfPostsOnly true and isPostable false, and which itself turns off
 * search and posting. initComponents builds this UI and then calls refreshUI, which only forwards
 * to it. The page opens in the ON_SUBPAGE_OPEN multi-pane mode.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.listadapters.CampusWallThreadListViewAdapter;
import com.dravizo.view.page.feed.ui.CampusFeedUI;
import com.dravizo.view.page.feed.ui.EmptyFeedUI;

/**
 * The page that lists all the current user's wall posts
 *
 */
public class MyFeedPostsSubPage extends AbstractFeedSubPage {


    /**
     * Defines the campus feed UI for the page
     */
    private CampusFeedUI campusFeedUI;


    /**
     * Constructor
     */
    public MyFeedPostsSubPage(MainView mainView) {
        // No page params, no notified post id, and the post edit form is not opened.
        super(mainView, null, null, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutID() {
        return R.layout.subpage_my_feed_posts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponents(View rootView) {
        // campusFeedUI must be set before refreshUI runs, because refreshUI dereferences it
        // without a null check.
        this.campusFeedUI = this.createCampusFeedUI(rootView);

        this.refreshUI();
    }

    /**
     * To create a custom CampusFeedUI for this page.
     * 
     * @param pageRootView
     * @return a custom CampusFeedUI for this page
     */
    @NonNull
    private CampusFeedUI createCampusFeedUI(final View pageRootView) {

        // An anonymous subclass that overrides how the list adapter is created and which features
        // the UI offers.
        return new CampusFeedUI(this.controller, this.mainView, this, pageRootView) {

            @Override
            protected CampusWallThreadListViewAdapter createListAdapter(final EmptyFeedUI emptyFeedUI, PullToRefreshListViewContainer postListViewContainer) {

                // The inner `this` is the enclosing CampusFeedUI, which is passed to the adapter
                // along with the page. The final argument is null.
                return new CampusWallThreadListViewAdapter(MyFeedPostsSubPage.this.mainView, MyFeedPostsSubPage.this, this, postListViewContainer, emptyFeedUI, null) {

                    @Override
                    protected boolean isSelfPostsOnly() {
                        // Restricts the adapter to the current user's posts.
                        return true;
                    }

                    @Override
                    protected boolean isPostable() {
                        return false;
                    }
                };
            }

            @Override
            protected boolean isSearchable() {
                return false;
            }

            @Override
            protected boolean isPostable() {
                return false;
            }
        };
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleStringResId() {
        return R.string.my_feed_posts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.MY_FEED_POSTS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractPage.MultiPaneMode getMultiPaneMode() {
        // Start the page to open as a special multi pane (for the button)
        return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshUI() {
        // Forwards to the feed UI, so it needs initComponents to have run first.
        this.campusFeedUI.refreshUI();
    }
}
