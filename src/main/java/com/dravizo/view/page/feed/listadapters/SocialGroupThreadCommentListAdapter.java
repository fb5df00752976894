/*
 * Lists the SocialGroupComment replies of one parent SocialGroupThread, turning each comment's
 * fields into the row data that the shared comment adapter draws. Pages come from
 * getSocialGroupThreadComments, keyed by the parent's id, start and limit, and only the inner list
 * reaches the base callback. Likes, flags and deletes update the local comment and the list before
 * they call the matching group-comment request. Replies to comments are not supported:
 * canPostComments returns false and the comment count is fixed at 0.
 */
package com.dravizo.view.page.feed.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

public class SocialGroupThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<SocialGroupComment, SocialGroupThread> {
	
	public SocialGroupThreadCommentListAdapter(MainView _mainView, AbstractPage _parentPage,
			PullToRefreshListViewContainer _container, AbstractFeedPostListViewAdapter<SocialGroupThread> _parentWallThreadListViewAdapter, SocialGroupThread _parentSgt, Integer _pageSize, boolean _addQueryFormLoadMore) {
		// Everything is handed to the base class, which keeps the parent thread in parentWallPost
		// for the requests below.
		super(_mainView, _parentPage, _container, _parentWallThreadListViewAdapter, _parentSgt, _pageSize, _addQueryFormLoadMore);
	}

	@Override
	protected int getUserId(SocialGroupComment _comment) {
		return _comment.user_id;
	}

	@Override
	protected String getUserAvatarUrl(SocialGroupComment _comment) {
		return _comment.avatar_thumb;
	}

	@Override
	protected CharSequence getUserDisplayName(SocialGroupComment _comment) {
		return _comment.display_name;
	}

	@Override
	protected CharSequence getCategoryText(SocialGroupComment _comment) {
		return null;
	}
	
	@Nullable
	@Override
	protected String getCategoryIconUrl(SocialGroupComment _comment) {
		return null;
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupComment _comment) {
		return _comment.added_time;
	}

	@Override
	protected boolean hasImage(SocialGroupComment _comment) {
		return _comment.has_image;
	}

	/**
	 * Multi-image mode needs two or more full-size URLs. With exactly one, the single image fields
	 * are shown.
	 */
	@Override
	protected boolean hasMultiImages(SocialGroupComment _comment) {
		return _comment.image_url_list.size()>1;
	}
	
	@Override
	protected String getImageThumbUrl(SocialGroupComment _comment) {
		return _comment.image_thumb_url;
	}
	
	@Override
	protected String getImageUrl(SocialGroupComment _comment) {
		return _comment.image_url;
	}
	
	@Override
	protected List<String> getImagesThumbUrl(SocialGroupComment _comment) {
		return _comment.image_thumb_url_list;
	}

	@Override
	protected List<String> getImagesUrl(SocialGroupComment _comment) {
		return _comment.image_url_list;
	}

	/**
	 * The body text lives in the comment field of a group comment.
	 */
	@Override
	protected String getMessageText(SocialGroupComment _comment) {
		return _comment.comment;
	}

	/**
	 * Group comments have no replies of their own, so 0 is returned.
	 */
	@Override
	protected int getCommentsCount(SocialGroupComment _comment) {
		return 0;
	}

	@Override
	protected int getLikesCount(SocialGroupComment _comment) {
		return _comment.likes;
	}
	
	/**
	 * Liked only when user_like is exactly 1. Example: 0 or -1 both draw the button as not liked.
	 */
	@Override
	protected boolean isCurrentUserLike(SocialGroupComment _comment) {
		return _comment.user_like == 1;
	}
	
	@Override
	protected void likeButtonAction(WallPostViewHolder _viewHolder, SocialGroupComment _comment) {
		// Flips the like state locally. Example: user_like -1 with likes 2 counts as not liked, so
		// it becomes 1 and 3.
		int increment;
		if (_comment.user_like < 1) { // no like yet
			_comment.user_like = 1;
			increment = 1;
		} else {
			_comment.user_like = 0;
			increment = -1;
		}
		_comment.likes += increment;
		// Refreshes the button text from the updated fields before the request goes out, so the
		// tap shows at once.
		this.setLikeButtonText(_comment, _comment.user_like == 1, _comment.likes, _viewHolder);
		
		// Sends TRUE for a new like and null for an unlike, to the group-comment like call.
		controller.getWebserviceAPISubController().putLikeSocialThreadGroupComment(_comment.id, (increment == 1) ? Boolean.TRUE : null);
	}
	
	/**
	 * The who-liked paging values are passed through as they are.
	 */
	@Override
	protected void performWhoLikedRequest(int _start, int _numberPerPage, int _likesCount, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		controller.getWebserviceAPISubController().getSocialGroupThreadCommentLikes(_start, _numberPerPage, _likesCount, _callback);
	}
	
	/**
	 * Flagging sends false through the like endpoint unless user_like is -1 or lower. Neither
	 * user_like nor likes changes locally.
	 */
	@Override
	protected void flagInappropriateAction(SocialGroupComment _comment) {
		if (_comment.user_like > -1) {
			controller.getWebserviceAPISubController().putLikeSocialThreadGroupComment(_comment.id, false);
		}
	}
	@Override
	protected int getWallPostId(SocialGroupComment _comment) {
		return _comment.id;
	}

	/**
	 * Runs on the UI thread because it removes the item from the adapter. The delete request that
	 * follows needs the parent thread's id and the comment's id.
	 */
	@Override
	protected void deleteAction(final SocialGroupComment _wallPost) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//remove comment
				SocialGroupThreadCommentListAdapter.this.remove(_wallPost);	
				controller.getWebserviceAPISubController().deleteSocialGroupThreadComment(SocialGroupThreadCommentListAdapter.this.parentWallPost.id, _wallPost.id);
			}
		});
	}

	@Override
	protected void editAction(SocialGroupComment _wallPost) {

	}
	
	/**
	 * Comments in this list never expose a comment action.
	 */
	@Override
	protected boolean canPostComments(SocialGroupComment _comment) {
		return false;
	}
	
	/**
	 * Requests a page of the parent thread's comments, _start to at most _limit items, and passes
	 * the outcome to _callback.
	 */
	@Override
	protected void refreshQuery(int _start, int _limit, Runnable _preRunnable, final Runnable _postRunnable, final Callback<List<SocialGroupComment>> _callback) {
		controller.getWebserviceAPISubController().getSocialGroupThreadComments(
				this.parentWallPost.id,
				_start,
				_limit,
				new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
					@Override
					protected void requestResult(ResourcesListResource<SocialGroupComment> _resource) {
						// A missing resource becomes a null result for the base callback.
						// Otherwise only resourcesList is passed on.
						if (_resource == null) {
							_callback.result(null);
						} else {
							_callback.result(_resource.resourcesList);
						}
					}
					
				});
	}

}
