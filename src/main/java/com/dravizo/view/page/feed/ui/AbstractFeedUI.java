/*
 * Base for a feed tab that shows posts of type T in a pull-to-refresh list, with a search bar
 * header, a post header and an empty-feed footer. The constructor builds the headers, asks the
 * subclass for the adapter and attaches everything. Subclasses then call initListViewAttributes to
 * wire the scroll-to-top button, the avatar and the new-message button. Searching stores the typed
 * text and reloads the list, and refreshUI clears the adapter and fetches the most recent posts on
 * the UI thread. Subclasses decide posting and search rights through isPostable and isSearchable,
 * which also gate header visibility.
 */
package com.dravizo.view.page.feed.ui;

import android.graphics.Color;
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
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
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
import com.dravizo.view.page.feed.listadapters.AbstractFeedPostListViewAdapter;

import java.util.List;

public abstract class AbstractFeedUI<T extends FeedPost> {

	
	
	/**
	 * Row index the first visible item must reach before the scroll-to-top button may appear;
	 * while the first visible row is below 10 the button stays hidden.
	 */
	private static final int MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING = 10;
	
	
	//Current filtering
	private String currentSearchString = "";

	//These attributes are initialized in createAndAddSearchHeaderView()
	private View searchBarViewContainer;
	/**
	 * Null until createAndAddSearchHeaderView runs, which is why the scroll listener checks it.
	 */
	private UISearchInfo<String> uiSearchInfo;
	
	/**
	 * Either the default post header or a child of the subclass header; set in
	 * createAndAddTopHeaderView and then used for the avatar, the new-message button and
	 * visibility.
	 */
	private View groupPostHeader;
	
	
	//
	//Component
	//
	
	protected final OLLController controller;
	protected final MainView mainView;
	protected final AbstractPage feedPage;

	//
	//UI
	//
	protected final AbstractFeedPostListViewAdapter<T> threadsListAdapter;
	private final PullToRefreshListViewContainer feedPostsPullToRefreshListViewContainer;
	
	
	
	

	protected AbstractFeedUI(OLLController controller, MainView mainView, AbstractPage feedPage, View tabContentView) {
		this.controller = controller;
		this.mainView = mainView;
		this.feedPage = feedPage;
		
		// The tab content view must contain a PullToRefreshListViewContainer with this id.
		this.feedPostsPullToRefreshListViewContainer = (PullToRefreshListViewContainer)tabContentView.findViewById(R.id.page_feed_tab_threads_list);
		
		this.feedPostsPullToRefreshListViewContainer.getListView().setDivider(null);
		this.feedPostsPullToRefreshListViewContainer.getListView().setDividerHeight(0);
		
		// Headers are added in this order, so the search bar sits above the top header. Both
		// headers and the footer are added before setAdapter, which older ListView versions
		// require.
		this.createAndAddSearchHeaderView();
		this.createAndAddTopHeaderView();
		EmptyFeedUI emptyContentUI = new EmptyFeedUI(this.controller.getMainActivity(), this.feedPostsPullToRefreshListViewContainer.getListView());
		// createListAdapter runs while this constructor runs, so fields a subclass sets in its own
		// constructor are not yet assigned when it is called.
		this.threadsListAdapter = this.createListAdapter(emptyContentUI, this.feedPostsPullToRefreshListViewContainer);
					
		this.feedPostsPullToRefreshListViewContainer.getListView().addFooterView(emptyContentUI.getRootView());
		this.feedPostsPullToRefreshListViewContainer.setAdapter(this.threadsListAdapter);
	}
	
	
	private void createAndAddSearchHeaderView(){
		this.searchBarViewContainer = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_search_bar_with_separator, this.feedPostsPullToRefreshListViewContainer.getListView(), false);
		
		final EditText textSearchEditText = (EditText)this.searchBarViewContainer.findViewById(R.id.component_search_bar_search_edittext);
		
