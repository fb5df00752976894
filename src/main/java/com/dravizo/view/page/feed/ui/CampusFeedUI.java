package com.dravizo.view.page.feed.ui;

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
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.feed.createmessage.SelectFeedChannelSubPage;
import com.dravizo.view.page.feed.listadapters.CampusWallThreadListViewAdapter;

import java.util.List;

public class CampusFeedUI extends AbstractFeedUI<CampusWallThread> {
	
	@Nullable
	private SocialPostCategory currentlySelectedSocialPostCategory;
	
	/**
	 * {@link OLLModelAdapter} for the page
	 */
	private final OLLModelAdapter pageModelListener = new OLLModelAdapter() {
	
		@Override
		public void campusWallThreadPosted(final CampusWallThread wallThread) {
			// Only threads matching the active filter, or any thread when there is no filter, are
			// inserted, so a filtered list never shows other categories.
			if ((CampusFeedUI.this.currentlySelectedSocialPostCategory == null) || (CampusFeedUI.this.currentlySelectedSocialPostCategory.id == wallThread.post_type)) {
				CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Insertion and notify run on the UI thread because the model event may
						// arrive on another thread.
						CampusFeedUI.this.threadsListAdapter.insertAtStart(wallThread);
						CampusFeedUI.this.threadsListAdapter.hideContentEmptyView();
						CampusFeedUI.this.threadsListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		
		@Override
		public void campusWallThreadDeleted(final int campusWallThreadId) {
			CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					CampusFeedUI.this.threadsListAdapter.removeItemWithId(campusWallThreadId);
				}
			});
		}
		
		@Override
		public void campusWallCommentsFetched(int campusWallThreadId) {
			CampusFeedUI.this.threadsListAdapter.updateItemWithId(campusWallThreadId);
		}
		
		@Override
		public void campusWallThreadCommentPosted(CampusWallComment comment) {
			CampusFeedUI.this.threadsListAdapter.updateItemWithId(comment.campus_thread_id);
		}
		
		@Override
		public void campusWallThreadCommentDeleted(int campusWallThreadId, int campusWallCommentId) {
			CampusFeedUI.this.threadsListAdapter.updateItemWithId(campusWallThreadId);
		}
		
