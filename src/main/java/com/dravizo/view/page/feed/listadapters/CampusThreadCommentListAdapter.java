/*
 * Shows the CampusWallComment replies of one parent CampusWallThread in the shared comment-list
 * adapter, mapping each comment's fields onto the base class's row hooks. refreshQuery asks the
 * webservice sub-controller for a page of the parent's comments by start and limit. It passes only
 * the plain list on to the base callback. Like, flag and delete change the local comment first and
 * then send a request, and delete names both the parent thread and the comment. Comments in this
 * list cannot be replied to: canPostComments is false and getCommentsCount is 0.
 */
package com.dravizo.view.page.feed.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
	
	public CampusThreadCommentListAdapter (MainView _mainView,
	                                       AbstractPage _parentPage,
	                                       PullToRefreshListViewContainer _container,
	                                       AbstractFeedPostListViewAdapter<CampusWallThread> _parentWallThreadListViewAdapter,
	                                       CampusWallThread _parentCampusWallThread,
	                                       Integer _pageSize,
	                                       boolean _addQueryFormLoadMore) {
		// The parent adapter and the parent thread go to the base class; parentWallPost, used
		// below for queries and deletes, is a base-class field.
		super(_mainView, _parentPage, _container, _parentWallThreadListViewAdapter, _parentCampusWallThread, _pageSize, _addQueryFormLoadMore);
	}
	
	@Override
	protected int getUserId(CampusWallComment _comment) {
		return _comment.user_id;
	}
	
	@Override
	protected String getUserAvatarUrl(CampusWallComment _comment) {
		return _comment.avatar_thumb;
	}
	
	@Override
	protected CharSequence getUserDisplayName(CampusWallComment _comment) {
		return _comment.display_name;
	}
	
	@Override
	protected CharSequence getCategoryText(CampusWallComment _comment) {
		return null;
	}
	
	@Nullable
	@Override
	protected String getCategoryIconUrl(CampusWallComment _comment) {
		return null;
	}
	
	@Override
	protected long getAddedTimeEpochSeconds(@NonNull CampusWallComment _comment) {
		return _comment.added_time;
	}
	
	@Override
	protected boolean hasImage(CampusWallComment _comment) {
		return _comment.has_image;
	}
	
	/**
	 * True only with at least two full-size image URLs. Example: one URL gives false, so the
	 * single-image getters are used.
	 */
	@Override
	protected boolean hasMultiImages(CampusWallComment _comment) {
		return _comment.image_url_list.size() > 1;
	}
	
	@Override
	protected String getImageThumbUrl(CampusWallComment _comment) {
		return _comment.image_thumb_url;
	}
	
	@Override
	protected String getImageUrl(CampusWallComment _comment) {
		return _comment.image_url;
	}
	
	@Override
	protected List<String> getImagesThumbUrl(CampusWallComment _comment) {
		return _comment.image_thumb_url_list;
	}
	
	@Override
	protected List<String> getImagesUrl(CampusWallComment _comment) {
		return _comment.image_url_list;
	}
	
	/**
	 * The text is read from the comment field, where threads use message.
	 */
	@Override
	protected String getMessageText(CampusWallComment _comment) {
		return _comment.comment;
	}
	
	/**
	 * Comments have no nested replies here, so the count is always 0.
	 */
	@Override
	protected int getCommentsCount(CampusWallComment _comment) {
		return 0;
	}
	
	@Override
	protected int getLikesCount(CampusWallComment _comment) {
		return _comment.likes;
	}
	
	/**
	 * Only a user_like of exactly 1 counts as liked; 0 and negative values show as not liked.
	 */
	@Override
	protected boolean isCurrentUserLike(CampusWallComment _comment) {
		return _comment.user_like == 1;
	}
	
	@Override
	protected void likeButtonAction(WallPostViewHolder _viewHolder, CampusWallComment _comment) {
		
		// The like is toggled locally. Any user_like below 1 counts as not liked. Example:
		// user_like 1 with likes 7 becomes 0 and 6, and the row is updated at once.
		int increment;
		if (_comment.user_like < 1) {
			// no like yet
			_comment.user_like = 1;
			increment = 1;
		} else {
			_comment.user_like = 0;
			increment = -1;
		}
		
		_comment.likes += increment;
		this.setLikeButtonText(_comment, _comment.user_like == 1, _comment.likes, _viewHolder);
		
		// Boolean.TRUE marks a new like and null removes it. The choice follows the sign of
		// increment set above.
		controller.getWebserviceAPISubController().putLikeCampusWallComment(_comment.id, (increment == 1) ? Boolean.TRUE : null);
	}
	
	/**
	 * Forwards start, page size and like count unchanged to the comment-likes request.
	 */
	@Override
	protected void performWhoLikedRequest(int _start, int _numberPerPage, int _likesCount, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		controller.getWebserviceAPISubController().getCampusWallCommentLikes(_start, _numberPerPage, _likesCount, _callback);
	}
	
	/**
	 * Flagging reuses the comment like endpoint with false. A user_like of -1 or lower sends
	 * nothing, and the local counts stay as they are.
	 */
	@Override
	protected void flagInappropriateAction(CampusWallComment _comment) {
		if (_comment.user_like > -1) {
			controller.getWebserviceAPISubController().putLikeCampusWallComment(_comment.id, false);
		}
	}
	
	@Override
	protected int getWallPostId(CampusWallComment _comment) {
		return _comment.id;
	}
	
	@Override
	protected void deleteAction(final CampusWallComment _wallPost) {
		
		// The list is changed on the UI thread. The delete request then carries the parent thread
		// id as well as the comment id.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//remove comment
				CampusThreadCommentListAdapter.this.remove(_wallPost);
				controller.getWebserviceAPISubController().deleteCampusWallComment(
						CampusThreadCommentListAdapter.this.parentWallPost.id, _wallPost.id);
			}
		});
	}
	
	@Override
	protected void editAction(CampusWallComment _wallPost) {
		// TODO implement?
	}
	
	/**
	 * Comment rows never offer an action to comment.
	 */
	@Override
	protected boolean canPostComments(CampusWallComment _comment) {
		return false;
	}
	
	/**
	 * Loads the page of comments that starts at _start and holds at most _limit items, for the
	 * parent thread held by the base class.
	 */
	@Override
	protected void refreshQuery(int _start, int _limit, Runnable _preRunnable, Runnable _postRunnable, final Callback<List<CampusWallComment>> _callback) {
		this.controller.getWebserviceAPISubController().getCampusWallComments(
				this.parentWallPost.id,
				_start,
				_limit,
				new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
					@Override
					protected void requestResult(ResourcesListResource<CampusWallComment> _resource) {
						// A null resource reaches the callback as a null list, so the base
						// callback must accept null. Otherwise only resourcesList is passed on,
						// and the wrapper is dropped.
						if (_resource == null) {
							_callback.result(null);
						} else {
							_callback.result(_resource.resourcesList);
						}
					}
				});
	}
}
