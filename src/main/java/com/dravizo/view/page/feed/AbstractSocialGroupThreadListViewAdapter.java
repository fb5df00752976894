/*
 * Fits social group threads into the generic feed post list adapter. Each getter reads one field
 * of the thread. The action hooks change the thread in place, refresh its row and then send the
 * matching webservice call. Likes are changed locally first, so the row shows the new count before
 * the backend answers. A single-thread refresh fetches the thread by id and passes it back through
 * queryResult. Whether the comments button shows a count depends on the group's membership rules,
 * which are looked up in the model's unread content counter.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;

import java.util.List;

public abstract class AbstractSocialGroupThreadListViewAdapter extends AbstractFeedPostListViewAdapter<SocialGroupThread> {

	public AbstractSocialGroupThreadListViewAdapter(MainView mainView, AbstractPage parentPage,
			PullToRefreshListViewContainer listViewContainer, Integer notifiedPostId, float notifiedPostOffSet, boolean notifiedContentLikeOnly) {
		super(mainView, parentPage, listViewContainer, notifiedPostId, notifiedPostOffSet, notifiedContentLikeOnly);
	}
	
	/**
	 * The thread and its row are updated before the request goes out. The backend receives true
	 * for a like and null for an unlike; false is sent only by flagInappropriateAction.
	 */
	@Override
	protected void likeButtonAction(WallPostViewHolder wpvh, final SocialGroupThread csThread){
		//flip the current user like value
		int likeInc;
		// Any value below 1 counts as not liked, so a press likes. For example, user_like 0 with 4
		// likes becomes user_like 1 with 5, and a second press returns it to 0 with 4.
		if(csThread.user_like < 1){
			//like
			csThread.user_like = 1;
			likeInc = 1;
		}
		else{
			//unlike
			likeInc = -1;
			csThread.user_like = 0;
		}
		//update the likes
		csThread.likes += likeInc;
		
		//refresh ui
		setLikeButtonText(csThread, csThread.user_like == 1, csThread.likes, wpvh);
		
		//send backend request
		this.controller.getWebserviceAPISubController().putLikeSocialGroupThread(csThread.id, likeInc == 1 ? true : null);
	}
	
	@Override
	protected void commentsButtonAction(SocialGroupThread wallPost) {
		// Opens the comments page for this thread on top of the page that owns the adapter.
		this.parentPage.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, wallPost));
	}

	
	@Override
	protected void performWhoLikedRequest(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.controller.getWebserviceAPISubController().getSocialGroupThreadLikes(threadId, start, end, callback);
	}

	
	@Override
	protected String getImageUrl(SocialGroupThread csThread) {
		return csThread.image_url;
	}
	
	@Override
	protected String getImageThumbUrl(SocialGroupThread csThread) {
		return csThread.image_thumb_url;
	}

	@Override
	protected String getUserAvatarUrl(SocialGroupThread csThread) {
		return csThread.avatar_thumb;
	}

	@Override
	protected boolean hasImage(SocialGroupThread csThread) {
		return csThread.has_image;
	}

	@Override
	protected boolean hasMultiImages(SocialGroupThread csThread) {
		// A list with one URL counts as a single image, so only two or more URLs report multiple
		// images.
		return csThread.image_url_list.size() > 1;
	}

	@Override
	protected List<String> getImagesUrl(SocialGroupThread csThread) {
		return csThread.image_url_list;
	}

	@Override
	protected List<String> getImagesThumbUrl(SocialGroupThread csThread) {
		return csThread.image_thumb_url_list;
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupThread csThread) {
		return csThread.added_time;
	}

	@Override
	protected CharSequence getCategoryText(SocialGroupThread csThread) {
		// Social group threads supply no category text.
		return null;
	}

	@Override
	protected String getMessageText(SocialGroupThread csThread) {
		return csThread.message;
	}

	@Override
	protected CharSequence getUserDisplayName(SocialGroupThread csThread) {
		return csThread.display_name;
	}

	@Override
	protected int getUserId(SocialGroupThread csThread) {
		return csThread.user_id;
	}

	@Override
	protected int getWallPostId(SocialGroupThread csThread) {
		return csThread.id;
	}
	
	@Override
	protected int getLikesCount(SocialGroupThread csThread) {
		return csThread.likes;
	}
	
	@Override
	protected boolean isCurrentUserLike(SocialGroupThread csThread) {
		return csThread.user_like == 1;
	}

	@Override
	protected String getCommentsButtonText(SocialGroupThread wallPost) {
		//if comments are visible for me or if there are already comments
		SocialGroup sg = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(wallPost.group_id);
		// The count is shown only when the group is known locally and either the user's member
		// type reaches the group's minimum commenting type or comments already exist. For example,
		// member_type 1, minimum 2 and 0 comments gives null, while 3 comments gives "3". An
		// unknown group always gives null.
		if(sg != null && (sg.member_type >= sg.min_commenting_member_type || wallPost.comment_count != 0)){
			return wallPost.comment_count + "";
		}
		return null;
	}

	@Override
	protected boolean getHasNewComments(SocialGroupThread wallPost) {
		// Any positive unread count marks the thread as having new comments.
		return wallPost.num_unread_comments > 0;
	}
	
	@Override
	protected void deleteAction(final SocialGroupThread csThread) {
		// Both steps run on the UI thread, and the row is removed from the adapter before the
		// delete request is issued for the thread id.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//remove from adapter
				AbstractSocialGroupThreadListViewAdapter.this.remove(csThread);
				//delete on backend
				AbstractSocialGroupThreadListViewAdapter.this.controller.getWebserviceAPISubController().deleteSocialGroupThread(csThread.id);
			}
		});
	}
	
	@Override
	protected void flagInappropriateAction(SocialGroupThread csThread) {
		// Flagging sends false as the like value, and it is skipped when user_like is already -1
		// or lower.
		if(csThread.user_like > -1){
			//flag
			this.controller.getWebserviceAPISubController().putLikeSocialGroupThread(csThread.id, false);
		}
	}
	
	@Override
	protected void editAction(SocialGroupThread csThread){
	}

	@Override
	protected void refreshQuery(final int _itemId) {
		// Fetches a single thread by id and hands the result to queryResult together with the id
		// that was requested.
		this.controller.getWebserviceAPISubController().getSocialGroupThread(_itemId, new GetRequestCallBack<SocialGroupThread>() {
			@Override
			public void requestResult(SocialGroupThread resource) {
				AbstractSocialGroupThreadListViewAdapter.this.queryResult(_itemId, resource);
			}
		});
	}
	
}
