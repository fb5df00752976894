package com.dravizo.view.page.feed.tabs;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.feed.EmptyFeedUI;

import java.util.List;

/**
 * Base for a feed tab: it builds the pull-to-refresh list with a search header, a post header and
 * an empty-view footer, and owns the list adapter. Subclasses must call initListViewAttributes
 * after construction, because that method calls the abstract isPostable/isSearchable, which may
 * depend on subclass fields.
 */
public abstract class AbstractFeedUI<T extends FeedPost> {
	
	/**
	 * The jump-to-start button stays hidden while the first visible row index is below 10.
	 */
	private static final int MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING = 10;
	
	
	final OLLController controller;
	final MainView mainView;
	final AbstractPage feedPage;
	
	
	private UISearchInfo<String> uiSearchInfo;
	private String currentSearchString;
	private View searchBarViewContainer;
	
	
	private View groupPostHeader;
	
	private final PullToRefreshListViewContainer feedPostsPullToRefreshListViewContainer;
	final AbstractFeedPostListViewAdapter<T> threadsListAdapter;
	
	
	/**
	 * Creates and initializes the feed list view
	 * @param _controller OLLController
	 * @param _mainView MainView
	 * @param _feedPage AbstractPage
	 * @param _feedRootView View
	 */
	AbstractFeedUI(OLLController _controller, MainView _mainView, AbstractPage _feedPage, View _feedRootView) {
		// An empty string, not null, so getSearchText never returns null before the first search.
		this.currentSearchString = "";
		this.controller = _controller;
		this.mainView = _mainView;
		this.feedPage = _feedPage;
		// init feed pull to refresh view
		this.feedPostsPullToRefreshListViewContainer = (PullToRefreshListViewContainer) _feedRootView.findViewById(R.id.feed_list_view_container);
		this.feedPostsPullToRefreshListViewContainer.getListView().setDivider(AndroidUtils.getDrawable(_controller.getMainActivity(), 2130837810));
		this.feedPostsPullToRefreshListViewContainer.getListView().setHeaderDividersEnabled(false);
		this.feedPostsPullToRefreshListViewContainer.getListView().setDividerHeight(1);

		// Header order matters: the search bar is added first, so it sits above the post header in
		// the list.
		this.createAndAddSearchHeaderView();
		
		// Create and add the top header view for the list view, which holds the post header
		this.createAndAddTopHeaderView();
		
		// The empty view is created before the adapter because the adapter needs it to show or
		// hide the "no content" state.
		EmptyFeedUI emptyFeedUI = new EmptyFeedUI(this.controller.getMainActivity(), this.feedPostsPullToRefreshListViewContainer.getListView());
		this.threadsListAdapter = this.createListAdapter(emptyFeedUI, this.feedPostsPullToRefreshListViewContainer);
		
		// We add as footer, this footer's visibility will be changed accordingly to whether there is content
		this.feedPostsPullToRefreshListViewContainer.getListView().addFooterView(emptyFeedUI.getRootView());
		
		// The adapter is set only after all headers and the footer have been added to the list.
		this.feedPostsPullToRefreshListViewContainer.setAdapter(this.threadsListAdapter);
		
	}


	
	
