/*
 * Adapts the generic feed comment list to the comments on one social group thread. The getters map
 * the fields of SocialGroupComment onto what the base adapter displays. The actions send like,
 * dislike, delete and list requests through the webservice sub-controller, always using the id of
 * parentWallPost as the thread. Like counts and user_like are changed locally before the request
 * goes out, so the row updates at once.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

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

/**
 * Listview adapter to display comments on social group threads
 *
 */
public class SocialGroupThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<SocialGroupComment, SocialGroupThread> {
	
	public SocialGroupThreadCommentListAdapter(MainView mainView, AbstractPage page, PullToRefreshListViewContainer feedListView,
			AbstractFeedPostListViewAdapter<SocialGroupThread> superClassAdapter, SocialGroupThread parentWallPost, Integer parentPostId, boolean comment_button_enabled) {
		super(mainView, page, feedListView, superClassAdapter, parentWallPost, parentPostId, comment_button_enabled);
	}
	
	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupComment wallPost) { return wallPost.added_time; }
	@Override
	protected int getLikesCount(SocialGroupComment wallPost) { return wallPost.likes; }
	@Override
	protected int getUserId(SocialGroupComment wallPost) { return wallPost.user_id; }
	@Override
	protected int getWallPostId(SocialGroupComment wallPost) { return wallPost.id; }
	@Override
	protected CharSequence getUserDisplayName(SocialGroupComment wallPost) { return wallPost.display_name; }
	@Override
	protected String getUserAvatarUrl(SocialGroupComment wallPost) { return wallPost.avatar_thumb; }
	@Override
	protected boolean hasImage(SocialGroupComment wallPost) { return wallPost.has_image; }
	@Override
	protected String getImageUrl(SocialGroupComment wallPost) { return wallPost.image_url; }
	@Override
	protected String getImageThumbUrl(SocialGroupComment wallPost) { return wallPost.image_thumb_url; }
	@Override
	protected String getMessageText(SocialGroupComment wallPost) { return wallPost.comment; }
	
	@Override
	protected boolean hasMultiImages(SocialGroupComment feedPost) { return feedPost.image_url_list.size() > 1; }
	@Override
	protected List<String> getImagesUrl(SocialGroupComment feedPost) { return feedPost.image_url_list; }
	@Override
	protected List<String> getImagesThumbUrl(SocialGroupComment feedPost) { return feedPost.image_thumb_url_list; }
	
	@Override
	protected CharSequence getCategoryText(SocialGroupComment feedPost) { return null; } //no category for social group threads
	@Override
	protected String getCommentsButtonText(SocialGroupComment feedPost) { return null; } //no comments on social group comments
	
	@Override
	protected boolean isCurrentUserLike(SocialGroupComment wallPost) { return wallPost.user_like == 1; }
	
	
	@Override
	protected void editAction(SocialGroupComment comment) {	}
	
	@Override
	protected void deleteAction(final SocialGroupComment comment) {
		// The row is removed on the UI thread and the delete request is sent right after, without
		// waiting for the server's answer.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				remove(comment);
				// The request needs both the parent thread id and the comment id.
				SocialGroupThreadCommentListAdapter.this.controller.getWebserviceAPISubController().deleteSocialGroupThreadComment(SocialGroupThreadCommentListAdapter.this.parentWallPost.id, comment.id);
			}
		});
	}

	@Override
	protected void flagInappropriateAction(SocialGroupComment comment) {
		//dislike the comment unless it is already disliked
		if (comment.user_like > -1) {
			// false marks a dislike; nothing is sent when user_like is already -1, so repeated
			// flags on the same object are ignored.
			this.controller.getWebserviceAPISubController().putLikeSocialThreadGroupComment(comment.id, false);
		}
	}

	
	@Override
	protected void likeButtonAction(AbstractFeedPostListViewAdapter.WallPostViewHolder holder, SocialGroupComment element) {
		int likeIncrementSign;
		// Toggle: any value below 1 (neutral or disliked) becomes liked, and liked becomes
		// neutral. Example: likes 4 with user_like 0 gives user_like 1 and likes 5, and true is
		// sent; a second press gives user_like 0 and likes 4, and null is sent.
		if (element.user_like < 1) {
			element.user_like = 1;
			likeIncrementSign = 1;
		} else {
			element.user_like = 0;
			likeIncrementSign = -1;
		}
		element.likes += likeIncrementSign;
		// The button is redrawn from the local values at once, before the request result is known.
		setLikeButtonText(element, element.user_like == 1, element.likes, holder);
		// true sets a like and null clears it; false is used only by flagInappropriateAction for a
		// dislike.
		this.controller.getWebserviceAPISubController().putLikeSocialThreadGroupComment(element.id, likeIncrementSign == 1 ? (Boolean) true : null);
	}
	
	
	@Override
	protected void performWhoLikedRequest(int postId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callBack) {
		// start and end are passed through unchanged to select the range of likers to fetch.
		this.controller.getWebserviceAPISubController().getSocialGroupThreadCommentLikes(postId, start, end, callBack);
	}
	
	
	@Override
	protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, final Callback<List<SocialGroupComment>> _callback) {
		// A null resource is passed on as a null list; otherwise the resourcesList of the response
		// goes to the callback as is.
		this.controller.getWebserviceAPISubController().getSocialGroupThreadComments(this.parentWallPost.id, _start, _end, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupComment> _resource) {
				if (_resource == null) {
					_callback.result(null);
				} else {
					_callback.result(_resource.resourcesList);
				}
			}
		});
	}
	
	
	
}
