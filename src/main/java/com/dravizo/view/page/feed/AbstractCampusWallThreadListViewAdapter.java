/*
 * Maps CampusWallThread fields onto the generic feed-post list adapter and wires the thread
 * actions to the web-service sub-controller. The constructor builds two arrays from the school's
 * campus feed post categories, names and ids as text, which getCategoryText searches. Likes are
 * updated locally and the button is redrawn before the like request is sent. A delete removes the
 * row on the UI thread and then sends the delete request. Refreshing a single item fetches that
 * thread and hands it to queryResult.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;

import java.util.List;

public abstract class AbstractCampusWallThreadListViewAdapter extends AbstractFeedPostListViewAdapter<CampusWallThread> {

	/**
	 * Parallel arrays: tagsStrings[i] is the name of the category whose id, as text, is
	 * tagsValueStrings[i]. Both have one slot per category, in list order.
	 */
	private final String[] tagsStrings;
	private final String[] tagsValueStrings;

	public AbstractCampusWallThreadListViewAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _listView, Integer _maxSize, int _newInsertionScrollEffectOriginY,
			boolean _canPost) {
		super(_mainView, _page, _listView, _maxSize, _newInsertionScrollEffectOriginY, _canPost);

		//instantiate tag names array
		List<SocialPostCategory> wallPostCategoryList = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();

		tagsStrings = new String[wallPostCategoryList.size()];
		tagsValueStrings = new String[wallPostCategoryList.size()];

		for(int i = 0; i < wallPostCategoryList.size(); i++){
			SocialPostCategory spc = wallPostCategoryList.get(i);
			tagsStrings[i] = spc.name;
			// The id is stored as decimal text, for example 7 becomes "7", so it can be compared
			// with post_type+"" in getCategoryText.
			tagsValueStrings[i] = spc.id+"";
		}
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull CampusWallThread _object) {
		return _object.added_time;
	}

	@Override
	protected String getMessageText(CampusWallThread _object) {
		return _object.message;
	}

	@Override
	protected String getUserAvatarUrl(CampusWallThread _object) {
		return _object.avatar_thumb;
	}

	@Override
	protected CharSequence getUserDisplayName(CampusWallThread _object) {
		return _object.display_name;
	}

	@Override
	protected int getUserId(CampusWallThread _object) {
		return _object.user_id;
	}

	@Override
	protected int getLikesCount(CampusWallThread _object) {
		return _object.likes;
	}

	@Override
	protected int getWallPostId(CampusWallThread _object) {
		return _object.id;
	}

	@Override
	protected boolean hasImage(CampusWallThread _object) {
		return _object.has_image;
	}


	@Override
	protected String getImageUrl(CampusWallThread _object) {
			return _object.image_url;
	}


	@Override
	protected String getImageThumbUrl(CampusWallThread _object) {
		return _object.image_thumb_url;
	}

	@Override
	protected boolean hasMultiImages(CampusWallThread _object) {
		// A thread counts as multi-image only when image_url_list has at least two URLs; a single
		// image does not count.
		return _object.image_url_list.size() > 1;
	}

	@Override
	protected List<String> getImagesThumbUrl(CampusWallThread _object) {
		return _object.image_thumb_url_list;
	}

	@Override
	protected List<String> getImagesUrl(CampusWallThread _object) {
		return _object.image_url_list;
	}


	@Override
	protected String getCommentsButtonText(CampusWallThread _object) {
		// The comment count is shown as plain text, for example 12 becomes "12".
		return _object.comment_count + "";
	}

	@Override
	protected boolean getHasNewComments(CampusWallThread _object) {
		return _object.num_unread_comments > 0;
	}

	@Override
	protected boolean isCurrentUserLike(CampusWallThread _object) {
		// Only the value 1 counts as liked; 0 and the flagged value -1 both count as not liked.
		return _object.user_like == 1;
	}

	@Override
	protected void commentsButtonAction(CampusWallThread _object) {
		// Opens the comments page for this thread through the page that owns the list.
		this.parentPage.openPage(new FeedCommentsSubPage(this.mainView, _object));
	}

	@Override
	protected void likeButtonAction(WallPostViewHolder _view, CampusWallThread _object) {
		int modifier;
		// Any value below 1 becomes liked with a change of +1, and 1 becomes 0 with -1. For
		// example, likes 4 and user_like 0 become user_like 1 and likes 5.
		if (_object.user_like < 1) {
			modifier = 1;
			_object.user_like = 1;
		}
		else {
			modifier = -1;
			_object.user_like = 0;
		}

		_object.likes += modifier;

		this.setLikeButtonText(_object, _object.user_like == 1, _object.likes, _view);

		// TRUE is sent for a like and null for an unlike. The local state has already changed and
		// does not wait for the response.
		this.controller.getWebserviceAPISubController().putLikeCampusWallThread(_object.id, modifier == 1 ? Boolean.TRUE : null);

	}

	@Override
	protected void deleteAction(final CampusWallThread _object) {
		// The row is removed on the UI thread first, and the delete request is sent after the
		// local removal.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AbstractCampusWallThreadListViewAdapter.this.remove(_object);

				AbstractCampusWallThreadListViewAdapter.this.controller.getWebserviceAPISubController().deleteCampusWallThread(_object.id);

			}
		});

	}

	@Override
	protected CharSequence getCategoryText(CampusWallThread _object) {
		// For example, post_type 3 is compared as "3" against each stored id text.
		for(int i = 0; i < tagsValueStrings.length; i++){
			// An exact id match; the first match in category order wins, and no match yields
			// null.
			if(tagsValueStrings[i].equals(_object.post_type+"")){
				return tagsStrings[i];
			}
		}

		return null;
	}

	@Override
	protected void editAction(CampusWallThread _object) {
		//nothing for now
	}

	@Override
	protected void flagInappropriateAction(CampusWallThread _object) {
		// For any user_like of 0 or above, the like endpoint is called with false; a thread
		// already at -1 sends no request. The local likes and user_like are left unchanged.
		if (_object.user_like > -1) { //-1 == flagged as inappropriate
			this.controller.getWebserviceAPISubController().putLikeCampusWallThread(_object.id, false);
		}

		//TODO really flag post as inappropriate and auto change "likes" label to "flagged"
	}

	@Override
	protected void performWhoLikedRequest(int _start, int _end, int _itemId, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		// The range, item id and callback are passed unchanged to the likes query for this thread.
		this.controller.getWebserviceAPISubController().getCampusWallThreadLikes(_start, _end, _itemId, _callback);
	}

	@Override
	protected void refreshQuery(final int _itemId) {
		this.controller.getWebserviceAPISubController().getCampusWallThread(_itemId, new GetRequestCallBack<CampusWallThread>() {

			@Override
			public void requestResult(CampusWallThread _resource) {
				// The fetched thread is handed to the base adapter under the same item id that was
				// requested.
				AbstractCampusWallThreadListViewAdapter.this.queryResult(_itemId, _resource);
			}
		});
	}
}