	protected abstract AbstractFeedPostListViewAdapter<T> createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _rtfView);
	
	
	/**
	 * Creates the search header view and adds it to the feed list view.
	 * Fills this.searchBarViewContainer with this header's View
	 */
	private void createAndAddSearchHeaderView() {
		
		// Inflate and add search bar to list view
		this.searchBarViewContainer = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.attr.circleRadius, this.feedPostsPullToRefreshListViewContainer.getListView(), false);
		
		final EditText textSearchEditText = (EditText) this.searchBarViewContainer.findViewById(R.style.Widget_AppCompat_RatingBar);
		
		this.uiSearchInfo = new UISearchInfo<String>(this.controller.getMainActivity(), this.searchBarViewContainer,
				0,
				R.style.Widget_AppCompat_RatingBar, R.style.Widget_AppCompat_RatingBar_Indicator, R.style.Widget_AppCompat_RatingBar_Small) {
			@Override
			protected void performSearch(String searchText, Callback<List<String>> _callback) {
				// The search can fire while the constructor is still running, before
				// threadsListAdapter is assigned; it is ignored then.
				if (AbstractFeedUI.this.threadsListAdapter != null) {
					// The stored search string comes from the edit text, not from the searchText
					// argument; refreshQuery reads it through getSearchText.
					AbstractFeedUI.this.currentSearchString = textSearchEditText.getText().toString();
					AbstractFeedUI.this.refreshUI(new Runnable() {
						@Override
						public void run() {
							// The result list is always null because search results are shown by
							// refreshing the feed itself, not as suggestions.
							_callback.result(null);
						}
					});
				}
			}
			
			@Override
			protected void searchResultListChanged(List<String> _resultList) {
				// Nothing to do
			}
		};
		
		// Add this search header view to the list view
		this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(this.searchBarViewContainer);
		
	}
	
	
	
	/**
	 * Creates the top header of the list view and keeps a reference to its post header
	 */
	private void createAndAddTopHeaderView() {
		// Subclasses may supply a custom header that contains the post bar; null means use the
		// default post bar as the whole header.
		View topHeaderView = this.createTopHeaderView(this.controller, this.feedPostsPullToRefreshListViewContainer.getListView());
		
		if (topHeaderView == null) {
			// if topHeaderView is null then we inflate and add the default post bar
			topHeaderView = this.createPostHeaderView(this.controller, this.feedPostsPullToRefreshListViewContainer.getListView());
			// Add "header" to list view
			this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(topHeaderView);
			this.groupPostHeader = topHeaderView;
		}
		else {
			// if topHeaderView contains the post bar, we must set the post bar variable
			this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(topHeaderView);
			// With a custom header, groupPostHeader points at the inner post bar, so later
			// visibility changes affect only that bar.
			this.groupPostHeader = topHeaderView.findViewById(2131624405);
		}
		
	}
	
	
	/**
	 * @param _controller
	 * @param _listView
	 * @return the view to add as header to the list view of the feed
	 */
	private View createPostHeaderView(OLLController _controller, OLLAListView _listView) {
		return AndroidUtils.getLayoutInflaterFromContext(_controller.getMainActivity()).inflate(R.attr.ollRTFVStyle, _listView, false);
	}
	
	/**
	 * @param _controller
	 * @param _listView
	 * @return a custom top header view containing the post header, or null to use the default post header
	 */
	View createTopHeaderView(OLLController _controller, ListView _listView) {
		// Default: no custom header, so createAndAddTopHeaderView inflates the standard post bar.
		return null;
	}
	
	
	/**
	 * Should do whatever when the Plus button is clicked or
	 * the Post Header view is clicked
	 */
	protected abstract void actionAddButton();
	
	/** @return String search string , from search box */
	public String getSearchText() {
		return this.currentSearchString;
	}
	
	/**
	 * Initialize the list view attributes: jump to start button, scroll listener and post header
	 */
	void initListViewAttributes() {
		
		// The jump button lives in the parent of the list container, not in the list, so it stays
		// fixed while the list scrolls.
		final Button scrollAtStartButton = (Button) ((View) this.feedPostsPullToRefreshListViewContainer.getParent()).findViewById(R.id.jump_to_start_button);
		scrollAtStartButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_JUMP_TO_START_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _uiActionListener) {
				// Scrolls only when the list has more than one row.
				if (AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getCount() > 1) {
					AndroidUtils.stopFlingOnListView(AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView());
					AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().setSelection(0);
				}
				// The UI action is reported complete whether or not a scroll happened.
				_uiActionListener.onUIActionCompleted();
			}
		});
		scrollAtStartButton.setVisibility(View.INVISIBLE);
		this.feedPostsPullToRefreshListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int lastItemIndex = -1;
			private int lastItemScrollY = 0;
			
			@Override
			public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount) {
				// Scroll events are forwarded to the search info first, and only when it exists,
				// so the search bar behaviour does not depend on the button logic below.
				if (AbstractFeedUI.this.uiSearchInfo != null) {
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScroll(_view, _firstVisibleItem, _visibleItemCount, _totalItemCount);
				}
				
				// The early return skips updating lastItemIndex/lastItemScrollY, so the scroll
				// direction is computed from the last position at or past row 10.
				if (_firstVisibleItem < MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING) {
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
					return;
				}
				
				
				View child = AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getChildAt(0);
				if (child != null) {
					// Scroll offset within the first visible row; for example, a child top of -35
					// gives scrollY 35.
					int scrollY = -child.getTop();
					// Direction from the previous event: a smaller first row index, or the same
					// row with less offset, means scrolling up; for example, row 12 at 40 then row
					// 12 at 20 shows the button.
					if (this.lastItemIndex > _firstVisibleItem || (this.lastItemIndex == _firstVisibleItem && this.lastItemScrollY > scrollY)) {
						// Scrolling up: show the button
						AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.VISIBLE);
					}
					if (this.lastItemIndex < _firstVisibleItem || (this.lastItemIndex == _firstVisibleItem && this.lastItemScrollY < scrollY)) {
						AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
					}
					this.lastItemIndex = _firstVisibleItem;
					this.lastItemScrollY = scrollY;
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView _view, int _scrollState) {
				if (AbstractFeedUI.this.uiSearchInfo != null) {
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScrollStateChanged(_view, _scrollState);
				}
			}
		});
		
		
		
		
		// Inits group post header view
		WebRoundImageView postHeaderImageView = (WebRoundImageView) this.groupPostHeader.findViewById(R.id.post_to_class_header_member_image);
		// Set the user's image
		postHeaderImageView.setImage(this.getUserAvatarImage());
		final View postToClassWallHeaderTextView = this.groupPostHeader.findViewById(R.id.post_to_class_wall_header);
		final View postToClassWallHeaderImageView = this.groupPostHeader.findViewById(R.id.post_to_class_wall_header_img);
		postToClassWallHeaderTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_MESSAGE_TEXT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _uiActionListener) {
				// When the feed is not postable, clicks do nothing and onUIActionCompleted is not
				// called.
				if (AbstractFeedUI.this.isPostable()) {
					// Action for Write listener
					AbstractFeedUI.this.actionAddButton();
					_uiActionListener.onUIActionCompleted();
				}
			}
		});
		
		postToClassWallHeaderImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_MESSAGE_IMAGE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _uiActionListener) {
				if (AbstractFeedUI.this.isPostable()) {
					AbstractFeedUI.this.actionAddButton();
					// select an image(s)
					AbstractFeedUI.this.controller.selectPictureFromCameraOrGalery(0);
					_uiActionListener.onUIActionCompleted();
				}
			}
		});
		
		
		// Both calls also re-check isPostable/isSearchable internally, so passing them here fixes
		// the height and visibility to the current state.
		this.setPostButtonVisible(this.isPostable());
		this.setSearchVisible(this.isSearchable());
		
	}
	
	
	/**
	 * @return boolean if user can post
	 */
	protected abstract boolean isPostable();
	/**
	 * @return boolean if the feed can be searched
	 */
	protected abstract boolean isSearchable();
	
	/**
	 * @return Current user's avatar image for post header and comment
	 */
	@Nullable
	private AndroidImageLoaderUtils.OLLLoadableImage getUserAvatarImage() {
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			// No current user: no avatar image
			return null;
		}
		return new AndroidImageLoaderUtils.OLLLoadableImage(currentUser.avatar_thumb_url);
	}
	
	
    /**
     * Refresh UI
     */
    public final void refreshUI() {
        // Null means no runnable is run after the refresh.
        this.refreshUI(null);
    }

	
    /**
     * Call this method to refresh the feed posts.
     * @param _postRefreshRunnable Runnable
     */
    void refreshUI(final Runnable _postRefreshRunnable) {
        // Clearing and refetching run on the UI thread because the adapter backs a live ListView.
        this.controller.getMainActivity().runOnUiThread( new  Runnable() {
			@Override
			public void run() {
				if (AbstractFeedUI.this.threadsListAdapter != null) {
	                AbstractFeedUI.this.threadsListAdapter.clear();
					AbstractFeedUI.this.threadsListAdapter.refreshMostRecent(_postRefreshRunnable);
				}
			}
        });
    }
    
    
    /**
     * Sets the visibility of the post button
     * @param _visible boolean to set visible
     */
    void setPostButtonVisible(boolean _visible) {
    	
    	// Visibility needs both the argument and isPostable, but the height below follows only the
    	// argument, so a hidden-but-requested bar keeps its 70dp space as an invisible gap.
    	boolean shown = _visible && this.isPostable();
		this.groupPostHeader.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		
		ViewGroup.LayoutParams layoutParams = this.groupPostHeader.getLayoutParams();
		if (layoutParams != null) {
			if (_visible) {
				layoutParams.height = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 70);
			}
			else {
				// A height of 1 pixel rather than 0 collapses the header while keeping it in the
				// list.
				layoutParams.height = 1;
			}
			this.groupPostHeader.setLayoutParams(layoutParams);
		}
    }
    
    /**
     * Sets the visibility of the search view
     * @param _visible boolean to set visible
     */
    void setSearchVisible(boolean _visible) {
    	// Same rule as the post bar: the argument alone sets the height (48dp or 1px), and
    	// isSearchable also gates visibility.
    	boolean shown = _visible && this.isSearchable();
    	this.searchBarViewContainer.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		ViewGroup.LayoutParams layoutParams = this.searchBarViewContainer.getLayoutParams();
		if (layoutParams != null) {
			if (_visible) {
				layoutParams.height = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48);
			}
			else {
				layoutParams.height = 1;
			}
			this.searchBarViewContainer.setLayoutParams(layoutParams);
		}
    }
    
	
}
