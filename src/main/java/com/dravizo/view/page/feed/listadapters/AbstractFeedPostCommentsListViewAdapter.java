/*
 * Lists the comments of one feed post and, once endReached is set, adds the parent post itself as
 * an extra last row. That row is drawn by the parent post list adapter with its action buttons and
 * category removed. Subclasses supply the field accessors, the actions and the actual comment
 * query. The final refreshQuery wraps that query so results go through queryResult, and on the
 * first non-null result it asks the parent adapter to update its row for the parent post.
 * Scrolling after rows are added is posted to the list view and measured from the end of the list.
 */
package com.dravizo.view.page.feed.listadapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

public abstract class AbstractFeedPostCommentsListViewAdapter<T extends FeedPostComment, V extends FeedPost> extends AbstractFeedPostListViewAdapter<T> {
	
	/**
	 * This flag is cleared after the first non-null query result, so the parent adapter's row is
	 * refreshed at most once for each adapter.
	 */
	private boolean firstQuery = true;
	/**
	 * This is the adapter that lists the parent posts. It draws the extra parent row here and is
	 * told to update that post after the first load.
	 */
	private final AbstractFeedPostListViewAdapter<V> wallPostListViewAdapter;
	final V parentWallPost;
	
	
	AbstractFeedPostCommentsListViewAdapter (MainView mainView, AbstractPage parentPage,
		PullToRefreshListViewContainer pullToRefreshListViewContainer,
		AbstractFeedPostListViewAdapter<V> wallPostListViewAdapter, V parentWallPost, Integer maxNumberOfElementsOnTheList, boolean dummyParameter) {
		
		super(mainView, parentPage, pullToRefreshListViewContainer, maxNumberOfElementsOnTheList, 0f);
		this.wallPostListViewAdapter = wallPostListViewAdapter;
		this.parentWallPost = parentWallPost;
	}
	
	@Override
	public final int getCount () {
		// Example: with 5 comments loaded and endReached set, the count is 6 and position 5 is the
		// parent post row.
		return this.endReached ? super.getCount() + 1 : super.getCount();
	}
	
	@Override
	public int getItemViewType (int position) {
		if (this.endReached && this.getCount() - 1 == position) {
			// Uses the parent adapter's view type for the parent post, so a recycled view given to
			// this row matches that adapter's layout.
			return this.wallPostListViewAdapter.getItemViewType(this.parentWallPost);
		} else {
			return super.getItemViewType(position);
		}
	}
	
	@Override
	@NonNull
	public final View ollGetView (int position, View convertView, ViewGroup parent) {
		if (this.endReached && this.getCount() - 1 == position) {
			WallPostViewHolder holder;
			
			// The parent row is always inflated fresh, ignoring convertView, and gets a new
			// WallPostViewHolder for buildViewElement to fill.
			convertView = this.controller.getMainActivity().getLayoutInflater().inflate(this.getItemLayoutResId(position), parent, false);
			holder = new WallPostViewHolder(convertView);
			convertView.setTag(holder);
			
			this.wallPostListViewAdapter.buildViewElement(this.parentWallPost, holder);
			
			// These changes come after buildViewElement so they override whatever it set. They
			// leave a read-only view of the post without actions or category.
			holder.topSeparatorView.setVisibility(View.GONE);
			holder.rootView.setBackgroundColor(Color.WHITE);
			holder.rootView.setOnClickListener(null);
			holder.likeButton.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
			holder.commentButton.setVisibility(View.GONE);
			holder.categoryIcon.setVisibility(View.GONE);
			holder.categoryText.setVisibility(View.GONE);
			holder.bottomButtonsContainer.setVisibility(View.GONE);
			holder.commentsCountButton.setEnabled(false);

		} else {
			// A recycled view may have been the parent post row, whose like and more buttons were
			// hidden above. They are made visible again before the superclass binds the comment.
			if (convertView != null) {
				WallPostViewHolder holder = (WallPostViewHolder) convertView.getTag();
				holder.likeButton.setVisibility(View.VISIBLE);
				holder.moreButton.setVisibility(View.VISIBLE);
			}
			convertView = super.ollGetView(position, convertView, parent);
		}
		return convertView;
	}
	
