/*
 * Loads pages of campus wall threads, filtered by the post-types string, the feed UI's search text
 * and a self-posts flag. When the first page comes back empty it shows an empty-feed placeholder,
 * and otherwise it hides it. The search text is read once per request, so the same value later
 * picks the empty message. After queryResult has taken each page, a first-page result is handled
 * on the UI thread. Subclasses supply isPostable and may override isSelfPostsOnly.
 */
package com.dravizo.view.page.feed.listadapters;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.ui.AbstractFeedUI;
import com.dravizo.view.page.feed.ui.EmptyFeedUI;

public abstract class CampusWallThreadListViewAdapter extends AbstractCampusWallThreadListViewAdapter {
	
	/**
	 * Starts as null and is read on every refreshQuery, so it must be set before a refresh for the
	 * filter to apply.
	 */
	private String postTypesQueryString = null;
	
	private final AbstractFeedUI feedUI;
	
	private final EmptyFeedUI emptyFeedUI;
	
	public CampusWallThreadListViewAdapter(MainView _mainView, AbstractPage _parentPage, AbstractFeedUI _feedUI, PullToRefreshListViewContainer _container, EmptyFeedUI _emptyFeedUI, Integer _pageSize) {
		// The query-string-changed delay is passed as 0.
		super(_mainView, _parentPage, _container, _pageSize,0);	
		this.feedUI = _feedUI;
		this.emptyFeedUI = _emptyFeedUI;
	}

	public String getPostTypesQueryString() {
		return this.postTypesQueryString;
	}
	public void setPostTypesQueryString(String _postTypesQueryString) {
		this.postTypesQueryString = _postTypesQueryString;
	}

	@Override
	protected void refreshQuery(int _start, int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// Read before the request so that the empty message matches the search that produced the
		// result, even if the text changes while the request is running.
		final String usedSearchText = CampusWallThreadListViewAdapter.this.feedUI.getSearchText();
		this.controller.getWebserviceAPISubController().getCampusWallThreads(
				_start,
				_end,
				this.postTypesQueryString,
				usedSearchText,
				this.isSelfPostsOnly(),
				new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
					@Override
					protected void requestResult(final ResourcesListResource<CampusWallThread> _resource) {
						// The base class takes every page first. The placeholder is then handled
						// only when _start is 1, which is the first page.
						CampusWallThreadListViewAdapter.this.queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
						//If this is the first query.
						if (_start == 1) {
							CampusWallThreadListViewAdapter.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only a non-null, empty list shows the placeholder. A null
									// resource hides it, the same way a non-empty page does.
									if ((_resource != null) && _resource.resourcesList.isEmpty()) {

										// Non-empty search text picks the no-results message. With
										// no search text, isPostable chooses between the two empty
										// messages. Example: empty search and isPostable false
										// gives wall_posts_empty_not_postable_message.
										int emptyMessageId = (!Utils.isStringNullOrEmpty(usedSearchText)) ?
												R.string.wall_posts_no_results_message : (isPostable() ?
												R.string.wall_posts_empty_message :
												R.string.wall_posts_empty_not_postable_message);

										CampusWallThreadListViewAdapter.this.emptyFeedUI.setUIState(
												CampusWallThreadListViewAdapter.this.controller.getMainActivity(),
												true,
												R.drawable.flat_placeholder_wall,
												emptyMessageId);
									} else {
										// Passing false hides the placeholder, with -1 given for
										// both the image and the message.
										CampusWallThreadListViewAdapter.this.emptyFeedUI.setUIState(
												CampusWallThreadListViewAdapter.this.controller.getMainActivity(),
												false,
												-1,
												-1);
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Defaults to all users' posts; subclasses return true to ask only for the user's own posts.
	 */
	protected boolean isSelfPostsOnly() {
		return false;
	}
	
	protected abstract boolean isPostable();

	/**
	 * Hides the placeholder with the same call that a non-empty first page uses.
	 */
	@Override
	public void hideContentEmptyView() {
		this.emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
	}

}