		this.uiSearchInfo = new UISearchInfo<String>(this.controller.getMainActivity(), this.searchBarViewContainer, 0, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button){
			@Override
			protected void searchResultListChanged(List<String> newList){

			}
			@Override
			protected void performSearch(String s, final Callback<List<String>> callback){
				if (AbstractFeedUI.this.threadsListAdapter != null){
					AbstractFeedUI.this.currentSearchString = textSearchEditText.getText().toString();
					AbstractFeedUI.this.refreshUI(new Runnable(){
						@Override
						public void run(){
							callback.result(null);
						}
					});
				}
			}
		};
		
		
		
		
		this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(this.searchBarViewContainer);
	}
	
	private void createAndAddTopHeaderView(){
		View topView = this.createTopHeaderView(this.controller, this.feedPostsPullToRefreshListViewContainer.getListView());
		// Without a subclass header, the default post header becomes the top header itself.
		if (topView == null){
			topView = this.createPostHeaderView(this.controller, this.feedPostsPullToRefreshListViewContainer.getListView());
			this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(topView);
			
			this.groupPostHeader = topView;
		}
		else{
			this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(topView);
			
			// With a subclass header, the post header is looked up inside it by id; it is null if
			// the layout lacks that id, and then no background is set.
			this.groupPostHeader = topView.findViewById(R.id.page_feed_social_group_post_header_view);
		}

		//Set background of top view
		if (this.groupPostHeader != null){
			OLLRFBGDrawable.createSquareLightBg(this.groupPostHeader, true, Color.WHITE, null);
		}
	}

	private View createPostHeaderView(final OLLController controller, OLLAListView listView){
		View groupView = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.page_feed_social_group_post_header, listView, false);		
		return groupView;
	}

	/**
	 * @return the logged in user avatar image (or null if no user logged)
	 */
	@Nullable
	private AndroidImageLoaderUtils.OLLLoadableImage getUserAvatarImage(){
		User user = this.controller.getSessionManager().getCurrentUser();
		// A new loadable image is built from the thumbnail URL on each call.
		return user == null ? null : new AndroidImageLoaderUtils.OLLLoadableImage(user.avatar_thumb_url);
	}
	
	/**
	 * Creates the list view adapter to use for this fragment
	 * @param emptyContentUI the empty content ui to use
	 * @param pullToRefreshListViewContainer the {@link PullToRefreshListViewContainer} in which to add the list view
	 * @return the list view adapter to use for this fragment
	 */
	protected abstract AbstractFeedPostListViewAdapter<T> createListAdapter(EmptyFeedUI emptyContentUI, PullToRefreshListViewContainer pullToRefreshListViewContainer);
	
	@Nullable
	protected View createTopHeaderView(final OLLController controller, @SuppressWarnings("unused") ListView listView){
		// Returning null makes the base class fall back to the default post header.
		return null;
	}
	
	
	protected abstract void actionAddButton();
	
	/**
	 * @return the current search string
	 */
	public String getSearchText(){
		return this.currentSearchString;
	}

	/**
	 * Subclasses call this once after construction, since it reads groupPostHeader and their own
	 * isPostable and isSearchable.
	 */
	protected void initListViewAttributes(){
		// The button is looked up in the list container's parent, so it must be a sibling view in
		// the tab layout.
		Button scrollToTopButton = (Button)((View)this.feedPostsPullToRefreshListViewContainer.getParent()).findViewById(R.id.page_feed_tab_page_up_button);
		
		scrollToTopButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_JUMP_TO_START_BUTTON){
			@Override
			public void onClickImpl(@SuppressWarnings("unused") View v, OLLAUIActionListenerCallback callback){
				
				//We jump to top only if the list has more than one item
				if (AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getCount() > 1){
					// getCount includes the header and footer rows, so the threshold counts them
					// too; the fling is stopped before jumping to the first row.
					AndroidUtils.stopFlingOnListView(AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView());
					AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().setSelection(0);
				}
				callback.onUIActionCompleted();
			}
		});
		
		scrollToTopButton.setVisibility(View.INVISIBLE);

		this.feedPostsPullToRefreshListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener(){
			// Position from the previous onScroll call, used to tell scrolling up from scrolling
			// down.
			int lastItemIndex = -1;
			int lastItemScrollY = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				if (AbstractFeedUI.this.uiSearchInfo != null)
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScrollStateChanged(view, scrollState);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
				if (AbstractFeedUI.this.uiSearchInfo != null)
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
				//We always hide the scroll to top button near the top of the list
				if (firstVisibleItem < MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING){
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollToTopButton, View.INVISIBLE);
					return;
				}
				
				View c = AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getChildAt(0);
				if (c == null)
					return;
				
				// Pixels the first child is scrolled past the list top; for example, a child top
				// of -40 gives 40.
				int scrollY = -c.getTop();
				//Show
				if ((this.lastItemIndex > firstVisibleItem) || ((this.lastItemIndex == firstVisibleItem) && (this.lastItemScrollY > scrollY))){
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollToTopButton, View.VISIBLE);
				}
				//Hide
				if ((this.lastItemIndex < firstVisibleItem) || ((this.lastItemIndex == firstVisibleItem) && (this.lastItemScrollY < scrollY))){
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollToTopButton, View.INVISIBLE);
				}
				// Saved only past the first 10 rows and with a child present, so after returning
				// from near the top the first comparison uses the values stored before.
				this.lastItemIndex = firstVisibleItem;
				this.lastItemScrollY = scrollY;
			}
		});
		
		
		//Sets the logged user avatar image in the post group post header
		WebRoundImageView userProfileImage = ((WebRoundImageView)this.groupPostHeader.findViewById(R.id.page_feed_social_group_post_header_user_avatar_imageview));
		// Passes null when nobody is logged in.
		userProfileImage.setImage(this.getUserAvatarImage());
		
		//Set OnClickListener of new message button
		View newMessageButton = this.groupPostHeader.findViewById(R.id.page_feed_social_group_post_header_new_message_button);
		newMessageButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_MESSAGE_TEXT){
			@Override
			public void onClickImpl(@SuppressWarnings("unused") View v, OLLAUIActionListenerCallback callback){
				// The press runs the subclass's add action only when posting is allowed; otherwise
				// the callback is not completed.
				if (AbstractFeedUI.this.isPostable()){
					AbstractFeedUI.this.actionAddButton();
					callback.onUIActionCompleted();
				}
			}
		});
		
		
		//Update add button
		this.setPostButtonVisible(this.isPostable());
		// Initial visibility for the header controls; subclasses may change it later through the
		// same setters.
		this.setSearchVisible(this.isSearchable());
	}
	
	/**
	 * @return true if the user is allowed to post on this feed or if he can instead only read from it (only used when showing the post button header)
	 */
	protected abstract boolean isPostable();
	
	/**
	 * @return true if the feeds has the search bar header
	 */
	protected abstract boolean isSearchable();
	
	
	@SuppressWarnings("unused")
	public final void refreshUI(){
		this.refreshUI(null);
	}
	
	protected void refreshUI(final Runnable postRefreshRunnable){
		// Always posted to the UI thread, so callers on any thread may use it. The adapter is
		// cleared before fetching the most recent posts, and postRefreshRunnable is handed to that
		// fetch.
		this.controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (AbstractFeedUI.this.threadsListAdapter != null){
					AbstractFeedUI.this.threadsListAdapter.clear();
					AbstractFeedUI.this.threadsListAdapter.refreshMostRecent(postRefreshRunnable);
				}
			}
		});
	}
	
	/**
	 * Sets whether the post header is visible or not
	 * @param visible whether the post header is visible or not
	 */
	protected void setPostButtonVisible(boolean visible){
		
		// Visibility needs both the caller's flag and isPostable, but the height follows the flag
		// alone: visible true with posting denied leaves an invisible 65 dp gap.
		boolean shown = visible && this.isPostable();
		
		this.groupPostHeader.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		ViewGroup.LayoutParams params = this.groupPostHeader.getLayoutParams();
		if (params != null){
			if (visible){
				params.height = (int)AndroidUtils.dipToPixels(this.controller.getMainActivity(), 65);
			}
			else{
				// A hidden header keeps a 1 px height rather than being removed from the list.
				params.height = 1;
			}
			this.groupPostHeader.setLayoutParams(params);
		}
	}
	
	/**
	 * Sets the search visibility
	 * @param visible whether the search should be visible or not 
	 */
	protected void setSearchVisible(boolean visible){
		
		// Same rule as the post header: the bar shows only when it is also searchable, while the
		// 48 dp height depends on the flag alone.
		boolean shown = visible && this.isSearchable();
		
		this.searchBarViewContainer.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		ViewGroup.LayoutParams params = this.searchBarViewContainer.getLayoutParams();
		if (params != null){
			if (visible){
				params.height = (int)AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48);
			}
			else{
				params.height = 1;
			}
			this.searchBarViewContainer.setLayoutParams(params);
		}
	}
}
