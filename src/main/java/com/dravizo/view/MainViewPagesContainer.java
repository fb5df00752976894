package com.dravizo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnViewSizeChangedListener;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractPage.MultiPaneMode;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that contains the data for the two main panes of the app
 */
public class MainViewPagesContainer extends FrameLayout {

    // FrameLayout that will contain the different pages
    private FrameLayout mainContent;
    // View that acts as a separator between the different panes
    private View mainContentSeparatorViewLeft;
    private View mainContentSeparatorViewRight;
    // View to use to show some basic text when both panes are visible
    private View mainContentEmptyHintTextView;

    // a list containing the pages that are currently open
    private final List<AbstractPage> subpagesList = new ArrayList<>();

    // height of the tabs container (bottom), used as bottom margin for the pages
    private int tabsMargin;
    private boolean portraitOrientation = true;
    private boolean multiPaneMode = false;

    // minimum width of the subpages pane (right)
    private int minSubPaneWidth;
    // minimum width of the screen to have to show two panes
    private int multiPaneWidthThreshold;

    private MainViewPagesContainerPageChangeListener pageChangeListener;

    private Runnable onOrientationChangeRunnable = null;

    /*
     * Constructors
     */

    public MainViewPagesContainer(Context context) {
        super(context);
        this.init();
    }

    public MainViewPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public MainViewPagesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    /**
     * Initialize the container
     */
    private void init() {
        // Bottom margin given to pages while the tabs are shown, and subtracted from the width in
        // every pane calculation.
        this.tabsMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
        // Also derives multiPaneWidthThreshold, so tabsMargin must already be set before this
        // call.
        this.setMinSubPaneWidth(this.getContext().getResources().getDimensionPixelSize(R.dimen.main_view_sub_pane_min_width));

        // Layout state is recomputed on every size change, not only on rotation, because the
        // multi-pane decision depends on the current width.
        new OnViewSizeChangedListener(this) {

            @Override
            protected void viewSizeChanged(int newWidth, int newHeight) {
                boolean isNowPortraitOrientation = MainViewPagesContainer.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                boolean orientationChanged = isNowPortraitOrientation != MainViewPagesContainer.this.portraitOrientation;
                MainViewPagesContainer.this.portraitOrientation = isNowPortraitOrientation;
                // The width must strictly exceed the threshold. For example, with a minimum sub
                // pane width of 300 and tabs of 100, the threshold is 700: a width of 700 stays
                // single pane and 701 switches to two panes.
                MainViewPagesContainer.this.multiPaneMode = (newWidth > MainViewPagesContainer.this.multiPaneWidthThreshold);

                // Margins are updated before separators because the separator pass reads the pane
                // widths that this pass lays out.
                MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
                MainViewPagesContainer.this.updateSeparatorVisibility(true);

                if (orientationChanged) {
                    // The recorded value is 0 for portrait and 1 for any other orientation.
                    OLLController.recordNewAppEvent(MainViewPagesContainer.this.getContext(), OLLAAppAction.SCREEN_ROTATION, (isNowPortraitOrientation ? 0 : 1));

                    if (MainViewPagesContainer.this.onOrientationChangeRunnable != null) {
                        MainViewPagesContainer.this.onOrientationChangeRunnable.run();
                    }
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These views come from the inflated layout, so none of them exist before this callback;
        // methods that touch them must not run earlier.
        this.mainContent = (FrameLayout) this.findViewById(R.id.main_view_main_content);
        this.mainContentEmptyHintTextView = this.findViewById(R.id.main_view_main_empty_hint_textview);
        LayoutParams mainContentEmptyHintTextViewLayoutParams = (LayoutParams) this.mainContentEmptyHintTextView.getLayoutParams();
        // The view has not been measured yet, so getMeasuredWidth() is 0 and getSubPaneWidth()
        // falls back to minSubPaneWidth. The hint therefore starts at minSubPaneWidth + tabsMargin
        // from the left.
        mainContentEmptyHintTextViewLayoutParams.leftMargin = this.getSubPaneWidth() + this.tabsMargin;
        this.mainContentSeparatorViewLeft = this.findViewById(R.id.main_view_main_content_separator_view_left);
        this.mainContentSeparatorViewRight = this.findViewById(R.id.main_view_main_content_separator_view_right);
    }

    /**
     * Creates the 'in animation' for the page that will be at the top of the list.
     * @param page page that will be at the top of the list.
     * @param screenWidth screen width to compute the animation parameters.
     * @param screenHeight screen height to compute the animation parameters.
     * @return the in animation.
     */
    private Animation createInAnimationForTopPage(AbstractPage page, int screenWidth, int screenHeight) {
        // Codes 0 and 1 slide in horizontally from the right and left edges, 2 and 3 slide in
        // vertically from the bottom and top, and 4 fades in. Any other code means no animation,
        // and the caller then finishes the opening at once.
        Animation result = null;
        switch (page.getInAnimation()) {
            case 0:
                result = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0.0f);
                break;
            case 1:
                result = new TranslateAnimation(-screenWidth, 0.0f, 0.0f, 0.0f);
                break;
            case 2:
                result = new TranslateAnimation(0.0f, 0.0f, screenHeight, 0.0f);
                break;
            case 3:
                result = new TranslateAnimation(0.0f, 0.0f, -screenHeight, 0.0f);
                break;
            case 4:
                result = new AlphaAnimation(0.0f, 1.0f);
                break;
            default:
                return null;
        }
        result.setDuration(300);
        // The page is held at its end position until the end runnable clears the animation.
        result.setFillAfter(true);
        return result;
    }

    /**
     * Creates the out animation for the page that will be at the top of the list.
     * @param page page that will be at the top of the list.
     * @param screenWidth screen width to compute the animation parameters.
     * @param screenHeight screen height to compute the animation parameters.
     * @param animate boolean indicating if the animation should be enabled.
     * @return the out animation.
     */
    private Animation createOutAnimationForTopPage(AbstractPage page, int screenWidth, int screenHeight, boolean animate) {
        // When animate is false, or the code is unknown, this returns null and the caller finishes
        // the closing synchronously.
        Animation result = null;
        if (animate) {
            switch (page.getOutAnimation()) {
                case 0:
                    // These directions mirror the in animation. Code 0 leaves toward the left, and
                    // code 1 leaves toward the right.
                    result = new TranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f);
                    break;
                case 1:
                    result = new TranslateAnimation(0.0f, screenWidth, 0.0f, 0.0f);
                    break;
                case 2:
                    result = new TranslateAnimation(0.0f, 0.0f, 0.0f, -screenHeight);
                    break;
                case 3:
                    result = new TranslateAnimation(0.0f, 0.0f, 0.0f, screenHeight);
                    break;
                case 4:
                    result = new AlphaAnimation(1.0f, 0.0f);
                    break;
                default:
                    return null;
            }
            result.setDuration(300);
            result.setFillAfter(true);
        }
        return result;
    }

    /**
     * Creates an in animation for a page that is on the bottom of the list.
     * This is used to animate a page when a subpage is opening
     * @param page page that will be at the top of the list.
     * @param screenWidth screen width to compute the animation parameters.
     * @return the in animation.
     */
    private Animation createInAnimationForLowerPage(AbstractPage page, int screenWidth) {
        // The page passed in is the page being opened, not the lower page that is animated. The
        // lower page moves out the opposite way of the incoming page's slide. Only horizontal
        // codes 0 and 1 move it.
        Animation result = null;
        switch (page.getInAnimation()) {
            case 0:
                result = new TranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f);
                break;
            case 1:
                result = new TranslateAnimation(0.0f, screenWidth, 0.0f, 0.0f);
                break;
            default:
                return null;
        }
        result.setDuration(300);
        // No fill is kept, so the lower page snaps back to its layout position once the new page
        // covers it.
        result.setFillAfter(false);
        return result;
    }

