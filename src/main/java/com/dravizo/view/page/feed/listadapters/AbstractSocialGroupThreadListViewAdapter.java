/*
 * Maps the fields of each SocialGroupThread onto the hooks that AbstractFeedPostListViewAdapter
 * uses to draw and handle feed rows. Row actions change the local thread object and the visible
 * row first, then send the matching request through the webservice sub-controller. Likes flip
 * user_like and the likes count together. Delete takes the row out on the UI thread before it asks
 * for deletion. Comments open a SocialGroupThreadCommentsSubPage through the parent page, and
 * refreshQuery reloads one thread by its id.
 */
package com.dravizo.view.page.feed.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

abstract public class AbstractSocialGroupThreadListViewAdapter extends AbstractFeedPostListViewAdapter<SocialGroupThread> {
	
	public AbstractSocialGroupThreadListViewAdapter(MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _container, Integer _pageSize, float _queryStringChangedDelayMilliseconds) {
		super(_mainView, _parentPage, _container, _pageSize, _queryStringChangedDelayMilliseconds);
	}

	/**
	 * Threads are top-level posts, so the base adapter is told that this list does not hold
	 * comments.
	 */
	@Override
	protected boolean isCommentAdapter() {
		return false;
	}

	@Override
	protected int getUserId(SocialGroupThread _sgt) {
		return _sgt.user_id;
	}

	@Override
	protected String getUserAvatarUrl(SocialGroupThread _sgt) {
		return _sgt.avatar_thumb;
	}

	@Override
	protected CharSequence getUserDisplayName(SocialGroupThread _sgt) {
		return _sgt.display_name;
	}

	/**
	 * Group threads have no category, so this hook and the icon hook both return null.
	 */
	@Override
	protected CharSequence getCategoryText(SocialGroupThread _sgt) {
		return null;
	}

	@Override
	@Nullable
	protected String getCategoryIconUrl(SocialGroupThread _sgt) {
		return null;
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupThread _sgt) {
		return _sgt.added_time;
	}

	@Override
	protected boolean hasImage(SocialGroupThread _sgt) {
		return _sgt.has_image;
	}

	/**
	 * True only when there are two or more full-size image URLs. A list of one gives false, so the
	 * single image_url and image_thumb_url pair is used instead.
	 */
	@Override
	protected boolean hasMultiImages(SocialGroupThread _sgt) {
		return _sgt.image_url_list.size()>1;
	}
	
	@Override
	protected String getImageThumbUrl(SocialGroupThread _sgt) {
		return _sgt.image_thumb_url;
	}
	
	@Override
	protected String getImageUrl(SocialGroupThread _sgt) {
		return _sgt.image_url;
	}
	
	@Override
	protected List<String> getImagesThumbUrl(SocialGroupThread _sgt) {
		return _sgt.image_thumb_url_list;
	}

	@Override
	protected List<String> getImagesUrl(SocialGroupThread _sgt) {
		return _sgt.image_url_list;
	}

	@Override
	protected String getMessageText(SocialGroupThread _sgt) {
		return _sgt.message;
	}

	@Override
	protected int getCommentsCount(SocialGroupThread _sgt) {
		return _sgt.comment_count;
	}

	@Override
	protected int getLikesCount(SocialGroupThread _sgt) {
		return _sgt.likes;
	}

	/**
	 * Only a user_like of exactly 1 counts as liked. A value of 0, or any negative value, shows as
	 * not liked.
	 */
	@Override
	protected boolean isCurrentUserLike(SocialGroupThread _sgt) {
		return _sgt.user_like == 1;
	}
	
	@Override
	protected void likeButtonAction(WallPostViewHolder _viewHolder, SocialGroupThread _sgt) {
		// The like is toggled locally. Any user_like below 1, negatives included, counts as not
		// yet liked. Example: user_like 0 with likes 4 becomes 1 and 5, and a second tap goes back
		// to 0 and 4.
		int increment;
		if (_sgt.user_like < 1) { // no like yet
			_sgt.user_like = 1;
			increment = 1;
		} else {
			_sgt.user_like = 0;
			increment = -1;
		}
		_sgt.likes += increment;
		// The button is redrawn from the fields just updated, before the request is sent, so the
		// change shows without waiting for the server.
		setLikeButtonText(_sgt, _sgt.user_like == 1, _sgt.likes, _viewHolder);
		
		// Sends Boolean.TRUE when liking and null when unliking. Here increment can only be 1 or
		// -1.
		controller.getWebserviceAPISubController().putLikeSocialGroupThread(_sgt.id, (increment == 1) ? Boolean.TRUE : null);
	}
	
	/**
	 * Passes the paging values and the like count to the sub-controller unchanged; the callback
	 * receives the list of users.
	 */
	@Override
	protected void performWhoLikedRequest(int _start, int _numberPerPage, int _likesCount, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		controller.getWebserviceAPISubController().getSocialGroupThreadLikes(_start, _numberPerPage, _likesCount, _callback);
	}
	
	
	/**
	 * Flagging goes through the like endpoint with false, and no request is sent when user_like is
	 * -1 or lower. The local user_like and likes are not touched.
	 */
	@Override
	protected void flagInappropriateAction(SocialGroupThread _sgt) {
		if (_sgt.user_like > -1) {
			controller.getWebserviceAPISubController().putLikeSocialGroupThread(_sgt.id, false);
		}
	}

	@Override
	protected void deleteAction(final SocialGroupThread _thread) {
		// Removing the row changes the adapter's data, so the work is posted to the UI thread. The
		// delete request is sent from the same runnable, after the row is gone.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractSocialGroupThreadListViewAdapter.this.remove(_thread);
				controller.getWebserviceAPISubController().deleteSocialGroupThread(_thread.id);
			}
		});
	}

	/**
	 * Builds a new comments sub-page for this thread on every tap and opens it through the page
	 * that owns this adapter.
	 */
	@Override
	protected void commentsButtonAction(SocialGroupThread _sgt) {
		SocialGroupThreadCommentsSubPage commentsSubPage = new SocialGroupThreadCommentsSubPage(this.mainView, _sgt);
		this.parentPage.openPage(commentsSubPage);
	}

	@Override
	protected int getWallPostId(SocialGroupThread _sgt) {
		return _sgt.id;
	}
	
	@Override
	protected boolean canPostComments(SocialGroupThread _sgt) {
		// Looks up the group by group_id in the unread-content counter. If that lookup returns
		// null, commenting is refused.
		SocialGroup socialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(_sgt.group_id);
		// Commenting is allowed when member_type reaches min_commenting_member_type, or when the
		// thread already has comments. Example: member_type 1, minimum 2 and comment_count 3 gives
		// true; the same with comment_count 0 gives false.
		return (socialGroup != null) && ((socialGroup.member_type >= socialGroup.min_commenting_member_type) || (_sgt.comment_count != 0));
	}
	
	@Override
	protected void editAction(SocialGroupThread _wallPost) {
		// TODO Implement?
	}
	
	/**
	 * Fetches one thread by id and hands it to queryResult together with the id that was asked
	 * for, which is captured as a final parameter.
	 */
	@Override
	protected void refreshQuery(final int _itemId) {
		this.controller.getWebserviceAPISubController().getSocialGroupThread(_itemId, new GetRequestCallBack<SocialGroupThread>() {
			@Override
			public void requestResult(SocialGroupThread _thread) {
				AbstractSocialGroupThreadListViewAdapter.this.queryResult(_itemId, _thread);
			}
		});
	}

}
