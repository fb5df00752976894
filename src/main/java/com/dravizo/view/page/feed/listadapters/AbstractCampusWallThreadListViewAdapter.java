/*
 * Adapts CampusWallThread resources to the generic feed post list adapter by reading each field
 * directly from the thread, and carries out thread actions through the webservice sub controller.
 * The constructor copies the school's campus feed post categories into three parallel arrays: icon
 * URL, name, and id as a string. getCategoryIconUrl and getCategoryText scan these arrays to
 * resolve a thread's post_type, so categories that change after construction are not picked up.
 * Likes are toggled on the local resource before the request is sent, delete removes the row
 * before issuing the request, and the comments button opens a comments sub page.
 */
package com.dravizo.view.page.feed.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
	 * These arrays run in parallel: index i of each one describes the same category, in the
	 * model's order.
	 */
	private final String tagsIconUrls[];
	private final String tagsStrings[];
	private final String tagsValueStrings[];

	public AbstractCampusWallThreadListViewAdapter (MainView mainView, AbstractPage parentPage,
		PullToRefreshListViewContainer pullToRefreshListViewContainer, Integer maxNbItem, int itemsPerPerQuery) {
		
		super(mainView, parentPage, pullToRefreshListViewContainer, maxNbItem, itemsPerPerQuery);
		
		List<SocialPostCategory> categories = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
		
		this.tagsIconUrls = new String [categories.size()];
		this.tagsStrings = new String [categories.size()];
		this.tagsValueStrings = new String [categories.size()];
		
		for (int i = 0; i < categories.size(); i++) {
			SocialPostCategory category = categories.get(i);
			this.tagsIconUrls[i] = category.icon_url;
			this.tagsStrings[i] = category.name;
			// The id is stored as a decimal string, and lookups compare it against "" + post_type.
			this.tagsValueStrings[i] = "" + category.id;
		}
	}

	@Override
	protected String getImageUrl (CampusWallThread resource) {
		return resource.image_url;
	}

	@Override
	protected String getMessageText (CampusWallThread resource) {
		return resource.message;
	}

	@Override
	protected long getAddedTimeEpochSeconds (@NonNull CampusWallThread resource) {
		return resource.added_time;
	}

	@Override
	protected String getUserAvatarUrl (CampusWallThread resource) {
		return resource.avatar_thumb;
	}

	@Override
	protected boolean canPostComments (CampusWallThread resource) {
		return true;
	}

	@Override
	protected CharSequence getUserDisplayName (CampusWallThread resource) {
		return resource.display_name;
	}

	@Override
	protected int getUserId (CampusWallThread resource) {
		return resource.user_id;
	}

	@Override
	protected int getWallPostId (CampusWallThread resource) {
		return resource.id;
	}

	@Override
	protected boolean hasMultiImages (CampusWallThread resource) {
		// The thread counts as a multi-image post only when its URL list holds two or more
		// entries.
		return resource.image_url_list.size() > 1;
	}

	@Override
	protected boolean isCurrentUserLike (CampusWallThread resource) {
		// Only the value 1 means the current user likes the thread. likeButtonAction treats any
		// value below 1 as not liked.
		return resource.user_like == 1;
	}

	@Override
	protected boolean hasImage (CampusWallThread resource) {
		return resource.has_image;
	}

	@Override
	protected int getLikesCount (CampusWallThread resource) {
		return resource.likes;
	}
	
	@Override
	protected int getCommentsCount (CampusWallThread resource) {
		return resource.comment_count;
	}

	@Override
	protected void deleteAction (final CampusWallThread resource) {
		// The list change runs on the UI thread, and the row is removed before the delete request
		// is issued.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run () {
				AbstractCampusWallThreadListViewAdapter.this.remove(resource);
				AbstractCampusWallThreadListViewAdapter.this.controller.getWebserviceAPISubController().deleteCampusWallThread(resource.id);
			}
		});
	}

	@Override
	protected void editAction (CampusWallThread resource) {}

	@Override
	protected void flagInappropriateAction (CampusWallThread resource) {
		if (resource.user_like > -1) {
			this.controller.getWebserviceAPISubController().putLikeCampusWallThread(resource.id, false);
		}
	}

	@Override
	protected void commentsButtonAction (CampusWallThread resource) {
		this.parentPage.openPage(new FeedCommentsSubPage(this.mainView, resource));
	}

	@Override
	protected void likeButtonAction (WallPostViewHolder holder, CampusWallThread resource) {
		Boolean isLiked = null;
		int deltaLikeCount = 0;
		// Example: user_like 0 with likes 3 becomes user_like 1 with likes 4, and the request is
		// sent with true. Pressing again gives user_like 0 with likes 3, and the request is sent
		// with null.
		if (resource.user_like < 1) {
			resource.user_like = 1;
			isLiked = true;
			deltaLikeCount++;
		} else {
			resource.user_like = 0;
			isLiked = null;
			deltaLikeCount--;
		}
		resource.likes += deltaLikeCount;
		// The button label is updated from the local values before the server request, so the
		// change shows at once.
		this.setLikeButtonText(resource, resource.user_like == 1, resource.likes, holder);
		this.controller.getWebserviceAPISubController().putLikeCampusWallThread(resource.id, isLiked);
	}

	@Override
	protected boolean isCommentAdapter () {
		return false;
	}

	@Override
	protected String getImageThumbUrl (CampusWallThread resource) {
		return resource.image_thumb_url;
	}
	
	@Override
	protected List<String> getImagesThumbUrl (CampusWallThread resource) {
		return resource.image_thumb_url_list;
	}
	
	@Override
	protected List<String> getImagesUrl (CampusWallThread resource) {
		return resource.image_url_list;
	}
	
	@Override
	@Nullable
	protected String getCategoryIconUrl (CampusWallThread resource) {
		// Returns the icon of the first category whose id matches post_type, or null when the
		// thread's type was not among the categories at construction.
		for (int i = 0; i < this.tagsValueStrings.length; i++) {
			if (this.tagsValueStrings[i].equals("" + resource.post_type)) {
				return this.tagsIconUrls[i];
			}
		}
		return null;
	}
	
	@Override
	protected CharSequence getCategoryText (CampusWallThread resource) {
		// Uses the same scan as getCategoryIconUrl but returns the category name. It also gives
		// null for an unknown post_type.
		for (int i = 0; i < this.tagsValueStrings.length; i++) {
			if (this.tagsValueStrings[i].equals("" + resource.post_type)) {
				return this.tagsStrings[i];
			}
		}
		return null;
	}
	
	@Override
	protected void refreshQuery (final int id) {
		// Fetches a single thread again by id and passes it to queryResult under the same id.
		this.controller.getWebserviceAPISubController().getCampusWallThread(id, new GetRequestCallBack<CampusWallThread>() {
			
			@Override
			public void requestResult (CampusWallThread result) {
				AbstractCampusWallThreadListViewAdapter.this.queryResult(id, result);
			}
		});
	}
	
	@Override
	protected void performWhoLikedRequest (int id, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.controller.getWebserviceAPISubController().getCampusWallThreadLikes(id, start, end, callback);
	}
	
}