    /**
     * Creates an out animation for a page that is on the bottom of the list.
     * This is used to animate a page when a subpage is closing
     * @param page page that will be at the top of the list.
     * @param screenWidth screen width to compute the animation parameters.
     * @param animate boolean indicating if the animation should be enabled.
     * @return the out animation.
     */
    private Animation createOutAnimationForLowerPage(AbstractPage page, int screenWidth, boolean animate) {
        // The code comes from the page being closed. The revealed page slides back in from the
        // side it left toward when that page opened.
        Animation result = null;
        if (animate) {
            switch (page.getOutAnimation()) {
                case 0:
                    result = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0.0f);
                    break;
                case 1:
                    result = new TranslateAnimation(-screenWidth, 0.0f, 0.0f, 0.0f);
                    break;
                default:
                    return null;
            }
            result.setDuration(300);
            result.setFillAfter(false);
        }
        return result;
    }

    private void firePageOpened(AbstractPage page) {
        if (this.pageChangeListener != null) {
            // Root pages report their class so the listener can tell which root is active. Other
            // pages only report that something opened.
            if (page instanceof AbstractRootPage) {
                this.pageChangeListener.rootPageOpened(((AbstractRootPage) page).getClass());
            }
            else {
                this.pageChangeListener.pageOpened();
            }
        }
    }

    private void firePageClosed(AbstractPage page) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.pageClosed(page);
        }
    }

    /**
     * The class must match exactly, so subclasses do not match. The search goes from the top page
     * down, so the topmost instance wins.
     */
    public <T extends AbstractPage> T getPageWithClass(Class<T> classObj) {
        if (classObj != null) {
            for (AbstractPage curPage : this.subpagesList) {
                if (classObj.equals(curPage.getClass())) {
                    return (T) curPage;
                }
            }
        }
        return null;
    }

    /**
     * The root page is always the last element of the list, which is the bottom of the stack.
     */
    public AbstractRootPage getCurrentRootPage() {
        if (this.subpagesList.isEmpty()) {
            return null;
        }
        AbstractPage lastPage = this.subpagesList.get(this.subpagesList.size() - 1);
        return (lastPage instanceof AbstractRootPage) ? (AbstractRootPage) lastPage : null;
    }

    /**
     * This returns the live list, ordered from top (index 0) to root (last). Callers that change
     * it bypass the view updates.
     */
    public List<AbstractPage> getPagesList() {
        return this.subpagesList;
    }

    /**
     * This method is used when a new subpage is opened
     * We potentially want to close others existing subpages.
     */
    private void attemptCloseAllSubPagesIfNecessary(AbstractPage newPage) {
        // The loop iterates over a copy because each page's close call removes it from
        // subpagesList while the loop runs.
        if (newPage instanceof AbstractRootPage) {

            //A root page is being opened, close all pages
            for (AbstractPage curPage : new ArrayList<>(this.subpagesList)) {

                //Except for the emergency notification page, we don't close it if it's open
                if (!(curPage instanceof EmergencyNotificationSubPage)) {
                    curPage.closeSubPageWithoutAnimation();
                }

            }
        }
    }

    /**
     * A null page is ignored. Otherwise the page is pushed at index 0, and its view is added last
     * in mainContent, so it is drawn above the existing pages.
     */
    public void openPage(AbstractPage page) {
        if (page == null) {
            //Nothing to open
            return;
        }

        //Attempt to find an existing page with the same ID
        String pageUniqueID = page.getPageUniqueID();
        // At most one page with the same unique ID is replaced. It is removed without animation
        // before the new one is pushed, so the stack never holds two pages with that ID.
        for (AbstractPage curPage : this.subpagesList) {
            if (pageUniqueID.equals(curPage.getPageUniqueID())) {
                //We found an existing page with the same ID, close it with no animation
                this.closeSubPageWithoutAnimation(curPage);
                break;
            }
        }

        //Attempt to close all existing pages if necessary
        //This will not close any page if the new page is not a root page
        this.attemptCloseAllSubPagesIfNecessary(page);

        //Get the current top page
        AbstractPage oldTopPage = this.getTopPage();

        //Update the visibility of the pages that are already on the list
        this.updateAllPagesVisibility();

        //Add the page to the list
        this.subpagesList.add(0, page);

        // These values are read before the animation starts. Before the first layout they are 0,
        // and the slides then have no distance.
        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        final View subPageView = page.getView();

        this.mainContent.addView(subPageView, params);

        // Margins are laid out once right away, so the entering animation starts from the final
        // position. They are laid out again when the animation ends.
        this.updateAllPagesMarginWithOrientation();

        Runnable animationEndRunnable = new Runnable() {
            @Override
            public void run() {
                MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
                MainViewPagesContainer.this.updateSeparatorVisibility(true);
                subPageView.clearAnimation();

                // The page callbacks fire only after the in animation ends, or at once when there
                // is no animation, so pages see themselves as displayed only after they have
                // settled.
                page.viewAdded();

                page.applySoftInputMode();
                page.viewDisplayed();
                MainViewPagesContainer.this.firePageOpened(page);
            }
        };

        Animation inAnimation = this.createInAnimationForTopPage(page, screenWidth, screenHeight);

        if (inAnimation == null) {
            animationEndRunnable.run();
        }
        else {

            inAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationEndRunnable.run();
                }
            });

            subPageView.startAnimation(inAnimation);
        }

        if (oldTopPage != null) {
            Animation inAnimationForLowerPage = this.createInAnimationForLowerPage(page, screenWidth);
            if (inAnimationForLowerPage != null) {
                oldTopPage.getView().startAnimation(inAnimationForLowerPage);
            }
        }
    }

    /**
     * When bePublic is true, visible separators are also raised above the page views. The close
     * path passes false.
     */
    private void updateSeparatorVisibility(boolean bePublic) {
        AbstractPage topPage = this.getTopPage();
        if (topPage != null) {
            //We want the last pages of the list to be the most visible

            boolean tabsVisible = true;

            boolean caughtAlwaysAlwaysOn = false;
            boolean caughtAlwaysOnSubPageOpen = false;

            // The walk goes from the root up to the top page, so later (upper) pages override the
            // pane state set by the pages beneath them.
            for (int listIndex = this.subpagesList.size() - 1; listIndex >= 0; listIndex--) {
                AbstractPage curPage = this.subpagesList.get(listIndex);

                // The emergency notification page is forced visible and raised to the front on
                // every pass, whatever its position in the stack.
                if (curPage instanceof EmergencyNotificationSubPage) {
                    curPage.getView().setVisibility(VISIBLE);
                    curPage.getView().bringToFront();
                }

                if (tabsVisible) {
                    // A page that overrides multi-pane hides the tabs regardless of any pane
                    // state. A plain full screen page hides them only when no pane is open below
                    // it.
                    if (curPage.isFullScreenAndOverridesMultiPane()) {
                        tabsVisible = false;
                    }
                    else if (!caughtAlwaysAlwaysOn && !caughtAlwaysOnSubPageOpen) {

                        //A full screen page outside of any multi pane layout hides the tabs
                        if (curPage.isFullScreen()) {
                            tabsVisible = false;
                        }
                    }
                }

                if (this.multiPaneMode) {

                    // The ALWAYS and ON_SUBPAGE_OPEN flags exclude each other: catching one clears
                    // the other. A full screen page with pane mode NONE ends the pane built so
                    // far. This logic must stay identical to the loop in
                    // updateAllPagesMarginWithOrientation.
                    if (!caughtAlwaysAlwaysOn) {
                        if (curPage.getMultiPaneMode() == MultiPaneMode.ALWAYS) {//We caught one page that is ALWAYS_ON !!!
                            caughtAlwaysAlwaysOn = true;

                            //Override any ON_SUB_PAGE_OPEN we potentially caught
                            caughtAlwaysOnSubPageOpen = false;
                        }

                    }
                    else {
                        if (curPage.isFullScreenAndOverridesMultiPane() && curPage.getMultiPaneMode() == MultiPaneMode.NONE) {

                            //We built a list of pages, that is ALWAYS_ON, and this pace overrides the visible mode, and does not exist in multi pane mode
                            //No need to continue
                            caughtAlwaysAlwaysOn = false;
                        }
                    }

                    if (!caughtAlwaysOnSubPageOpen) {
                        if (curPage.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {//We caught one page that is on sub page open
                            caughtAlwaysOnSubPageOpen = true;
                            caughtAlwaysAlwaysOn = false;//Override any ALWAYS_ON we potentially caught
                        }

                    }
                    else {
                        if (curPage.isFullScreenAndOverridesMultiPane() && curPage.getMultiPaneMode() == MultiPaneMode.NONE) {

                            //We built a two pane, that is ON_SUBPAGE_OPEN, and this pace overrides the visible mode, and does not exist in multi pane mode
                            //No need to continue
                            caughtAlwaysOnSubPageOpen = false;
                        }
                    }
                }

            }

            LayoutParams separatorLeftParams = (LayoutParams) this.mainContentSeparatorViewLeft.getLayoutParams();
            LayoutParams separatorRightParams = (LayoutParams) this.mainContentSeparatorViewRight.getLayoutParams();

            // Margins are reset before they are added, because the same LayoutParams objects are
            // reused on every pass.
            separatorLeftParams.rightMargin = 0;
            separatorLeftParams.bottomMargin = 0;
            separatorRightParams.rightMargin = 0;
            separatorRightParams.bottomMargin = 0;

            if (tabsVisible) {
                separatorLeftParams.bottomMargin += this.tabsMargin;
                separatorRightParams.bottomMargin += this.tabsMargin;
            }

            // When the top page itself is in ON_SUBPAGE_OPEN mode, it fills the area alone and
            // both separators are hidden.
            if (topPage.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {
                this.mainContentSeparatorViewLeft.setVisibility(INVISIBLE);
                this.mainContentSeparatorViewRight.setVisibility(INVISIBLE);
            }
            else if (caughtAlwaysAlwaysOn) {
                // The left separator sits at the edge of the left pane. For example, with a
                // measured width of 1300 and a sub pane of 400, the right margin is 900.
                separatorLeftParams.rightMargin += this.getMeasuredWidth() - this.getSubPaneWidth();
                this.mainContentSeparatorViewLeft.setVisibility(VISIBLE);
                this.mainContentSeparatorViewRight.setVisibility(INVISIBLE);
            }
            else if (caughtAlwaysOnSubPageOpen) {
                separatorRightParams.rightMargin = this.getSubPaneWidth();
                this.mainContentSeparatorViewRight.setVisibility(VISIBLE);
                this.mainContentSeparatorViewLeft.setVisibility(INVISIBLE);
            }
            else {
                this.mainContentSeparatorViewLeft.setVisibility(INVISIBLE);
                this.mainContentSeparatorViewRight.setVisibility(INVISIBLE);
            }

            this.mainContentSeparatorViewLeft.setLayoutParams(separatorLeftParams);
            this.mainContentSeparatorViewRight.setLayoutParams(separatorRightParams);

            if (bePublic) {
                if (this.mainContentSeparatorViewLeft.getVisibility() == VISIBLE) {
                    this.mainContentSeparatorViewLeft.bringToFront();
                }

                if (this.mainContentSeparatorViewRight.getVisibility() == VISIBLE) {
                    this.mainContentSeparatorViewRight.bringToFront();
                }
            }
        }
    }

    /**
     * Update all the pages positions on the screen
     */
    private void updateAllPagesMarginWithOrientation() {
        // The walk goes from root to top. Each page's margins are decided by the pane flags
        // gathered from the pages below it, before its own mode updates the flags.
        boolean tabsVisible = true;

        boolean caughtAlwaysAlwaysOn = false;
        boolean caughtAlwaysOnSubPageOpen = false;

        for (int listIndex = this.subpagesList.size() - 1; listIndex >= 0; listIndex--) {
            AbstractPage curPage = this.subpagesList.get(listIndex);

            if (tabsVisible) {
                if (curPage.isFullScreenAndOverridesMultiPane()) {
                    tabsVisible = false;
                }
                else if (!caughtAlwaysAlwaysOn && !caughtAlwaysOnSubPageOpen) {
                    if (curPage.isFullScreen()) {
                        //A full screen page hides the tabs
                        tabsVisible = false;
                    }
                }
            }

            View curPageView = curPage.getView();
            LayoutParams curPageParams = (LayoutParams) curPageView.getLayoutParams();

            //Reset the positions
            curPageParams.leftMargin = 0;
            if (tabsVisible) {
                curPageParams.bottomMargin = this.tabsMargin;
            }
            else {
                curPageParams.bottomMargin = 0;
            }

            // Pages above an ALWAYS page are shifted right by the sub pane width. Pages that
            // override multi-pane keep a left margin of 0 and cover the pane.
            if (caughtAlwaysAlwaysOn && !(curPage.isFullScreenAndOverridesMultiPane())) {
                //If this page is not override visible, then we are on the main page

                curPageParams.leftMargin += this.getSubPaneWidth();
            }

            //Do not add the left margin if we hit one page that is full screen
            if (caughtAlwaysOnSubPageOpen && !(curPage.isFullScreenAndOverridesMultiPane())) {
                //If this page is not override visible, then we are on the main page

                int oldLeftMargin = curPageParams.leftMargin;
                // Pages above an ON_SUBPAGE_OPEN page start after that page's area. For example,
                // with a measured width of 1300, tabs of 100 and a sub pane of 400, the margin is
                // 800 plus any earlier margin.
                curPageParams.leftMargin = this.getMeasuredWidth() - ((tabsVisible) ? this.tabsMargin : 0) - this.getSubPaneWidth() + oldLeftMargin;
            }

            if (!this.multiPaneMode) {
                //Always use full width if we don't support multi pane
                curPageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else if (curPage.getMultiPaneMode() == MultiPaneMode.ALWAYS) {
                //If we support multi pane, always set the width to be the minimum sub pane size
                curPageParams.width = this.getSubPaneWidth();
                curPage.getView().setVisibility(View.VISIBLE);
            }
            else if (curPage.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {
                //Animate the width of subpages if necessary (from match_parent to your original_width or reverse)

                int newWidth = ViewGroup.LayoutParams.MATCH_PARENT;

                // A page below index 0 has an upper neighbour at listIndex - 1. It narrows only
                // when that neighbour is a pane page and not a full screen override. The top page
                // always takes the full width.
                if ((listIndex - 1) < 0 || this.subpagesList.get(listIndex - 1).isFullScreenAndOverridesMultiPane()) {
                    //We are at the top (because there exist no page below us)
                    //or every subpage below is not multi pane
                    newWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                else {
                    //If we support multi pane, always set the width to be the minimum sub pane size
                    newWidth = this.getMeasuredWidth() - ((tabsVisible) ? this.tabsMargin : 0) - this.getSubPaneWidth();
                    curPage.getView().setVisibility(View.VISIBLE);
                }

                // The scale animation runs only when the width actually changes, so repeated
                // passes do not restart it.
                if (curPageParams.width != newWidth) {
                    float oldWidth = curPage.getView().getMeasuredWidth();
                    curPageParams.width = newWidth;
                    float newWidthReference = newWidth;
                    // MATCH_PARENT is a negative constant, so a real pixel width is used in its
                    // place as the scale reference.
                    if (newWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                        if (listIndex > 0) {
                            newWidthReference = this.getMeasuredWidth() - ((tabsVisible) ? this.tabsMargin : 0) - this.getSubPaneWidth();
                        }
                        else {
                            newWidthReference = this.getMeasuredWidth() - ((tabsVisible) ? this.tabsMargin : 0);
                        }
                    }

                    // The view starts at its old visual width and grows or shrinks to its new one.
                    // For example, an old width of 400 and a new reference of 800 give a start
                    // scale of 0.5, pivoting on the left edge.
                    float scaleX = oldWidth / newWidthReference;

                    ScaleAnimation scaleAnimation = new ScaleAnimation(scaleX, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    scaleAnimation.setDuration(300);
                    curPage.getView().startAnimation(scaleAnimation);
                }
            }
            else {
                //Use the match parent if we don't want a sub pane
                curPageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            curPageView.setLayoutParams(curPageParams);

            // The flags are updated after this page is laid out, so they affect only the pages
            // above it.
            if (this.multiPaneMode) {

                if (!caughtAlwaysAlwaysOn) {
                    if (curPage.getMultiPaneMode() == MultiPaneMode.ALWAYS) {//We caught one page that is ALWAYS_ON !!!
                        caughtAlwaysAlwaysOn = true;
                        caughtAlwaysOnSubPageOpen = false;//Override any ON_SUB_PAGE_OPEN we potentially caught
                    }
                }
                else {
                    if (curPage.isFullScreenAndOverridesMultiPane() && curPage.getMultiPaneMode() == MultiPaneMode.NONE) {//We built a list of pages, that is ALWAYS_ON, and this pace overrides the visible mode, and does not exist in multi pane mode
                        caughtAlwaysAlwaysOn = false;//No need to continue
                    }
                }

                if (!caughtAlwaysOnSubPageOpen) {
                    if (curPage.getMultiPaneMode() == MultiPaneMode.ON_SUBPAGE_OPEN) {//We caught one page that is on sub page open
                        caughtAlwaysOnSubPageOpen = true;
                        caughtAlwaysAlwaysOn = false;//Override any ALWAYS_ON we potentially caught
                    }
                }
                else {
                    if (curPage.isFullScreenAndOverridesMultiPane() && curPage.getMultiPaneMode() == MultiPaneMode.NONE) {//We built a two pane, that is ON_SUBPAGE_OPEN, and this pace overrides the visible mode, and does not exist in multi pane mode
                        caughtAlwaysOnSubPageOpen = false;//No need to continue
                    }
                }
            }
        }
    }

    /**
     * This walk goes from the top down. A full screen override that is not transparent hides
     * everything below it. A plain full screen page still lets pane pages below it show in
     * multi-pane mode.
     */
    private void updateAllPagesVisibility() {
        boolean overrideVisibleModeFound = false;
        boolean caughtFullScreenPage = false;

        if (this.multiPaneMode) {
            // The empty hint shows in multi-pane mode only, and it stays behind any page that
            // covers it.
            this.mainContentEmptyHintTextView.setVisibility(View.VISIBLE);
        }
        else {
            this.mainContentEmptyHintTextView.setVisibility(View.INVISIBLE);
        }

        for (AbstractPage curPage : this.subpagesList) {

            if (overrideVisibleModeFound) {
                //If we found a page with override visible, we never show any of the pages below
                curPage.getView().setVisibility(View.INVISIBLE);
            }
            else {

                if (!caughtFullScreenPage) {
                    curPage.getView().setVisibility(View.VISIBLE);
                }
                else {
                    if (this.multiPaneMode && curPage.getMultiPaneMode() != MultiPaneMode.NONE) {
                        //We can view it on the side panel
                        curPage.getView().setVisibility(View.VISIBLE);
                    }
                    else {
                        //The page is hidden by a full screen page above it
                        curPage.getView().setVisibility(View.INVISIBLE);
                    }
                }

                if (curPage.isFullScreenAndOverridesMultiPane() && !curPage.isTransparent()) {
                    overrideVisibleModeFound = true;
                }

                if (curPage.isFullScreen() && !curPage.isTransparent()) {
                    caughtFullScreenPage = true;
                }
            }

        }
    }

    /**
     * Closes the top subpage with an animation.
     */
    public boolean closeTopPage() {
        // Returns false when there is no page or the top page refuses back-button closing. The
        // list is left unchanged in that case.
        AbstractPage topPage = this.getTopPage();
        if (topPage != null && topPage.canBeClosedWithBackButton()) {
            topPage.closeSubPage();
            return true;
        }
        return false;
    }

    /**
     * Kills all the subpages
     */
    public void kill() {
        // Pages are killed but stay in the list and in the view hierarchy.
        for (AbstractPage curPage : this.subpagesList) {
            curPage.kill();
        }
    }

    /**
     * Closes a single subpage with an animation.
     */
    public void closeSubPage(AbstractPage pageToClose) {
        // Closing is animated. A page that is not in the list is ignored.
        if (this.subpagesList.isEmpty()) {
            return;
        }
        List<AbstractPage> pagesToSetInvisible = new ArrayList<>();

        int indexOfElementToClose = this.subpagesList.indexOf(pageToClose);

        if (indexOfElementToClose != -1) {
            this.subpagesList.remove(indexOfElementToClose);

            // Closing a pane page also closes every page above it (lower index). The pages above
            // are closed first, from nearest to top, and the given page last.
            if (pageToClose.getMultiPaneMode() != MultiPaneMode.NONE) {
                //We removed a page that was on the pane
                //Close all pages on the right (index smaller)
                for (int i = indexOfElementToClose - 1; i >= 0; i--) {
                    pagesToSetInvisible.add(this.subpagesList.remove(i));
                }
            }

            for (AbstractPage curPage : pagesToSetInvisible) {
                this.performCloseRemovedSubPage(curPage, true);
            }
            this.performCloseRemovedSubPage(pageToClose, true);
        }
    }

    /**
     * Close a single subpage without animation.
     */
    public void closeSubPageWithoutAnimation(AbstractPage pageToClose) {
        // The page is removed from the list first, because performCloseRemovedSubPage requires
        // that it is already gone.
        this.subpagesList.remove(pageToClose);
        this.performCloseRemovedSubPage(pageToClose, false);
    }

    /**
     * Removes the page from the view and displays the new top page. Perform that on a page that was already removed from the
     * sub pages list.
     *
     * @param pageToClose page to close.
     */
    private void performCloseRemovedSubPage(final AbstractPage pageToClose, final boolean animate) {
        //Get the current top page
        final AbstractPage newTopPage = this.getTopPage();
        //This will call the callback for the page
        pageToClose.viewRemoved();

        // Visibility and margins are recomputed while the closing view is still attached, so the
        // pages beneath are laid out before the close animation ends.
        this.updateAllPagesVisibility();
        this.updateAllPagesMarginWithOrientation();
        this.updateSeparatorVisibility(false);

        int screenWidth = this.getWidth();
        int screeHeight = this.getHeight();

        final Runnable onTopPageAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                //Post to execute at the end of the queue
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainViewPagesContainer.this.updateAllPagesMarginWithOrientation();
                        MainViewPagesContainer.this.updateSeparatorVisibility(false);

                        pageToClose.getView().clearAnimation();

                        //Finally remove the top page view
                        MainViewPagesContainer.this.mainContent.removeView(pageToClose.getView());
                    }
                });

                //This will call the view removed animation over-ridable method
                pageToClose.viewAnimationRemovalOver();

                //We are finally over with this page, kill it.
                pageToClose.kill();
            }
        };

        Animation animation = this.createOutAnimationForTopPage(pageToClose, screenWidth, screeHeight, animate);

        if (animation != null) {
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onTopPageAnimationEndRunnable.run();
                }
            });

            pageToClose.getView().startAnimation(animation);
        }
        else {
            // Without an animation, the end runnable runs synchronously, but view removal is still
            // deferred through the posted handler.
            onTopPageAnimationEndRunnable.run();
        }

        if (newTopPage != null) {
            // The revealed page is forced visible, even if the visibility pass above hid it.
            newTopPage.getView().setVisibility(View.VISIBLE);

            newTopPage.viewDisplayed();

            Animation animationForLowerPage = this.createOutAnimationForLowerPage(pageToClose, screenWidth, animate);
            if (animationForLowerPage != null) {
                newTopPage.getView().startAnimation(animationForLowerPage);
            }
            newTopPage.applySoftInputMode();
        }
        // The closed listener fires right away, before any close animation has finished.
        this.firePageClosed(pageToClose);
    }

    /**
     * Closes all the sub pages currently opened with the same animation transition
     */
    public void closeAllSubPagesWithOneAnimation() {

        // With fewer than two pages nothing is closed. The root (last) page always survives, and
        // with exactly two pages only the top one closes.
        if (this.subpagesList.size() >= 2) {

            //Close the middle fragments and set them gone
            ArrayList<AbstractPage> pagesToRemove = new ArrayList<>();
            // Only pages strictly between the top page and the root are collected. They are
            // gathered first because each close call changes the list.
            for (int i = 1; i < this.subpagesList.size() - 1; i++) {
                pagesToRemove.add(this.subpagesList.get(i));
            }

            for (AbstractPage curPage : pagesToRemove) {
                curPage.closeSubPageWithoutAnimation();
            }

            //Close the top fragment with animation
            this.closeTopPage();
        }
    }

    /**
     * Returns a boolean saying if the back button should be intercepted. Interception consists of NOT performing the default action
     * or back button and returning true.
     *
     * @return true if intercepted, else false if the caller should perform the default action for the back button.
     */
    public boolean interceptBackButtonAction() {
        AbstractPage topPage = this.getTopPage();
        if (topPage != null) {
            // The decision is left to the top page alone. With no pages, the caller performs the
            // default back action.
            return topPage.interceptBackButtonAction();
        }
        return false;
    }

    /**
     * @return the top page
     */
    @Nullable
    public AbstractPage getTopPage() {
        // Index 0 is the top of the stack.
        return this.subpagesList.isEmpty() ? null : this.subpagesList.get(0);
    }

    /**
     * @return the second top page
     */
    public AbstractPage getSecondTopPage() {
        return this.subpagesList.size() < 2 ? null : this.subpagesList.get(1);
    }

    /**
     * @return the width of the subpane
     */
    private int getSubPaneWidth() {
        // The sub pane takes a third of the space left beside the tabs, but never less than the
        // minimum. For example, a width of 1300 and tabs of 100 give 400. With a minimum of 450,
        // the result is 450.
        return Math.max((this.getMeasuredWidth() - this.tabsMargin) / 3, this.minSubPaneWidth);
    }

    /**
     * @return the minimum subpane width
     */
    public int getMinSubPaneWidth() {
        return this.minSubPaneWidth;
    }

    /**
     * Set the minimum width of the sub pane
     *
     * @param minSubPaneWidth minimum width
     */
    public void setMinSubPaneWidth(int minSubPaneWidth) {
        this.minSubPaneWidth = minSubPaneWidth;
        // Two minimum panes plus the tabs must fit before multi-pane mode turns on. For example, a
        // minimum of 300 and tabs of 100 give 700.
        this.multiPaneWidthThreshold = this.minSubPaneWidth * 2 + this.tabsMargin;
    }

    /**
     * @return the list of pages that are visible
     */
    public List<AbstractPage> getTopVisiblePages() {
        List<AbstractPage> results = new ArrayList<>();

        // The walk goes from the top and stops at the first page that is not visible, so visible
        // pages further down are not included.
        for (AbstractPage curPage : this.subpagesList) {
            if (curPage.getView().getVisibility() != View.VISIBLE) {
                break;
            }
            results.add(curPage);
        }

        return results;
    }

    /**
     * @param pageChangeListener the listener that will be notified when a page changes
     */
    public void setPageChangeListener(MainViewPagesContainerPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Sets a runnable to run when the orientation changes
     *
     * @param onOrientationChangeRunnable runnable to call
     */
    public void setOnOrientationChangeRunnable(Runnable onOrientationChangeRunnable) {
        this.onOrientationChangeRunnable = onOrientationChangeRunnable;
    }

    /**
     * Replaces the current root page with the provided page with no animation, the replaced page will be killed.
     *
     * @param newRootPage new root page.
     */
    public void silentlyReplaceRootPageWith(AbstractPage newRootPage) {
        // A null page is ignored. The old root page is removed only when the bottom page is
        // actually a root page.
        if (newRootPage == null) {
            return;
        }

        AbstractRootPage currentRootPage = this.getCurrentRootPage();
        if (currentRootPage != null) {
            this.mainContent.removeView(currentRootPage.getView());
            currentRootPage.kill();
            // The last element is the root page just found by getCurrentRootPage.
            this.subpagesList.remove(this.subpagesList.size() - 1);
        }

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        final View subPageView = newRootPage.getView();

        // The view goes under all other pages, matching its position at the end of the list. No
        // animation runs, and the margins are left unchanged.
        this.mainContent.addView(subPageView, 0, params);//Add it at the bottom of the main content
        this.subpagesList.add(this.subpagesList.size(), newRootPage);

        this.firePageOpened(newRootPage);
    }

    /**
     * Interface that interested parties can implement to be notified whenever a page is opened or closed
     */
    public interface MainViewPagesContainerPageChangeListener {

        /**
         * Called when a new non root (sub) page was opened
         */
        void pageOpened();

        /**
         * Called when a new root page was opened.
         *
         * @param pageClass the page that was opened
         */
        void rootPageOpened(Class<? extends AbstractRootPage> pageClass);

        /**
         * called every time a page is closed
         *
         * @param page the page that was just closed
         */
        void pageClosed(AbstractPage page);
    }

}
