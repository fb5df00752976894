package com.dravizo.androidutils.view.uicomponents.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.uicomponents.OLLAScrollView;
import com.dravizo.androidutils.view.uicomponents.OLLListOnScrollDiffListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OLLViewPagerWrapper extends FrameLayout {
	
	
	//the pager wrapper styles
	private static final int PAGER_WRAPPER_STYLE_NO_TABS						= 0; //just a view pager
	
	private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS 				= 1; //standard top text tabs

	private static final int PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_GRADIENT		= 2; //bottom circle tabs with background gradient
	private static final int PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_PLAIN		= 6; //bottom circle tabs
	
	private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER = 3; //standard top text tabs with a header view above that slides behind the tabs
	
	private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_FULL_WIDTH 				= 4; 
	private static final int PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER_FULL_WIDTH = 5; 
	
	
	//the pager view
	private OLLViewPager viewPager;

	//the title strip (either OLLSlidingTabLayout or OLLCircleSlidingTabLayout depending on the style)
	private SlidingTabLayout stl;
	
	//the adapter for the view pager
	private MainPagerAdapter pagerAdapter;
	
	
	private final List<String> titlesList = new ArrayList<String>();
	
	
	private FrameLayout headerView;
	
	private final Map<Integer, Runnable> onPageChangeRunnablesMap = new HashMap<Integer, Runnable>();
	
	
	private @Nullable ViewPager.OnPageChangeListener onPageChangeListener = null;
	
	
	//***************************************************
	//sliding header view related fields
	
	//the container of the tabs layout
	//this view contains the actual tabs layout and is the topmost view visible in the FrameLayout
	private View tabsLayoutContainer = null;
	
	//the page views contain an invisible margin view with the size of the header view at their top,
	//so that, at first, the header view is visible above the page content
	//this list references these margin views to update their heights
	private final List<View> headerViews = new ArrayList<View>();

	private OLLViewPagerWrapperScrollNotifier onScrollNotifier;
	
	//false when the header margins have to be updated again (eg. after a tab was added),
	//the update is then done on the next onDraw, once the views are measured
	private boolean headerRelatedUpdatesDone = false;
	
	
	//***************************************************
	
	
	/**
	 * Constructor.
	 * @param context the current context
	 */
	public OLLViewPagerWrapper(Context context) {

		super(context);
		this.initUI(context, null);
	}
	
	/**
	 * Constructor.
	 * @param context the current context
	 * @param attrs the attributes
	 */
	public OLLViewPagerWrapper(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		this.initUI(context, attrs);
	}

	
	/**
	 * Initializes the UI.
	 * @param context the current context
	 * @param attrs the xml attributes
	 */
	private void initUI(Context context, AttributeSet attrs) {
		
		
		//onDraw is overridden, so drawing must be enabled
		this.setWillNotDraw(false);
		
		
		//get the styled attributes
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OLLViewPagerWrapper, 0, 0);
		
		//fields from styled attributes
		int wrapperStyle;
		int selectorSelectedColor;
		int selectorUnselectedColor;
		
		int headerMarginLeft;
		int headerMarginRight;
		
		try {
			
			wrapperStyle = a.getInteger(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperStyle, PAGER_WRAPPER_STYLE_NO_TABS);
			
			selectorSelectedColor = a.getColor(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperSelectorSelectedColor, AppBranding.getBrandingColorForUIControl(context));
			selectorUnselectedColor = a.getColor(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperSelectorUnselectedColor, Color.GRAY);
			
			headerMarginLeft = (int) a.getDimension(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperHeaderMarginLeft, 0);
			headerMarginRight = (int) a.getDimension(R.styleable.OLLViewPagerWrapper_ollViewPagerWrapperHeaderMarginRight, 0);
			
		} finally {
			a.recycle(); //needs to always be recycled
		}
		
		
		//adding the subviews
		switch (wrapperStyle) {
			// An unknown style value falls back to a plain pager. This case still looks up and
			// casts the tab layout view, so that layout must contain one.
			default:
			case PAGER_WRAPPER_STYLE_NO_TABS:
				
				//inflate the page
				AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_view_pager_no_tabs, this, true);
				
				
				//get the sub views
				this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
				this.viewPager.setId(AndroidUtils.generateViewId());
				
				//adapter
				this.pagerAdapter = this.createAdapter();
				this.viewPager.setAdapter(this.pagerAdapter);
				
				this.stl = (OLLSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
				
				
				this.headerView = null;
				
				break;
				
			case PAGER_WRAPPER_STYLE_TOP_TEXT_TABS:
			case PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_FULL_WIDTH: {
				
				int layoutId = 0;
				if (wrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS) {
					layoutId = R.layout.component_view_pager_top_tabs;
				} else {
					layoutId = R.layout.component_view_pager_top_tabs_full_width;
				}
				
				//inflate the page
				AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(layoutId, this, true);
				
				
				//get the sub views
				this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
				this.viewPager.setId(AndroidUtils.generateViewId());
				
				//adapter
				this.pagerAdapter = this.createAdapter();
				this.viewPager.setAdapter(this.pagerAdapter);
				
				
				this.stl = (OLLSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
				this.stl.setViewPager(this.viewPager);
				
				
				this.headerView = null;
				
				break;
			}
			case PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_GRADIENT: {
				//don't support OLLSlidingTabLayout
				
				//inflate the page
				AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_view_pager_bottom_circle_tabs_gradient, this, true);

				//get the sub views
				this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
				this.viewPager.setId(AndroidUtils.generateViewId());
				
				//adapter
				this.pagerAdapter = this.createAdapter();
				this.viewPager.setAdapter(this.pagerAdapter);
				
				
				OLLCircleSlidingTabLayout circleTabLayout = (OLLCircleSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
				
				circleTabLayout.setSelectorSelectedColor(selectorSelectedColor);
				circleTabLayout.setSelectorUnselectedColor(selectorUnselectedColor);
				
				this.stl = circleTabLayout;
				
				this.headerView = null;

				
				break;
			}
			case PAGER_WRAPPER_STYLE_BOTTOM_CIRCLE_TABS_PLAIN: {
				//don't support OLLSlidingTabLayout
				
				//inflate the page
				AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_view_pager_bottom_circle_tabs_plain, this, true);

				//get the sub views
				this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
				this.viewPager.setId(AndroidUtils.generateViewId());
				
				//adapter
				this.pagerAdapter = this.createAdapter();
				this.viewPager.setAdapter(this.pagerAdapter);
				
				
				OLLCircleSlidingTabLayout circleTabLayout = (OLLCircleSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
				
				circleTabLayout.setSelectorSelectedColor(selectorSelectedColor);
				circleTabLayout.setSelectorUnselectedColor(selectorUnselectedColor);
				
				this.stl = circleTabLayout;
				
				this.headerView = null;

				
				break;
			}
			case PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER_FULL_WIDTH:
			case PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER: {
				
				//inflate the page
				int layoutId;
				if (wrapperStyle == PAGER_WRAPPER_STYLE_TOP_TEXT_TABS_WITH_SLIDING_HEADER) {
					layoutId = R.layout.component_view_pager_top_tabs_sliding;
				} else {
					layoutId = R.layout.component_view_pager_top_tabs_sliding_full_width;
				}
				
				AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(layoutId, this, true);

				//get the sub views
				this.viewPager = (OLLViewPager) this.findViewById(R.id.component_view_pager_wrapper_viewpager);
				this.viewPager.setId(AndroidUtils.generateViewId());
				
				//adapter
				this.pagerAdapter = this.createAdapter();
				this.viewPager.setAdapter(this.pagerAdapter);
				
				this.stl = (OLLSlidingTabLayout) this.findViewById(R.id.component_view_pager_wrapper_tablayout);
				this.stl.setViewPager(this.viewPager);


				
				
				//create the header view
				//can be currently hidden behind the tabs
				this.headerView = new FrameLayout(this.getContext());
				LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				this.addView(this.headerView, lp);
				
				
				
				
				//get the container for the tabs layout
				//this view will be a width and height of the tab layout and have its
				//top margin changed to the opposite of the header height
				View container = this.findViewById(R.id.component_view_pager_wrapper_tablayout_container);
				
				//set it as a member
				this.tabsLayoutContainer = container;
				
				//the container now contains the tab layout, so we have to bring the container to the front
				//so that touch events are handled by it
				container.bringToFront();
				
				
				
				//create the ScrollNotifier
				this.onScrollNotifier = new OLLViewPagerWrapperScrollNotifier() {
					
					@Override
					public void scrollFromTop(int px) {
						updateHeaderMargin(tabsLayoutContainer, px, true);
					}
					
					@Override
					public void scrollBy(int px) {
						updateHeaderMargin(tabsLayoutContainer, px, false);
					}
				};
				
				break;
			}
		}
		
		//set the layout params of the tabs layout
		MarginLayoutParams lp = (MarginLayoutParams) this.stl.getLayoutParams();
		lp.leftMargin = headerMarginLeft;
		lp.rightMargin = headerMarginRight;
		this.stl.setLayoutParams(lp);
		
		
		//the listener
		this.stl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			
			@Override
			public void onPageSelected(int position) {
				
				//run on page visible runnable if any
				Runnable r = onPageChangeRunnablesMap.get(position);
				if (r != null) r.run();
				
				//call the callback
				ViewPager.OnPageChangeListener l = onPageChangeListener;
				if (l != null) l.onPageSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				ViewPager.OnPageChangeListener l = onPageChangeListener;
				if (l != null) l.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				ViewPager.OnPageChangeListener l = onPageChangeListener;
				if (l != null) l.onPageScrollStateChanged(state);
			}
		});
		
		
		//set our default listener
		this.setOnPageChangeListener(new OLLAOnPageChangeListener(this));
		
	}
	
	/**
	 * Creates the adapter for this pager.
	 */
	private MainPagerAdapter createAdapter() {

		return new MainPagerAdapter() {
			@Override
			public CharSequence getPageTitle(int position) {

				return titlesList.get(position); 
			}
		};
	}
	
	
	/**
	 * Creates the OnScrollDiffListener for the listView, adds a margin view to the listView and sets the OnScrollDiffListener.
	 * @param _tabView the view corresponding to the tab which contains this listView
	 * @param listView the view
	 */
	private void createListOnScrollDiffListener(final View _tabView, OLLAListView listView) {

		OLLListOnScrollDiffListener onScrollDiffListener = new OLLListOnScrollDiffListener() {
			
			
			@Override
			public void onScrollFromTopChanged(int _scrollFromTop) {
				
				//only notify scroll changes if this view is currently displayed
				if (isTabViewCurrentlyDisplayed(_tabView)) {
					
					onScrollNotifier.scrollFromTop(_scrollFromTop);
				}
			}
			
			@Override
			public void onScrollChangedBy(int diffY) {
				
				//only notify scroll changes if this view is currently displayed
				if (isTabViewCurrentlyDisplayed(_tabView)) {
					
					onScrollNotifier.scrollBy(diffY);
				}
			}
		};
		
		
		listView.addHeaderView(this.createMarginView());
		listView.addOnScrollListener(onScrollDiffListener);
	}
	
	
	/**
	 * Creates the view in the top margin of pagers.
	 * The view is added to the list of header views. It always measures to a height equal
	 * to the height of the header view.
	 */
	private View createMarginView() {
		
		View result = new View(this.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				
				//set our measure to 1 x headerView.getMeasuredHeight()
				this.setMeasuredDimension(1, headerView.getMeasuredHeight());
			}
		};
		
		this.headerViews.add(result);
		
		return result;
	}
	
	/**
	 * Create the runnable which will run when the page is visible.
	 * Used to make sure the list view is scrolled to the top so that the header is visible when
	 * the page is visible.
	 * @param listView the list view
	 */
	private Runnable createOnPageVisibleRunnableForListView(final ListView listView) {
		
		return new Runnable() {
			@Override
			public void run() {
				
				
				//if there are items in the list, and the first visible position is at the top
				if ((listView.getCount() > 1) && (listView.getFirstVisiblePosition() < 1)) {
					
					if (!isHeaderFullyVisible()) {
						
						int topMargin = ((LayoutParams) headerView.getLayoutParams()).topMargin;
						listView.setSelectionFromTop(0, topMargin);
						onScrollNotifier.scrollFromTop(topMargin);
					}
				}
			}
		};
	}
	
	/**
	 * Create the runnable which will run when the page is visible.
	 * Used to make sure the scroll view is scrolled to the top so that the header is visible when
	 * the page is visible.
	 * @param scrollView the scroll view
	 */
	private Runnable createOnPageVisibleRunnableForScrollView(final OLLAScrollView scrollView) {
		
		return new Runnable() {
			@Override
			public void run() {
				
				
				//if the scroll is at the top
				if (scrollView.getScrollY() <= stl.getMeasuredHeight()) {
					
					if (!isHeaderFullyVisible()) {
						
						// The header's top margin is at most 0. Negating it gives how far the
						// content must be scrolled to keep the tabs where they are while the page
						// still shows the header offset.
						int topMargin = -((LayoutParams) headerView.getLayoutParams()).topMargin;
						scrollView.scrollTo(0, topMargin);
						// A scroll view with too little content cannot reach that offset. In that
						// case the margins are set from the scroll position that was requested, so
						// the header and tabs still match the other pages.
						if (scrollView.getScrollY() != topMargin) { //if the scroll could not be fully performed
							updateHeaderMargin(tabsLayoutContainer, -topMargin, true);
						}
					}
				}
			}
		};
	}
	
	
	/**
	 * Creates the OnScrollDiffListener for the scrollView and adds a margin view and sets the OnScrollDiffListener.
	 * @param _tabView the view corresponding to the tab which contains this scrollView
	 * @param _scrollView the scrollView
	 */
	private void createScrollViewOnScrollDiffListener(final View _tabView, final OLLAScrollView _scrollView) {
		
		
		_scrollView.setOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				
				//only notify scroll changes if this view is currently displayed
				if (isTabViewCurrentlyDisplayed(_tabView)) {
					
					onScrollNotifier.scrollFromTop(_scrollView.getScrollY());
				}
			}
		});
		
		//the first child of the scroll view is generally a linear layout that represents
		//the content view, so we add a margin view to it to add a margin to the top of the linear layout
		View child = _scrollView.getChildAt(0);
		// A margin view is only added when the first child is a LinearLayout. Any other content
		// gets the scroll listener but no top spacing.
		if ((child != null) && (child instanceof LinearLayout)) {
			
			((LinearLayout) child).addView(this.createMarginView(), 0);
		}
	}
	
	
	/**
	 * @return true if the header is fully visible, false otherwise
	 */
	private boolean isHeaderFullyVisible() {
		
		return (this.headerView != null) && (((LayoutParams) this.headerView.getLayoutParams()).topMargin == 0);
	}
	
	/**
	 * @param _tabView a reference to a tab view
	 * @return true if the reference passed corresponds to the currently displayed tab view
	 */
	private boolean isTabViewCurrentlyDisplayed(View _tabView) {

		// Only the page currently shown in the pager drives the header, so pages scrolling
		// offscreen do not move it.
		return (this.pagerAdapter.getView(this.getCurrentPageByIndex()) == _tabView);
	}
	
	/**
	 * Will initialize the lists in the View based on the inflated XML.
	 */
	private void initViewListsFromInflatedViews() {
		
		
		//as we remove views, add them to the list to add them back later
		List<String> titlesTmp = new ArrayList<String>();
		List<View> viewsTmp = new ArrayList<View>();
		
		//we start from the end, and we skip index 0 as that is the view pager
		for (int i = this.getChildCount() - 1; i >= 1; i--) {
			
			//get the view
			View child = this.getChildAt(i);
			
			
			//according to the wrapper style, certain views will be present that can be ignored
			if (child == this.headerView) {
				continue;
			}
			
			//remove the view
			this.removeView(child);
			
			//get the title from the tag
			String title = "";
			Object tag = child.getTag();
			// A page declared in XML takes its title from its tag, and a page without a tag gets
			// an empty title.
			if (tag != null) title = tag.toString(); 
			
			//add the title/view to the temp lists (at index 0)
			titlesTmp.add(0, title);
			viewsTmp.add(0, child);
		}
		
		//add the views
		for (int i = 0; i < viewsTmp.size(); i++) {
			
			String title = titlesTmp.get(i);
			View child = viewsTmp.get(i);
			
			// The adapter is not notified for each page here. onFinishInflate notifies it once
			// after every page has been added.
			this.addTabView(i, child, title, false);
		}
		
		
	}

	/**
	 * Lays the tabs under the whole header, as when nothing is scrolled, and gives the margin
	 * views and the pull-to-refresh lists of every page the header's measured size.
	 */
	public void updateHeaderMargin() {
		this.updateHeaderMargin(this.tabsLayoutContainer, 0, true);
		for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
			this.updateViewsWithHeader(this.pagerAdapter.getView(i));
		}
	}
	
	/**
	 * Updates the header margin.
	 * @param tabsLayoutContainer the tabsLayout container
	 * @param margin the new margin value
	 * @param absolute if true, the margin value will be assumed to be absolute, else, the margin will be -= margin
	 */
	private void updateHeaderMargin(View tabsLayoutContainer, int margin, boolean absolute) {
		
		// tabsLayoutContainer is only set for the sliding header styles, so every other style
		// leaves this as a no-op.
		if (tabsLayoutContainer != null) {
			
			//get the measured height
			int headerHeight = this.headerView.getMeasuredHeight();
			
			//handle margins
			LayoutParams lp;
			lp = (LayoutParams) tabsLayoutContainer.getLayoutParams();
			
			//update the top margin
			if (absolute) {
				// In absolute mode the value is the distance scrolled from the top. With a header
				// 200 px high and a scroll of 50 px, the tabs container gets a top margin of 150
				// px.
				lp.topMargin = headerHeight - margin;
			} else {
				lp.topMargin -= margin;
			}
			
			//enforce the margin borders
			lp.topMargin = Math.max(0, lp.topMargin);
			lp.topMargin = Math.min(headerHeight, lp.topMargin);

			//update the layout params
			tabsLayoutContainer.setLayoutParams(lp);
			
			
			//while we're here, update the top margin of the header view
			LayoutParams headerLp = (LayoutParams) this.headerView.getLayoutParams();
			// The header's top margin is always the container margin minus the header height,
			// which ranges from -headerHeight to 0. The header therefore slides up behind the tabs
			// in step with them, and a value of 0 means the header is fully visible.
			headerLp.topMargin = lp.topMargin - headerHeight;
			
			this.headerView.setLayoutParams(headerLp);
			
			
			for (View headerView: this.headerViews) {
				ViewGroup.LayoutParams lp2 = headerView.getLayoutParams();
				if (lp2 != null) {
					lp2.height = this.headerView.getMeasuredHeight();
					headerView.setLayoutParams(lp2);
					
					// The margin views override onMeasure to the header height, so measuring them
					// again here applies the new header height right away.
					headerView.measure(1, this.headerView.getMeasuredHeight());
				}
			}
		}		
		
		
	}
		
	
	/**
	 * Updates the PullListView to account for the header size.
	 * @param view the view
	 */
	private void updatePullListViewsWithHeader(PullToRefreshListViewContainer view) {
		
		// The refresh indicator starts under the tab strip, just below the header, and ends 16 dp
		// past the header's height.
		view.setProgressViewOffset(false, headerView.getMeasuredHeight() - this.stl.getMeasuredHeight(), (int) (headerView.getMeasuredHeight() + AndroidUtils.dipToPixels(this.getContext(), 16)));
	}
	
	
	
	/**
	 * This is used when the header view or its size changes. This basically updates all views in the pager
	 * to add the extra header view margin offset.
	 * @param v the root view
	 */
	private void updateViewsWithHeader(View v) {
		
		
		//get the pull to refresh listview in that tree
		View view = AndroidUtils.getViewFromTree(v, PullToRefreshListViewContainer.class);
		if ((view != null) && (view instanceof PullToRefreshListViewContainer)) {
			
			this.updatePullListViewsWithHeader((PullToRefreshListViewContainer) view);
		}
	}
	
	
	@Override
	public void setPressed(boolean pressed) {
		//the pressed state is ignored
	}

	/**
	 * Sets the swipeable state of the viewpager.
	 * @param swipeable true to allow swiping between pages
	 */
	public void setSwipeable(boolean swipeable) {

		this.viewPager.setSwipeable(swipeable);
	}
	
	/**
	 * Sets the current page.
	 * @param selectedIndex the selected index
	 */
	public void setCurrentPageByIndex(@Nullable Integer selectedIndex) {
		
		this.setCurrentPageByIndex(selectedIndex, false);
	}
	
	/**
	 * Sets the current page.
	 * @param selectedIndex the selected index
	 * @param keepOnPageChangeListener if true, the onPageChangeListener is notified of the change
	 */
	public void setCurrentPageByIndex(@Nullable Integer selectedIndex, boolean keepOnPageChangeListener) {
		
		// A null or negative index selects page 0, and an index past the end is clamped to the
		// last page. For example, index 7 with 3 pages selects page 2. Nothing happens when there
		// are no pages.
		int index = 0;
		
		ViewPager.OnPageChangeListener temp = null;
		
		// Clearing the listener suppresses onPageSelected and the other callbacks while the page
		// is set programmatically. The page runnable for that index still runs.
		if (!keepOnPageChangeListener) {
			
			temp = this.onPageChangeListener;
			this.setOnPageChangeListener(null);
		}
		
		int pagesCount = this.pagerAdapter.getCount();
		
		if (pagesCount >= 1) {
			
			if ((selectedIndex != null) && (selectedIndex >= 0)) {
				
				if (selectedIndex > (pagesCount - 1)) {
					index = pagesCount - 1;
				} else {
					index = selectedIndex;
				}
			}
			
			this.viewPager.setCurrentItem(index);
		}
		
		if (!keepOnPageChangeListener) {
			this.setOnPageChangeListener(temp);
		}
	}
	
	/**
	 * Sets the colors of the tabs.
	 * @param top the top tabs color
	 * @param bottom the bottom border colors
	 */
	public void setTabsColors(int top, int bottom) {
		
		this.stl.setTabsColors(top, bottom);
	}
	
	
	/**
	 * @return the current view pager displayed page index
	 */
	public int getCurrentPageByIndex() {
		
		return this.viewPager == null ? 0 : this.viewPager.getCurrentItem();
	}
	
	/**
	 * Sets the page margin of the view pager.
	 * @param margin the margin between pages, in pixels
	 */
	public void setPageMargin(int margin) {
		
		this.viewPager.setPageMargin(margin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		//if we have a headerView and some related updates have to be done
		if ((this.headerView != null) && !this.headerRelatedUpdatesDone) {
			
			//do the updates
			this.headerRelatedUpdatesDone = true;
			// The flag is set before the update so the layout pass it triggers does not repeat it.
			// This runs at draw time, when headerView has a measured height.
			this.updateHeaderMargin();
		}
	}
	
	
	/**
	 * @return the number of pages of this pager
	 */
	public int getPagesCount() {
		
		return this.pagerAdapter.getCount();
	}
	
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		
		//any children beyond the inflated pager layout (and the header view, if any) are pages declared in XML
		int childCount = this.getChildCount();
		// Any children beyond the pager layout, plus the header view when there is one, are pages
		// declared in XML.
		if (((this.headerView == null) && (childCount > 1)) ||
				 ((this.headerView != null) && (childCount > 2))) {
			
			//initializes the title lists and moves the declared views into the pager
			this.initViewListsFromInflatedViews();

			//initialize the adapters
			this.pagerAdapter.notifyDataSetChanged();
			this.stl.setViewPager(this.viewPager);
		}
		
		//keep all pages in memory
		this.viewPager.setOffscreenPageLimit(Math.max(1, this.pagerAdapter.getCount()));
	}
	
	/**
	 * Removes the tab view at the specified index.
	 * @param index the index
	 */
	public void removeTabViewByIndex(int index) {
		
		this.removeTabViewByIndex(index, true);
	}
	
	/**
	 * Removes the tab view at the specified index and shifts the following items in the 
	 * onPageChangeRunnablesMap to keep the mapping of the runnables consistent.
	 * @param index the index
	 * @param notifyAdapter if true, the adapter will be notified
	 */
	private void removeTabViewByIndex(int index, boolean notifyAdapter) {
		
		//shift the runnables of the following pages down by one index
		for (int i = index + 1; i < this.pagerAdapter.getCount(); i++) {
			
			// This loop must run before the view is removed, while getCount() still includes the
			// removed page. For example, removing index 1 of 4 moves the runnables at 2 and 3 down
			// to 1 and 2. The runnable at the removed index itself is overwritten by the shift, or
			// left in place when it was the last page.
			Runnable r = this.onPageChangeRunnablesMap.remove(i);
			if (r != null) this.onPageChangeRunnablesMap.put(i - 1, r);
		}
		
		//remove the view
		View pageView = this.pagerAdapter.getView(index);
		this.stl.removeTabViewByIndex(index);
		
		this.pagerAdapter.removeView(this.viewPager, pageView);
		this.titlesList.remove(index);
		
		if (notifyAdapter) {

			this.pagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds the specified view and title to the tabs.
	 * @param view the view
	 * @param title the title
	 */
	public void addTabView(View view, String title) {
		
		this.addTabView(null, view, title, true);
	}
	
	/**
	 * Adds the specified view and title to the tabs.
	 * @param view the view
	 */
	public void addTabView(View view) {
		
		this.addTabView(view, "");
	}
	
	/**
	 * Removes all tabs.
	 */
	public void clearAllTabViews() {

		for (int i = this.pagerAdapter.getCount() - 1; i >= 0; i--) {
			
			this.removeTabViewByIndex(i, false);
		}
		
		this.pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds the specified view and title to the tabs.
	 * @param index the insertion index, or null to add at the end
	 * @param view the view
	 * @param title the title
	 * @param notifyAdapter if true, the adapter will be notified
	 */
	private void addTabView(Integer index, View view, String title, boolean notifyAdapter) {

		// A new page brings a new margin view that has not been sized yet, so the margins are
		// recomputed on the next draw.
		this.headerRelatedUpdatesDone = false;
		
		int pagesCount = this.pagerAdapter.getCount();
		
		
		//add the titles and the views
		if (index == null) {
			
			this.titlesList.add(title);
			this.pagerAdapter.addView(view);
		} else {
			
			this.titlesList.add(index, title);
			this.pagerAdapter.addView(view, index);
		}
		
		//prepare the list/view to serve as a header
		if (this.headerView != null) this.prepareTabViewForHeader(view, index == null ? pagesCount : index);
		
		
		if (notifyAdapter) {

			this.viewPager.getAdapter().notifyDataSetChanged();
			
			//keep all pages in memory
			this.viewPager.setOffscreenPageLimit(Math.max(1, this.titlesList.size()));
			this.stl.setViewPager(this.viewPager);
		}
		
	}
	
	/**
	 * Prepares the specified view so that it uses this view a header.
	 * @param view the page view
	 * @param pageIndex the index of the page
	 */
	private void prepareTabViewForHeader(View view, int pageIndex) {
				
		final View _tabView = view;
		
		//defines the runnable that will be executed when that page becomes visible
		Runnable onPageVisibleRunnable = null;

		
		//this can either be a ListView or a ScrollView...
		View scrollableView = AndroidUtils.getViewFromTree(view, PullToRefreshListViewContainer.class, OLLAListView.class, OLLAScrollView.class);
		if (scrollableView != null) {
			
			if (scrollableView instanceof PullToRefreshListViewContainer) {
				
				PullToRefreshListViewContainer ptrlvc = (PullToRefreshListViewContainer) scrollableView;
				OLLAListView listView = ptrlvc.getListView();
				this.createListOnScrollDiffListener(_tabView, listView);
				onPageVisibleRunnable = this.createOnPageVisibleRunnableForListView(listView);
			
			} else if (scrollableView instanceof OLLAListView) {
				
				OLLAListView listView = (OLLAListView) scrollableView;
				this.createListOnScrollDiffListener(_tabView, listView);
				onPageVisibleRunnable = this.createOnPageVisibleRunnableForListView(listView);
			
			} else if (scrollableView instanceof OLLAScrollView) {
				
				OLLAScrollView scrollView = (OLLAScrollView) scrollableView;
				this.createScrollViewOnScrollDiffListener(_tabView, scrollView);
				onPageVisibleRunnable = this.createOnPageVisibleRunnableForScrollView(scrollView);
			}
		}
		
		//if we have a runnable for when the page is visible
		if (onPageVisibleRunnable != null) {
		
			//put it in the map
			this.onPageChangeRunnablesMap.put(pageIndex, onPageVisibleRunnable);
		}
	}
	

	/**
	 * Sets the counter of this tab.
	 * @param ownerActivity the owner activity
	 * @param tabIndex the tab index
	 * @param counterValue the counter value
	 */
	public void setTabCounter(Activity ownerActivity, int tabIndex, int counterValue) {

		if (this.stl instanceof OLLSlidingTabLayout) {
			
			((OLLSlidingTabLayout) this.stl).setTabCounter(ownerActivity, tabIndex, counterValue);
		}
	}
	
	/**
	 * Sets the text of the title of this tab.
	 * @param ownerActivity the owner activity
	 * @param tabIndex the tab index
	 * @param newText the new title text
	 */
	public void setTabText(Activity ownerActivity, int tabIndex, String newText) {

		if (this.stl instanceof OLLSlidingTabLayout) {
			
			((OLLSlidingTabLayout) this.stl).setTabText(ownerActivity, tabIndex, newText);
		}
	}

	/**
	 * Sets the visibility of the tabs.
	 * @param visible true to set the tabs visible, false otherwise
	 */
	public void setTabsVisible(boolean visible) {
		
		this.stl.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Sets the page change listener for this pager.
	 * @param _pageChangeListener the listener, or null to remove it
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener _pageChangeListener) {

		this.onPageChangeListener = _pageChangeListener;
	}
	
	
	/**
	 * @return the header view if any, null otherwise
	 */
	public FrameLayout getHeaderView() {
		
		return this.headerView;
	}
	
	/**
	 * Get the inflated view associated with the specified page index.
	 * @param index the page index
	 * @return the inflated view associated with the specified page index.
	 */
	public View getInflatedPageView(int index) {

		return (View) this.pagerAdapter.getView(index);
	}
	
	
	//the adapter for the view pager
	class MainPagerAdapter extends PagerAdapter {
		
		private final ArrayList<View> views = new ArrayList<View>();
		
		public void addView(View view) {
			
			this.addView(view, this.views.size());
		}
		
		public void addView(View view, int index) {
			
			this.views.add(index, view);
		}
		
		@Override
		public int getItemPosition(Object object) {
			
			int index = this.views.indexOf(object);
			if (index == -1) {
				
				// Returning POSITION_NONE for a view no longer in the list makes
				// notifyDataSetChanged destroy that page. Any other view reports its current list
				// index, so pages that moved are repositioned instead of rebuilt.
				return POSITION_NONE;
				
			} else {
				
				return index;
			}
			
		}
		
		@Override
		public int getCount() {
			
			return this.views.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view = this.views.get(position);
			// The page view is attached once here and stays attached while it is instantiated, so
			// it gets measured. The offscreen limit set elsewhere keeps every page instantiated,
			// which lets the margin views measure against the header.
			container.addView(view); //do this so that the height is there for the view
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			// The view is looked up by position in the current list rather than taken from the
			// object, so the list must not change while the pager still holds pages for the old
			// positions. removeView detaches the adapter around each removal for this reason.
			container.removeView(this.views.get(position));
		}
		
		public View getView(int index) {
			
			return this.views.get(index);
		}
		
		public void removeView(ViewPager viewPager, int index) {
			
			// The ViewPager reads getCount() when an adapter is set, so detaching before the list
			// shrinks and reattaching after keeps its page count from going stale. Reattaching
			// rebuilds the pages from the updated list, which keeps position-based destroyItem
			// from pointing at the wrong view.
			viewPager.setAdapter(null);
			this.views.remove(index);
			viewPager.setAdapter(this);
		}
		
		public void removeView(ViewPager viewPager, View view) {
			
			this.removeView(viewPager, this.views.indexOf(view));
		}
	}
	
	
	
	/**
	 * An object used to keep track of scroll changes.
	 */
	private static interface OLLViewPagerWrapperScrollNotifier {
		
		public void scrollFromTop(int diff);
		public void scrollBy(int diff);
	}
}
