/*
 * Shows the thread feed of one social group, with a members preview header above the posts. The
 * base class builds the list, headers and adapter. This class then wires model and session
 * listeners that redraw, remove or insert single rows, or reload the whole feed when membership or
 * connection state changes. The group id can be swapped later through setSocialGroupId, which
 * resets the adapter, the members preview and the header buttons in one pass before reloading.
 */
package com.dravizo.view.page.feed.tabs;

import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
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
import com.dravizo.view.page.feed.EmptyFeedUI;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.SocialGroupThreadListViewAdapter;
import com.dravizo.view.page.feed.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.feed.listadapters.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.feed.ui.AbstractFeedUI;
import com.dravizo.view.uidatainfo.socialgroup.SocialGroupMembersPreviewView;

/**
 * This is the UI of a feed that belongs to a social group which also includes header laying out the list of members etc. 
 *
 *
 */
public class SocialGroupFeedUI extends AbstractFeedUI<SocialGroupThread>{

	
	/**
	 * Membership in the shown group as last seen; socialGroupsListChanged compares against it, so
	 * the feed reloads only when membership flips.
	 */
	private boolean lastIsMemberValue;
	private Integer socialGroupId;
	/**
	 * Assigned inside the super constructor through createTopHeaderView, so it must stay without a
	 * field initializer, which would run after super() and overwrite it with null.
	 */
	private SocialGroupMembersPreviewView membersPreviewView;
	
	
	
