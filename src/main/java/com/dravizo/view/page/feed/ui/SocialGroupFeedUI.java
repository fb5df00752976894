/*
 * Shows the thread feed of one social group whose nullable id can be swapped later through
 * setSocialGroupId. The constructor registers a model listener and a session listener on the page,
 * then calls setSocialGroupIdAndRefresh, which passes the id to the list adapter and the members
 * header and refreshes. Each refresh queues a header update on the UI thread that shows the post
 * and search buttons only when there is a group id, a current user and a matching group in the
 * unread-content counter. Thread and comment events become insert, remove or update calls on the
 * adapter.
 */
package com.dravizo.view.page.feed.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.feed.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.feed.listadapters.SocialGroupThreadListViewAdapter;
import com.dravizo.view.uidatainfo.socialgroup.SocialGroupMembersPreviewView;

public class SocialGroupFeedUI extends AbstractFeedUI<SocialGroupThread> {
	
	/**
	 * Null means no group is shown: both header buttons stay hidden and actionAddButton opens
	 * nothing.
	 */
	private Integer socialGroupId;
	
	/** Header view that previews the social group members */
	private SocialGroupMembersPreviewView membersPreviewView;
	
	/**
	 * Cached membership of the current group; socialGroupsListChanged compares against it so that
	 * only a change in membership causes a refresh.
	 */
	private boolean lastIsMemberValue;
	
	/**
	 * {@link OLLSessionManagerAdapter} for the page
	 */
	private final OLLSessionManagerAdapter pageSessionManagerListener = new OLLSessionManagerAdapter() {
		
		@Override
		public void connectionStateChanged() {
			// Refreshes only when the session manager reports connection state 2; every other
			// state is ignored.
			if (SocialGroupFeedUI.this.controller.getSessionManager().getConnectionState() == 2) {
				SocialGroupFeedUI.this.refreshUI();
			}
		}
	};
	
	/**
	 * @param rootView - the container of the whole UI
	 */
	public SocialGroupFeedUI(final OLLController controller, MainView mainView, AbstractPage feedPage, View rootView, final Integer socialGroupId) {
		super(controller, mainView, feedPage, rootView);
		
		// The field socialGroupId is still null here, so membership is read from the constructor
		// argument; setSocialGroupIdAndRefresh sets it again for the same id.
		this.lastIsMemberValue = controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(socialGroupId);
		
		this.initListViewAttributes();
		this.feedPage.addModelListener(new OLLModelAdapter() {
		
			@Override
			public void socialGroupsListChanged() {
				//membership is checked for the group id this UI currently displays
				boolean isMember = controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(SocialGroupFeedUI.this.socialGroupId);
				// Example: the user was not a member (false), the groups list now contains this id
				// (true), so the flag is stored and one refresh runs; later list changes that
				// leave membership true do nothing.
				if (isMember != SocialGroupFeedUI.this.lastIsMemberValue) {
					SocialGroupFeedUI.this.lastIsMemberValue = isMember;
					//the refresh call updates the post and search buttons
					SocialGroupFeedUI.this.refreshUI();
				}
			}
			
			@Override
			public void socialGroupThreadPosted(final SocialGroupThread socialGroupThread) {
				// The null check comes before intValue(), which would throw on a null id; threads
				// of other groups are ignored.
				if (SocialGroupFeedUI.this.socialGroupId != null && socialGroupThread.group_id == SocialGroupFeedUI.this.socialGroupId.intValue()) {
					SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							SocialGroupFeedUI.this.threadsListAdapter.insertAtStart(socialGroupThread);
							SocialGroupFeedUI.this.threadsListAdapter.hideContentEmptyView();
						}
					});
				}
			}
			