		@Override
		public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
			// Only notifications of type 2 with an object id refresh a row; the event is never
			// consumed, so other listeners still see it.
			if ((pushNotification.type == 2) && (pushNotification.extra_obj_id != null)) {
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(pushNotification.extra_obj_id);
			}
			return false;
		}
	};
	
	/**
	 * @param rootView - the container of the whole UI
	 */
	public CampusFeedUI(OLLController controller, MainView mainView, AbstractPage feedPage, View rootView) {
		super(controller, mainView, feedPage, rootView);
		// The filter starts empty so the first query covers every campus feed category.
		this.currentlySelectedSocialPostCategory = null;
		this.initListViewAttributes();
		// Registered through the page rather than the model directly, so listener lifetime follows
		// the page.
		this.feedPage.addModelListener(this.pageModelListener);
	}
	
	/**
	 * Returns the nullable {@link SocialPostCategory} the user has selected for the filter or null for no filter
	 * @return the nullable {@link SocialPostCategory} the user has selected for the filter or null for no filter
	 */
	@Nullable
	public SocialPostCategory getCurrentlySelectedSocialPostCategory() {
		return this.currentlySelectedSocialPostCategory;
	}
	
	/**
	 * Returns the comma separated ids of the campus feed post categories,
	 * or the id of the {@link SocialPostCategory} the user selected to use as a filter
	 * @return the post types query string, or null if there are no campus feed post categories
	 */
	private String getPostTypesQueryString() {
		String res;
		if (this.currentlySelectedSocialPostCategory == null) {
			// When no filter is set, the query spans all campus feed categories, e.g. ids 3, 7 and
			// 9 give "3,7,9".
			List<SocialPostCategory> campusFeedPostCategories = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
			// An empty category list yields null rather than an empty string, which callers treat
			// as nothing to query.
			if (campusFeedPostCategories.isEmpty()) {
				res = null;
			}
			else {
				StringBuilder campusCategories = new StringBuilder();
				boolean first = true;
				for (SocialPostCategory category : campusFeedPostCategories) {
					if (!first) {
						campusCategories.append(",");
					}
					first = false;
					campusCategories.append(category.id);
				}
				res = campusCategories.toString();
			}
		}
		else {
			// A selected filter always narrows the query to that one category id.
			res = this.currentlySelectedSocialPostCategory.id + "";
		}
		return res;
	}
	
	@Override
	protected boolean isSearchable() {
		return true;
	}
	
	@Override
	protected boolean isPostable() {
		// With no filter the add button is offered; with a filter it depends on whether that
		// category accepts posts.
		return (this.currentlySelectedSocialPostCategory == null) || (this.currentlySelectedSocialPostCategory.is_postable);
	}
	
	@Override
	protected CampusWallThreadListViewAdapter createListAdapter(EmptyFeedUI emptyFeedUI, PullToRefreshListViewContainer pullToRefreshListViewContainer) {
		IFeedPage feedPageInterface = (IFeedPage) this.feedPage;
		return new CampusWallThreadListViewAdapter(this.mainView, this.feedPage, this, pullToRefreshListViewContainer, emptyFeedUI, feedPageInterface.getNotifiedPostId()) {
			
			private final OLLModelAdapter modelListener = new OLLModelAdapter() {
				
				@Override
				public void campusFeedPostCategoriesChanged() {
					// The listener removes itself before refreshing, so one category change
					// triggers one refresh and a dead page does nothing.
					if (!CampusFeedUI.this.feedPage.isKilled()) {
						CampusFeedUI.this.controller.getModel().removeOLLModelListener(this);
						
						//post types changed - refresh page
						CampusFeedUI.this.refreshUI();
					}
				}
			};
			
			@Override
			protected void refreshQuery(int firstResultIndex, int lastResultIndex, Runnable onFirstQueryResultOperation, Runnable onFailureCallbackOperation) {
				String postTypes = CampusFeedUI.this.getPostTypesQueryString();
				// With no categories the server is not queried; instead the page waits for a
				// category change and then refreshes.
				if (Utils.isStringNullOrEmpty(postTypes)) {
					//no post types to query
					//register so we are notified when category changes
					CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (!CampusFeedUI.this.feedPage.isKilled()) {
								// Removing before adding keeps the listener registered at most
								// once across repeated refreshes.
								CampusFeedUI.this.controller.getModel().removeOLLModelListener(modelListener);
								CampusFeedUI.this.feedPage.addModelListener(modelListener);
							}
						}
					});
				}
				else {
					super.refreshQuery(firstResultIndex, lastResultIndex, onFirstQueryResultOperation, onFailureCallbackOperation);
				}
			}
			
			@Override
			protected boolean isPostable() {
				return CampusFeedUI.this.isPostable();
			}
		};
	}
	
	@Override
	public void refreshUI(Runnable onFirstQueryResultOperation) {
		// The query string is pushed into the adapter before the base refresh so the new query
		// uses the current filter.
		if (this.threadsListAdapter != null) { //null check in case we call this before ui is initialized
			String postTypes = this.getPostTypesQueryString();
			((CampusWallThreadListViewAdapter) this.threadsListAdapter).setPostTypesQueryString(postTypes);
			super.refreshUI(onFirstQueryResultOperation);
		}
	}
	
	/**
	 * Sets the {@link SocialPostCategory} used as filter, or null for no filter, and refreshes the UI
	 * @param socialPostCategory
	 */
	public void setCurrentlySelectedSocialPostCategory(@Nullable SocialPostCategory socialPostCategory) {
		this.currentlySelectedSocialPostCategory = socialPostCategory;
		this.refreshUI();
	}

	@Override
	public void actionAddButton() {
		if (this.isPostable()) {
			// Without a filter the user first picks a channel; with one, posting goes straight
			// into that category.
			if (!Utils.isStringNullOrEmpty(this.getPostTypesQueryString())) { //means there are categories to post in
				if (this.currentlySelectedSocialPostCategory == null) {
					this.feedPage.openPage(new SelectFeedChannelSubPage(this.mainView));
				}
				else {
					this.feedPage.openPage(new CreateCWTSubPage(this.mainView, this.currentlySelectedSocialPostCategory, false));
				}
			}
		}
	}
}