	@Override
	protected boolean isCommentAdapter () {
		return true;
	}
	
	@Override
	protected final int getListWaitViewPosition () {
		return -1;
	}
	
	@Override
	protected int getListRefreshOlderItemCount () {
		return 100;
	}
	
	@Override
	protected abstract boolean canPostComments (T resource);

	@Override
	protected final void commentsButtonAction (T resource) {
		// no action for comments
	}
	
	@Override
	protected abstract void deleteAction (T resource);
	
	@Override
	protected abstract void editAction (T resource);
	
	@Override
	protected abstract void flagInappropriateAction (T resource);
	
	@Override
	protected abstract int getCommentsCount (T resource);
	
	@Override
	protected abstract String getImageUrl (T resource);
	
	@Override
	protected abstract int getLikesCount (T resource);

	@Override
	protected abstract String getMessageText (T resource);
	
	@Override
	protected final Integer getPositionAfterClearRefresh () {
		// Points at the last index, which is the parent post row while endReached is set. For
		// example, a count of 6 gives position 5.
		return this.getCount() - 1;
	}
	
	@Override
	protected abstract String getUserAvatarUrl (T resource);
	
	@Override
	protected abstract CharSequence getUserDisplayName (T resource);
	
	@Override
	protected abstract int getUserId (T resource);
	
	@Override
	protected abstract int getWallPostId (T resource);
	
	@Override
	protected abstract boolean hasImage (T resource);
	
	@Override
	protected abstract boolean hasMultiImages (T resource);
	
	@Override
	protected abstract boolean isCurrentUserLike (T resource);
	
	@Override
	protected abstract void likeButtonAction (WallPostViewHolder holder, T resource);
	
	@Override
	protected abstract void performWhoLikedRequest (int id, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback);
	
	@Override
	protected final void refreshQuery (final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
		this.refreshQuery(start, end, preRunnable, postRunnable, new Callback<List<T>>() {
			@Override
			public void result (@Nullable List<T> result) {
				AbstractFeedPostCommentsListViewAdapter.this.queryResult(start, end, preRunnable, postRunnable, result);
				
				// A null result leaves firstQuery set, so the parent refresh waits for the first
				// load that returns a list.
				if (AbstractFeedPostCommentsListViewAdapter.this.firstQuery && result != null) {
					AbstractFeedPostCommentsListViewAdapter.this.firstQuery = false;
					// Looks up the parent post's id through the parent adapter's own
					// getWallPostId, then has that adapter refresh the post's row.
					AbstractFeedPostCommentsListViewAdapter.this.wallPostListViewAdapter.updateItemWithId(AbstractFeedPostCommentsListViewAdapter.this.wallPostListViewAdapter.getWallPostId(AbstractFeedPostCommentsListViewAdapter.this.parentWallPost));
				}
			}
		});
	}
	
	/**
	 * Subclasses run the actual comment request for the range and pass a list, or null, to the
	 * callback.
	 */
	protected abstract void refreshQuery (int start, int end, Runnable preRunnable, Runnable postRunnable, Callback<List<T>> callback);

	@Override
	protected final void setSelectionAfterAdding (int start, int count) {
		final Integer notifyPost = this.getNotifiedPostIndexAfterClearRefresh();
		// With no notified index, the selection goes to the end of the list. For example, 12 rows
		// with 1 header selects index 11, clamped to 0 when there are no rows.
		if (notifyPost == null) {
			// Posted to the list view so the selection runs after the list has taken in the added
			// rows.
			this.listView.post(new Runnable() {
				
				@Override
				public void run () {
					AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection(Math.max(0, AbstractFeedPostCommentsListViewAdapter.this.listView.getCount() - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount()));
				}
			});
		} else {
			this.listView.post(new Runnable() {
				
				@Override
				public void run () {
					// The selection is measured back from the end by the notified index. For
					// example, 12 rows, notifyPost 3 and 1 header select index 8.
					AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection(AbstractFeedPostCommentsListViewAdapter.this.listView.getCount() - notifyPost.intValue() - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount());
				}
			});
		}
	}
	
}
