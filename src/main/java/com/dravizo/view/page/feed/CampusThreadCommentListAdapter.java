/*
 * Fits the campus wall comments of one parent thread into the shared comments list adapter.
 * Display data is read from each comment, and each call goes to a comment-specific webservice
 * endpoint. Pages of comments are fetched by the parent thread's id and returned through a
 * callback. Like, delete and flag change local state first and then call the backend, as the
 * thread adapters do.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

public class CampusThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<CampusWallComment, CampusWallThread> {

	public CampusThreadCommentListAdapter(MainView mainView, AbstractPage parentPage,
			PullToRefreshListViewContainer listViewContainer, AbstractFeedPostListViewAdapter<CampusWallThread> parentPageListViewAdapter,
			CampusWallThread wallPost, Integer notifiedCommentId, boolean notifiedContentLikeOnly) {
		super(mainView, parentPage, listViewContainer, parentPageListViewAdapter, wallPost, notifiedCommentId, notifiedContentLikeOnly);
	}
	
	@Override
	protected void performWhoLikedRequest(int commentId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.controller.getWebserviceAPISubController().getCampusWallCommentLikes(commentId, start, end, callback);
	}

	/**
	 * Flips the like state: any user_like below 1 becomes 1 and adds one like, otherwise it
	 * becomes 0 and removes one. For example, 0 with 2 likes becomes 1 with 3. The backend gets
	 * true on like and null on unlike.
	 */
	@Override
	protected void likeButtonAction(AbstractFeedPostListViewAdapter.WallPostViewHolder wpvh, final CampusWallComment cwcomment){
		//flip the current user like value
		int likeInc;
		if(cwcomment.user_like < 1){
			//like
			cwcomment.user_like = 1;
			likeInc = 1;
		}
		else{
			//unlike
			likeInc = -1;
			cwcomment.user_like = 0;
		}
		//update the likes
		cwcomment.likes += likeInc;
		
		//refresh ui
		setLikeButtonText(cwcomment, cwcomment.user_like == 1, cwcomment.likes, wpvh);
		
		//send backend request
		this.controller.getWebserviceAPISubController().putLikeCampusWallComment(cwcomment.id, likeInc == 1 ? true : null);
	}
	
	@Override
	protected void refreshQuery(int start, int end, final Runnable preRunnable, final Runnable postRunnable, final Callback<List<CampusWallComment>> _callback) {
		// Requests comments start to end of the parent thread. Only the callback receives the
		// outcome: null when the response resource is null, otherwise its resourcesList.
		this.controller.getWebserviceAPISubController().getCampusWallComments(parentWallPost.id, start, end, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusWallComment> resource) {
				if(resource == null){
					_callback.result(null);
				}
				else{
					_callback.result(resource.resourcesList);
				}
			}
		});
	}
	
	@Override
	protected void deleteAction(final CampusWallComment cwt) {
		// Runs on the UI thread, and the row is removed before the backend delete. The delete
		// needs both the parent thread id and the comment id.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//remove from adapter
				CampusThreadCommentListAdapter.this.remove(cwt);
				//delete on backend
				CampusThreadCommentListAdapter.this.controller.getWebserviceAPISubController().deleteCampusWallComment(CampusThreadCommentListAdapter.this.parentWallPost.id, cwt.id);
			}
		});
	}
	
	@Override
	protected void flagInappropriateAction(CampusWallComment cwt) {
		// Flags by sending false as the like value, unless user_like is already -1 or lower.
		if(cwt.user_like > -1){
			//flag
			this.controller.getWebserviceAPISubController().putLikeCampusWallComment(cwt.id, false);
		}
	}
	
	@Override
	protected void editAction(CampusWallComment comment){
		//nothing to do
	}

	@Override
	protected String getImageUrl(CampusWallComment cwcomment) {
		return cwcomment.image_url;
	}
	
	@Override
	protected String getImageThumbUrl(CampusWallComment cwcomment) {
		return cwcomment.image_thumb_url;
	}

	@Override
	protected String getUserAvatarUrl(CampusWallComment cwcomment) {
		return cwcomment.avatar_thumb;
	}

	@Override
	protected boolean hasImage(CampusWallComment cwcomment) {
		return cwcomment.has_image;
	}

	@Override
	protected boolean hasMultiImages(CampusWallComment cwcomment) {
		// Only two or more image URLs count as multiple images.
		return cwcomment.image_url_list.size() > 1;
	}

	@Override
	protected List<String> getImagesUrl(CampusWallComment cwcomment) {
		return cwcomment.image_url_list;
	}

	@Override
	protected List<String> getImagesThumbUrl(CampusWallComment cwcomment) {
		return cwcomment.image_thumb_url_list;
	}
	
	@Override
	protected long getAddedTimeEpochSeconds(@NonNull CampusWallComment cwcomment) {
		return cwcomment.added_time;
	}

	@Override
	protected CharSequence getCategoryText(CampusWallComment cwcomment) {
		// Comments supply no category text.
		return null;
	}

	@Override
	protected String getMessageText(CampusWallComment cwcomment) {
		// The text comes from the comment field, where threads use message.
		return cwcomment.comment;
	}

	@Override
	protected CharSequence getUserDisplayName(CampusWallComment cwcomment) {
		return cwcomment.display_name;
	}

	@Override
	protected int getUserId(CampusWallComment cwcomment) {
		return cwcomment.user_id;
	}

	@Override
	protected int getWallPostId(CampusWallComment cwcomment) {
		// The comment's own id is returned as the row's post id.
		return cwcomment.id;
	}
	
	@Override
	protected int getLikesCount(CampusWallComment cwcomment) {
		return cwcomment.likes;
	}

	@Override
	protected String getCommentsButtonText(CampusWallComment wallPost) {
		//not displayed
		return null;
	}

	@Override
	protected boolean isCurrentUserLike(CampusWallComment cwcomment) {
		return cwcomment.user_like == 1;
	}
	
	
}
