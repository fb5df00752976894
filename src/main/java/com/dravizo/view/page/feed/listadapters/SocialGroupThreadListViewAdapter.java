/*
 * Loads the thread list for the currently selected social group and decides when the empty-feed
 * footer shows. refreshQuery picks one of three paths: with no group it calls queryResult without
 * a list, with an unusable group it returns an empty list, and otherwise it fetches threads from
 * the webservice. On the first page of a fetch it shows or hides the empty view.
 * setSelectedGroupId stores the group that later queries use and adjusts the list's dividers and
 * pull-to-refresh, but it does not start a refresh itself.
 */
package com.dravizo.view.page.feed.listadapters;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.ui.AbstractFeedUI;
import com.dravizo.view.page.feed.ui.EmptyFeedUI;

import java.util.ArrayList;

/**
 * List View adapter
 *
 */
public abstract class SocialGroupThreadListViewAdapter extends AbstractSocialGroupThreadListViewAdapter {
	
	private final AbstractFeedUI feedUI;
	private final EmptyFeedUI emptyFeedUI;
	
	
	private final PullToRefreshListViewContainer pullToRefreshListViewContainer;
	/**
	 * Null means no group is selected, and refreshQuery then skips the webservice entirely.
	 */
	private Integer selectedGroupId = null;

	public SocialGroupThreadListViewAdapter(MainView mainView, AbstractPage feedPage, AbstractFeedUI feedUI, PullToRefreshListViewContainer pullToRefreshListViewContainer, EmptyFeedUI emptyFeedUI, Integer notifiedPostId, float notifiedContentLikeOnlyValue) {
		super(mainView, feedPage, pullToRefreshListViewContainer, notifiedPostId, notifiedContentLikeOnlyValue);
		this.feedUI = feedUI;
		this.emptyFeedUI = emptyFeedUI;
		this.pullToRefreshListViewContainer = pullToRefreshListViewContainer;
	}
	
	
	
	@Override
	public void hideContentEmptyView() {
		// Passing false hides the empty view, so -1 stands in for both the image and the message
		// ids.
		this.emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
	}

	
	
	/**
	 * @return boolean if user can post (create)
	 */
	protected abstract boolean isPostable();

	/**
	 * Fetches the threads if a query is required
	 * @param _start - start num of items
	 * @param _end - end num of items
	 * @param _preRunnable - pre runnable
	 * @param _postRunnable - post runnable
	 */
	@Override
	protected void refreshQuery(final int _start, final int _end, Runnable _preRunnable, Runnable _postRunnable) {
		
		// The text is read before the request so the empty message matches the search that was
		// actually sent, even if the search box changes before the callback runs.
		final String usedSearchText = this.feedUI.getSearchText();

		// A local copy keeps the whole query on one group even if setSelectedGroupId runs
		// mid-call.
		final Integer selectedGroupIdFinal = this.selectedGroupId;
		if (selectedGroupIdFinal == null) {
			this.queryResult(_start, _end, _preRunnable, _postRunnable);
			return;
		}
		
		SocialGroup socialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(selectedGroupIdFinal);
		// A group that is missing from the counter, or whose min_posting_member_type is 100, gets
		// an empty list and a hidden empty view without any request.
		if (socialGroup == null || socialGroup.min_posting_member_type == 100) {
			this.queryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<SocialGroupThread>());
			this.emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
		}
		else {
			
			this.controller.getWebserviceAPISubController().getSocialGroupThreads(selectedGroupIdFinal, _start, _end, usedSearchText, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
				@Override
				protected void requestResult(ResourcesListResource<SocialGroupThread> _resource) {
					SocialGroupThreadListViewAdapter.this.queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					
					// If getting first results, check if we need to show the "no content" view or not
					if (_start == 1) {
						SocialGroupThreadListViewAdapter.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null resource falls to the else branch and hides the empty
								// view rather than showing it.
								if (_resource != null && _resource.resourcesList.isEmpty()) {
									// Set the no content view visible with the proper message
									
									int messageId;
									// Search text takes priority, so an empty search result shows
									// the no-results message even when posting is allowed.
									if (!Utils.isStringNullOrEmpty(usedSearchText)) {
										messageId = R.string.wall_posts_no_results_message;
									}
									else if (SocialGroupThreadListViewAdapter.this.isPostable()) {
										messageId = R.string.wall_posts_empty_message;
									}
									else {
										messageId = R.string.wall_posts_empty_not_postable_message;
									}
									
									SocialGroupThreadListViewAdapter.this.emptyFeedUI.setUIState(SocialGroupThreadListViewAdapter.this.controller.getMainActivity(), true,
											R.drawable.flat_placeholder_classwall, messageId);
									
								}
								else {
									// Otherwise, hide the no content view
									SocialGroupThreadListViewAdapter.this.emptyFeedUI.setUIState(SocialGroupThreadListViewAdapter.this.controller.getMainActivity(), false, -1, -1);
								}
							}
						});
					}
					
				}
			});
		}
	}

	/**
	 * Callers must refresh separately for the new group to be queried.
	 */
	public void setSelectedGroupId(Integer _selectedGroupId) {
		this.selectedGroupId = _selectedGroupId;
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The field is read when the runnable executes, so if several calls queue up, each
				// runnable uses the latest selection: no divider and no pull-to-refresh without a
				// group.
				SocialGroupThreadListViewAdapter.this.listView.setDividerHeight(SocialGroupThreadListViewAdapter.this.selectedGroupId == null ? 0 : 1);
				SocialGroupThreadListViewAdapter.this.pullToRefreshListViewContainer.setPullToRefreshMotionEnabled(SocialGroupThreadListViewAdapter.this.selectedGroupId != null);
			}
		});
	}
	
}