	public SocialGroupFeedUI(final OLLController controller, MainView mainView, final AbstractPage feedPage, View tabContentView, final Integer socialGroupId){
		super(controller, mainView, feedPage, tabContentView);
		
		// Uses the constructor argument because the field is still unset here;
		// setSocialGroupIdAndRefresh recomputes it once the field holds the id.
		this.lastIsMemberValue = controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(socialGroupId);
		
		
		// Sets the initial header visibility while socialGroupId is still null; the call at the
		// end of the constructor evaluates it again for the real group.
		this.initListViewAttributes();
		
		
		
		
		
		
		
		
		
		
		
		
		feedPage.addModelListener(new OLLModelAdapter(){
			@Override
			public boolean onPushNotificationIntercepted(PushNotification notification){
				// Only notifications of type 6 that carry an object id are handled, by redrawing
				// the row with that id; false is returned for every notification.
				if (notification.type == 6 && notification.extra_obj_id != null){
					SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(notification.extra_obj_id);
				}
				return false;
			}
			@Override
			public void socialGroupThreadCommentDeleted(int socialGroupThreadId, int commentId){
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(socialGroupThreadId);
			}
			@Override
			public void socialGroupThreadCommentPosted(SocialGroupComment comment){
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(comment.group_thread_id);
			}
			@Override
			public void socialGroupThreadCommentsFetched(int socialGroupThreadId){
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(socialGroupThreadId);
			}
			@Override
			public void socialGroupThreadDeleted(final int socialGroupThreadId){
				// Removal here and insertion below are posted to the UI thread, while the comment
				// events above call the adapter directly.
				SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						SocialGroupFeedUI.this.threadsListAdapter.removeItemWithId(socialGroupThreadId);
					}
				});
			}
			@Override
			public void socialGroupThreadPosted(final SocialGroupThread socialGroupThread){
				// Threads from other groups are ignored, and nothing is inserted while no group is
				// set.
				if (SocialGroupFeedUI.this.socialGroupId != null && socialGroupThread.group_id == SocialGroupFeedUI.this.socialGroupId){
					SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable(){
						@Override
						public void run(){
							SocialGroupFeedUI.this.threadsListAdapter.insertAtStart(socialGroupThread);
							// Hides the empty-feed placeholder, which may still be showing if the
							// group had no threads before this one.
							SocialGroupFeedUI.this.threadsListAdapter.hideContentEmptyView();
						}
					});
				}
			}
			@Override
			public void socialGroupsListChanged(){
				// This reads the field, so after setSocialGroupId it tracks the shown group.
				boolean newIsMemberValue = controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(SocialGroupFeedUI.this.socialGroupId);
				if (newIsMemberValue != SocialGroupFeedUI.this.lastIsMemberValue){
					SocialGroupFeedUI.this.lastIsMemberValue = newIsMemberValue;
					SocialGroupFeedUI.this.refreshUI();
				}
			}
		});
		
		feedPage.addSessionManagerListener(new OLLSessionManagerAdapter(){
			@Override
			public void connectionStateChanged(){
				// Reloads the feed only when the session reports connection state 2; other state
				// changes are ignored.
				if (SocialGroupFeedUI.this.controller.getSessionManager().getConnectionState() == 2){
					SocialGroupFeedUI.this.refreshUI();
				}
			}
		});
		this.setSocialGroupIdAndRefresh(socialGroupId);
	}
	
	
	/**
	 * The field is set first because the membership check, the adapter, the members preview and
	 * the header update all read it; refreshUI then reloads the list for the new group.
	 */
	private void setSocialGroupIdAndRefresh(Integer socialGroupId){
		this.socialGroupId = socialGroupId;
		this.lastIsMemberValue = this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(this.socialGroupId);
		((SocialGroupThreadListViewAdapter)this.threadsListAdapter).setSelectedGroupId(this.socialGroupId);
		this.membersPreviewView.setSocialGroupId(this.controller, this.feedPage, false, this.socialGroupId, null);
		this.refreshUI();
	}
	
	/**
	 * Posts the header update to the UI thread, so listener callbacks can trigger it from any
	 * thread.
	 */
	private void updateTopHeaderView(){
		this.controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				SocialGroupFeedUI.this.updateTopHeaderViewRun();
			}
		});
	}
	
	private void updateTopHeaderViewRun(){
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();;
		
		
		//Update add button
		
		//No posting or search without a group or a logged in user
		if (this.socialGroupId == null){
			this.setPostButtonVisible(false);
			this.setSearchVisible(false);
		}
		else if (currentUser == null){
			this.setSearchVisible(false);
			this.setPostButtonVisible(false);
		}
		else{
			// With both a group and a user, each control follows the group's own rules; for
			// example, a group whose minimum posting type is 100 hides search.
			this.setPostButtonVisible(this.isPostable());
			this.setSearchVisible(this.isSearchable());
		}
	}
	
	
	@Override
	public void actionAddButton(){
		// Without a group id the press does nothing.
		if (this.socialGroupId != null)
			this.feedPage.openPage(new CreateSGTSubPage(this.mainView, this.socialGroupId));
	}
	
	
	@Override
	protected AbstractFeedPostListViewAdapter<SocialGroupThread> createListAdapter(EmptyFeedUI emptyContentUI, PullToRefreshListViewContainer pullToRefreshListViewContainer){
		// Requires the feed page to implement IFeedPage; the notified post id, offset and
		// like-only flag are passed through to the adapter.
		IFeedPage feedPage = (IFeedPage)this.feedPage;
		
		return new SocialGroupThreadListViewAdapter(this.mainView, this.feedPage, this, pullToRefreshListViewContainer, emptyContentUI, feedPage.getNotifiedPostId(), feedPage.getNotifiedPostOffSet(), feedPage.isNotifiedContentLikeOnly()){
			@Override
			protected boolean isPostable(){
				return SocialGroupFeedUI.this.isPostable();
			}
		};
	}
	
	@Override
	protected View createTopHeaderView(final OLLController controller, ListView listView){
		// Inflated with the list as layout parent but not attached; the base class adds it as a
		// header and looks up the post header view inside it.
		View view = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.page_group_members_header, listView, false);
		
		this.membersPreviewView = (SocialGroupMembersPreviewView)view.findViewById(R.id.page_group_members_header_preview_view);
		
		return view;
	}
	
	
	
	/**
	 * @return the social group this feed UI is for
	 */
	public Integer getSocialGroupId(){
		return this.socialGroupId;
	}
	
	/**
	 * @return true if the current user may post in the group feed
	 */
	@Override
	protected boolean isPostable(){
		SocialGroup socialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);
		// Posting needs a member type at least the group's minimum: member type 2 with minimum 1
		// allows it, and member type 0 with minimum 1 does not. An unknown group never allows it.
		return socialGroup != null && socialGroup.member_type >= socialGroup.min_posting_member_type;
	}
	
	/**
	 * @return true if the feeds includes the search header
	 */
	@Override
	protected boolean isSearchable(){
		SocialGroup socialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);
		// Unknown groups get no search; otherwise search is hidden only when the minimum posting
		// type equals 100.
		return socialGroup != null && socialGroup.min_posting_member_type != 100;
	}
	
	@Override
	public void refreshUI(Runnable postRefreshRunnable){
		// The adapter is null only while the base constructor is still running, so early calls do
		// nothing; the header is updated before the list reload is queued.
		if (this.threadsListAdapter != null){
			this.updateTopHeaderView();
			super.refreshUI(postRefreshRunnable);
		}
	}
	
	/**
	 * Sets the social group id of the feed, if different from current one.
	 * @param socialGroupId the social group id
	 */
	public void setSocialGroupId(Integer socialGroupId){
		// An unchanged id skips the reset, so repeated calls with the same id don't clear and
		// reload the list.
		if (!Utils.isObjectsEqual(this.socialGroupId, socialGroupId)){
			this.setSocialGroupIdAndRefresh(socialGroupId);
		}
	}
	
	
	
}
