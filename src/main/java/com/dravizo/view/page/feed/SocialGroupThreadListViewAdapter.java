/*
 * Loads the social group threads of the group chosen with setSelectedGroupId into the wall list
 * and drives the empty-state view. Each refresh reads the feed UI's search text and the selected
 * id. With no group it hands off to queryResult without a list. A group missing from the model, or
 * with min_posting_member_type 100, gets an empty list and no request. Any other group is queried
 * from the web service, and the first page decides whether the empty view shows. Subclasses
 * choose, through isPostable, which empty message appears.
 */
package com.dravizo.view.page.feed;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.tabs.AbstractFeedUI;

import java.util.ArrayList;

/**
 * Generic listview adapter to display social group threads in a wall layout
 *
 */
public abstract class SocialGroupThreadListViewAdapter extends AbstractSocialGroupThreadListViewAdapter {
	
	/**
	 * Source of the search text, read once at the start of each refresh.
	 */
	private final AbstractFeedUI feedUI;
	private final EmptyFeedUI emptyFeedUI;
	/**
	 * The same container as the feedListView given to the constructor, kept so pull-to-refresh can
	 * be switched on and off.
	 */
	private final PullToRefreshListViewContainer pullToRefreshListViewContainer;
	
	/**
	 * Starts as null whatever groupId is handed to the superclass; only setSelectedGroupId changes
	 * it.
	 */
	private Integer selectedGroupId;
	
	
	public SocialGroupThreadListViewAdapter(MainView mainView, AbstractPage page, AbstractFeedUI feedUI, PullToRefreshListViewContainer feedListView, EmptyFeedUI emptyFeedUI, Integer groupId, float footer_progress_bar_height_dpi, boolean comment_button_enabled) {
		super(mainView, page, feedListView, groupId, footer_progress_bar_height_dpi, comment_button_enabled);
		
		this.selectedGroupId = null;
		this.feedUI = feedUI;
		this.emptyFeedUI = emptyFeedUI;
		this.pullToRefreshListViewContainer = feedListView;
	}
	
	/**
	 * Returns true if the user is allowed to post in the current group (only used to display an appropriate message in the display)
	 */
	protected abstract boolean isPostable();
	
	
	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// Both values are captured once, so the request and its empty message match the search and
		// group that were current when the refresh began.
		final String usedSearchText = this.feedUI.getSearchText();
		final Integer _groupId = this.selectedGroupId;
		if (_groupId == null) {
			// No selected group: the four-argument queryResult is called and no list is supplied.
			this.queryResult(_start, _end, _preRunnable, _postRunnable);
		} else {
			SocialGroup associatedGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(_groupId);
			// 100 is the minimum posting member type for which no posts can be seen
			if (associatedGroup == null || associatedGroup.min_posting_member_type == 100) {
				//we can't see any wall posts, no call to the webserver to get the posts is done
				this.queryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<SocialGroupThread>());
				// For an unknown or hidden group the empty view is hidden, not shown.
				this.emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
			} else {
				this.controller.getWebserviceAPISubController().getSocialGroupThreads(_groupId, _start, _end, usedSearchText, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
					@Override
					protected void requestResult(final ResourcesListResource<SocialGroupThread> _resource) {
						SocialGroupThreadListViewAdapter.this.queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
						
						//displaying empty view if needed
						if (_start == 1) {
							// Only the first page (start 1) updates the empty view, so loading
							// later pages never toggles it. The view is shown only for a non-null
							// empty list and hidden otherwise, including for a null response.
							SocialGroupThreadListViewAdapter.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (_resource != null && _resource.resourcesList.isEmpty()) {
										int emptyMessageResId;
										
										// message for an empty search result, or for a postable / non-postable group
										if (Utils.isStringNullOrEmpty(usedSearchText) == false) {
											// A non-empty search text takes precedence;
											// postability matters only when the search is empty.
											emptyMessageResId = 2131165749;
										} else {
											emptyMessageResId = SocialGroupThreadListViewAdapter.this.isPostable() ? 2131165747 : 2131165748;
										}
										
										SocialGroupThreadListViewAdapter.this.emptyFeedUI.setUIState(SocialGroupThreadListViewAdapter.this.controller.getMainActivity(), true, 2130837685, emptyMessageResId);
									} else {
										SocialGroupThreadListViewAdapter.this.emptyFeedUI.setUIState(SocialGroupThreadListViewAdapter.this.controller.getMainActivity(), false, -1, -1);
									}
								}
							});
						}
						
					}
				});
			}
			
		}
	}
	
	@Override
	public void hideContentEmptyView() {
		// Hides the view with the same arguments as a non-empty first page.
		this.emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
	}
	
	public void setSelectedGroupId(Integer groupId) {
		// Set at once; the list look is updated later on the UI thread by reading the field, so it
		// reflects the value current when the runnable runs.
		this.selectedGroupId = groupId;
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No group gives divider height 0 and disables pull-to-refresh; any group gives
				// divider height 1 and enables it.
				SocialGroupThreadListViewAdapter.this.listView.setDividerHeight(SocialGroupThreadListViewAdapter.this.selectedGroupId == null ? 0 : 1);
				SocialGroupThreadListViewAdapter.this.pullToRefreshListViewContainer.setPullToRefreshMotionEnabled(SocialGroupThreadListViewAdapter.this.selectedGroupId != null);
			}
		});
	}
	
}
