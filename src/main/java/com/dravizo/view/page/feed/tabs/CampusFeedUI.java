package com.dravizo.view.page.feed.tabs;

import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.CampusWallThreadListViewAdapter;
import com.dravizo.view.page.feed.EmptyFeedUI;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTSubPage;

import java.util.List;

/**
 * Campus wall tab: it filters threads by one optional post category, or by all campus feed
 * categories when none is selected.
 */
public class CampusFeedUI extends AbstractFeedUI<CampusWallThread> {
	
	@Nullable
	private SocialPostCategory currentlySelectedSocialPostCategory;
	
	/**
	 * Campus Feed page constructor
	 * @param _controller OLLController
	 * @param _mainView MainView
	 * @param _feedPage AbstractPage
	 * @param _feedRootView View
	 */
	public CampusFeedUI(OLLController _controller, MainView _mainView, AbstractPage _feedPage, View _feedRootView) {
		super(_controller, _mainView, _feedPage, _feedRootView);
		// A null category means all categories; it must be set before initListViewAttributes,
		// which calls isPostable.
		this.currentlySelectedSocialPostCategory = null;
		this.initListViewAttributes();
		
		// Register model listener to keep the list in sync with thread and comment changes
		this.feedPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void campusWallCommentsFetched(int _campusThreadId) {
				// Comment changes only refresh the affected thread row; the list is not refetched.
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(_campusThreadId);
			}
			
			@Override
			public void campusWallThreadCommentDeleted(int _campusThreadId, int _commentId) {
				// Will reflect the change on the campus thread comment
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(_campusThreadId);
			}
			
			@Override
			public void campusWallThreadCommentPosted(CampusWallComment _campusWallThreadComment) {
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(_campusWallThreadComment.campus_thread_id);
			}
			
			@Override
			public void campusWallThreadDeleted(final int _campusWallThreadID) {
				CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CampusFeedUI.this.threadsListAdapter.removeItemWithId(_campusWallThreadID);
					}
				});
			}
			
			@Override
			public void campusWallThreadPosted(final CampusWallThread _campusWallThread) {
				// A new thread is inserted only when no category is selected or its post_type
				// matches the selected category id.
				if (CampusFeedUI.this.currentlySelectedSocialPostCategory != null && CampusFeedUI.this.currentlySelectedSocialPostCategory.id != _campusWallThread.post_type) {
					// The newly posted campus wall does not belong to the currently selected social post category
					// so we do nothing
					return;
				}
				CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Insert, hide the empty view, then notify, so a previously empty feed
						// shows the new thread without a refetch.
						CampusFeedUI.this.threadsListAdapter.insertAtStart(_campusWallThread);
						CampusFeedUI.this.threadsListAdapter.hideContentEmptyView();
						CampusFeedUI.this.threadsListAdapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _pushNotification) {
				// Only type-2 notifications that carry an object id update a row. Returning false
				// lets other listeners also receive the notification.
				if (_pushNotification.type == 2 && _pushNotification.extra_obj_id != null) {
					CampusFeedUI.this.threadsListAdapter.updateItemWithId(_pushNotification.extra_obj_id);
				}
				return false;
			}
		});
	}


	
	
	@Override
	public void actionAddButton() {
		// The create page opens only when the feed is postable and at least one category id is
		// known.
		if (this.isPostable() && !Utils.isStringNullOrEmpty(this.getPostTypesQueryString())) {
			this.feedPage.openPage(new CreateCWTSubPage(this.mainView, this.currentlySelectedSocialPostCategory));
		}
	}




	@Override
	protected CampusWallThreadListViewAdapter createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _rtfView) {

    	IFeedPage feedPage = (IFeedPage) this.feedPage;
		return new CampusWallThreadListViewAdapter(this.mainView, this.feedPage, this,
				_rtfView,
				_emptyFeedUI,
				feedPage.getNotifiedPostId(),
				feedPage.isNotifiedContentLikeOnly()
		) {
			// One-shot listener: once categories arrive it unregisters itself and refreshes, which
			// runs refreshQuery again with a non-empty query string.
			private final OLLModelAdapter modelListener = new OLLModelAdapter() {
				@Override
				public void campusFeedPostCategoriesChanged() {
					// A killed page is ignored, and the listener stays registered.
					if (CampusFeedUI.this.feedPage.isKilled()) {
						// If the campus wall page is killed, then we do nothing
						return;
					}
					controller.getModel().removeOLLModelListener(this);
					CampusFeedUI.this.refreshUI();
				}
			};

			@Override
			protected boolean isPostable() {
				return CampusFeedUI.this.isPostable();
			}
			
			@Override
			protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
				// With no known categories no request is made; the refresh resumes from the
				// categories-changed event instead.
				if (Utils.isStringNullOrEmpty(CampusFeedUI.this.getPostTypesQueryString())) {
					// No post categories to query yet: add a listener to react to the campusFeedPostCategoriesChanged() event
					// so the campus wall gets refreshed once the categories are known
					this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (CampusFeedUI.this.feedPage.isKilled()) {
								// If the campus wall page is killed, then we do nothing
								return;
							}
							// Remove old listener (should not be present anyway)
							controller.getModel().removeOLLModelListener(modelListener);
							CampusFeedUI.this.feedPage.addModelListener(modelListener);
						}
					});

				} else {
					// Case where we have a query string. We refresh the campus wall
					super.refreshQuery(_start, _end, _preRunnable, _postRunnable);
				}
			}

		};
	}
	
	/** @return String of ids separated by commas */
	private String getPostTypesQueryString() {
		// Result: a comma-separated id list such as "3,5,9", a single id such as "7", or null when
		// there are no categories.
		String postTypesQueryString;
		if (this.currentlySelectedSocialPostCategory == null) {
			// use all campus feed post categories (not necessarily postable)
			List<SocialPostCategory> socialPostTypes = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
			if (socialPostTypes.isEmpty()) {
				postTypesQueryString = null;
			}
			else {
				// Create the query string by concatenating the ids.
				StringBuilder sb = new StringBuilder();
				// Despite its name, this flag is true after the first id is written, so commas go
				// only between ids.
				boolean first = false;
				for (SocialPostCategory socialPostCategory : socialPostTypes) {
					if (first) {
						sb.append(",");
					}
					sb.append(socialPostCategory.id);
					first = true;
				}
				postTypesQueryString = sb.toString();
				
			}
		}
		else {
			// use only one specific post type
			postTypesQueryString = this.currentlySelectedSocialPostCategory.id+"";
		}
		return postTypesQueryString;
	}
	
	@Nullable
	public SocialPostCategory getCurrentlySelectedSocialPostCategory() {
		return this.currentlySelectedSocialPostCategory;
	}
	
	@Override
	protected boolean isPostable() {
		// With no category selected the feed counts as postable; otherwise the category's
		// is_postable flag decides.
		return this.currentlySelectedSocialPostCategory == null || this.currentlySelectedSocialPostCategory.is_postable;
	}
	
	@Override
	protected boolean isSearchable() {
		return true;
	}
	
	@Override
	public void refreshUI(Runnable _postRefreshRunnable) {
		// Skipped while the adapter is still null during super construction.
		if (this.threadsListAdapter != null) {
			String postTypesQueryString = this.getPostTypesQueryString();
			// Set the post types here just before running the parent method.
			// threadsListAdapter is declared as AbstractFeedPostListViewAdapter, so it is cast to reach setPostTypesQueryString
			((CampusWallThreadListViewAdapter) this.threadsListAdapter).setPostTypesQueryString(postTypesQueryString);
			super.refreshUI(_postRefreshRunnable);
		}
	}
	
	public void setCurrentlySelectedSocialPostCategory(@Nullable SocialPostCategory _currentlySelectedSocialPostCategory) {
		this.currentlySelectedSocialPostCategory = _currentlySelectedSocialPostCategory;
		// Changing the category always clears and reloads the feed.
		this.refreshUI();
	}
	
}