			@Override
			public void socialGroupThreadDeleted(final int socialGroupThreadId) {
				// Removal goes by thread id alone, with no check of the thread's group.
				SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						SocialGroupFeedUI.this.threadsListAdapter.removeItemWithId(socialGroupThreadId);
					}
				});
			}
			
			@Override
			public void socialGroupThreadCommentsFetched(int socialGroupThreadId) {
				// Unlike insert and remove, comment updates are not posted to the UI thread and
				// run on the listener's own thread.
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(socialGroupThreadId);
			}
			
			@Override
			public void socialGroupThreadCommentPosted(SocialGroupComment comment) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(comment.group_thread_id);
			}
			
			@Override
			public void socialGroupThreadCommentDeleted(int socialGroupThreadId, int socialGroupThreadCommentId) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(socialGroupThreadId);
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
				// Only type 6 notifications carrying an object id refresh that thread; the method
				// returns false in every case.
				if ((pushNotification.type == 6) && (pushNotification.extra_obj_id != null)) {
					SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(pushNotification.extra_obj_id);
				}
				return false;
			}
		});
		this.feedPage.addSessionManagerListener(this.pageSessionManagerListener);
		
		// Runs last, after initListViewAttributes and listener registration, because it uses
		// threadsListAdapter and membersPreviewView and those must be set by then.
		this.setSocialGroupIdAndRefresh(socialGroupId);
	}
	
	private void setSocialGroupIdAndRefresh(Integer socialGroupId) {
		this.socialGroupId = socialGroupId;
		// Membership is recomputed for the new id so the next socialGroupsListChanged compares
		// against the right group.
		this.lastIsMemberValue = this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(socialGroupId);
		((SocialGroupThreadListViewAdapter) this.threadsListAdapter).setSelectedGroupId(this.socialGroupId);
		this.membersPreviewView.setSocialGroupId(this.controller, this.feedPage, false, socialGroupId, null);
		this.refreshUI();
	}
	
	private void updateTopHeaderView() {
		final SocialGroupFeedUI socialGroupFeedUI = this;
		// View changes are posted to the main activity's UI thread because refreshUI can be
		// reached from model and session listener callbacks.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				socialGroupFeedUI.updateTopHeaderViewRun();
			}
		});
	}
	
	private void updateTopHeaderViewRun() {
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		
		// No group, or no signed-in user, hides both buttons; otherwise each follows isPostable
		// and isSearchable.
		if (this.socialGroupId == null) {
			this.setPostButtonVisible(false);
			this.setSearchVisible(false);
		}
		else {
			if (currentUser == null) {
				this.setSearchVisible(false);
				this.setPostButtonVisible(false);
			}
			else {
				this.setPostButtonVisible(this.isPostable());
				this.setSearchVisible(this.isSearchable());
			}
		}
	}
	
	/**
	 * Returns the id of the social group this ui is displaying, or null.
	 * @return the id of the social group this ui is displaying, or null.
	 */
	public Integer getSocialGroupId() {
		return this.socialGroupId;
	}
	
	@Override
	protected boolean isSearchable() {
		SocialGroup currentSocialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);
		// Searchable when the group is known and its min_posting_member_type is not 100.
		return (currentSocialGroup != null) && (currentSocialGroup.min_posting_member_type != 100);
	}
	
	@Override
	protected boolean isPostable() {
		SocialGroup currentSocialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);
		// Example: member_type 2 with min_posting_member_type 1 allows posting; member_type 0 with
		// minimum 1 does not.
		return (currentSocialGroup != null) && (currentSocialGroup.member_type >= currentSocialGroup.min_posting_member_type);
	}
	
	
	
	@Override
	protected AbstractFeedPostListViewAdapter<SocialGroupThread> createListAdapter(EmptyFeedUI emptyFeedUI, PullToRefreshListViewContainer pullToRefreshListViewContainer) {
		IFeedPage feedPageInterface = (IFeedPage) this.feedPage;
		// The adapter's own isPostable delegates here, so the list and the header use the same
		// posting rule.
		return new SocialGroupThreadListViewAdapter(this.mainView, this.feedPage, this, pullToRefreshListViewContainer, emptyFeedUI, feedPageInterface.getNotifiedPostId(), feedPageInterface.getNotifiedPostOffSet()) {
			@Override
			protected boolean isPostable() {
				return SocialGroupFeedUI.this.isPostable();
			}
		};
	}
	
	@Override
	protected View createTopHeaderView(OLLController controller, ListView listView) {
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity());
			
		//create social group header
		View res = layoutInflater.inflate(com.dravizo.R.layout.page_feed_social_group_header, listView, false);
		// Sets the field that setSocialGroupIdAndRefresh passes the group id to.
		this.membersPreviewView = (SocialGroupMembersPreviewView) res.findViewById(com.dravizo.R.id.page_feed_social_group_members_view);
		return res;
	}

	@Override
	public void actionAddButton() {
		if (this.socialGroupId != null) {
			this.feedPage.openPage(new CreateSGTSubPage(this.mainView, this.socialGroupId));
		}
	}
	
	@Override
	public void refreshUI(Runnable onFirstQueryResultOperation) {
		// Queues the header update before the list refresh so the buttons follow the current group
		// and user.
		if (this.threadsListAdapter != null) { //null check in case we call this before ui is initialized
			this.updateTopHeaderView();
			super.refreshUI(onFirstQueryResultOperation);
		}
	}
	
	/**
	 * Updates which social group should correspond to this UI
	 * @param socialGroupId - the new social group id. {@link Utils#isObjectsEqual(Object, Object)} is used to compare to previous value.
	 */
	public void setSocialGroupId(Integer socialGroupId) {
		// Example: 5 to 5 does nothing; 5 to 7 resets the adapter, header and membership flag and
		// refreshes.
		if (!Utils.isObjectsEqual(this.socialGroupId, socialGroupId)) {
			this.setSocialGroupIdAndRefresh(socialGroupId);
		}
	}
	
}
