/*
 * Shows the comments of one feed post by reusing the feed-post adapter for comment rows. Once
 * endReached is true, the parent post is added as an extra last row. getCount, getItemViewType and
 * ollGetView all treat position getCount()-1 as that parent row, so they must stay in step.
 * refreshQuery wraps the subclass's five-argument query, passes its list to queryResult, and after
 * the first non-null result asks the post list adapter to update the parent post. Comment rows
 * show no new-comment dot, and the comments button does nothing.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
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
     * The adapter of the post list the parent came from; it draws the parent row and is told to
     * update the parent after the first load.
     */
    private final AbstractFeedPostListViewAdapter<V> wallPostListViewAdapter;
    final V parentWallPost;

    /**
     * Makes the parent update happen only once, after the first non-null result.
     */
    private boolean firstQuery = true;

    AbstractFeedPostCommentsListViewAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _listView, AbstractFeedPostListViewAdapter<V> _wallPostListViewAdapter, V _parentWallPost, Integer _maxSize,
                                         boolean _canPost) {
        // The scroll effect origin for new insertions is fixed at 0 for comment lists.
        super(_mainView, _page, _listView, _maxSize, 0, _canPost);

        this.wallPostListViewAdapter = _wallPostListViewAdapter;
        this.parentWallPost = _parentWallPost;
    }


    @Override
    protected final void refreshQuery(int _start, int _end, @Nullable final Runnable _preRunnable, @Nullable final Runnable _postRunnable) {

        this.refreshQuery(_start, _end, _preRunnable, _postRunnable, new Callback<List<T>>() {

            @Override
            public void result(@Nullable List<T> _list) {

                // Results are applied to this list before the parent post update is requested.
                AbstractFeedPostCommentsListViewAdapter.this.queryResult(_start, _end, _preRunnable, _postRunnable, _list);

                // A null list leaves firstQuery set, so a failed first load lets the next
                // successful one still update the parent.
                if (AbstractFeedPostCommentsListViewAdapter.this.firstQuery && _list != null) {
                    AbstractFeedPostCommentsListViewAdapter.this.firstQuery = false;

                    // The id is worked out by the post list adapter's own getWallPostId, so it
                    // matches how that adapter keys its items.
                    AbstractFeedPostCommentsListViewAdapter.this.wallPostListViewAdapter.updateItemWithId(
                            AbstractFeedPostCommentsListViewAdapter.this.wallPostListViewAdapter.getWallPostId(AbstractFeedPostCommentsListViewAdapter.this.parentWallPost)
                    );
                }
            }
        });
    }

    protected abstract void refreshQuery(int _start, int _end, @Nullable Runnable _preRunnable, @Nullable Runnable _postRunnable, Callback<List<T>> _callback);

    @Override
    public final int getCount() {
        // For example, with 20 comments and endReached the count is 21 and row 20 is the parent;
        // before the end is reached it stays 20.
        return this.endReached ? super.getCount() + 1 : super.getCount();
    }

    @Override
    @NonNull
    public final View ollGetView(int position, View convertView, ViewGroup parent) {

        // This test must match the one in getItemViewType so the parent row gets its own view
        // type.
        if (this.endReached && (this.getCount() - 1) == position) {
            //looks a bit hacky, but we in fact change the layout inflater
            //it prevents having to copy paste, and only changes the listview value above while adding one to the total count

			//we change the original wall post view into parent view and customize its layout
			View parentThreadView;
			LayoutInflater layoutInflater = controller.getMainActivity().getLayoutInflater();
			// The parent row always inflates a new view with a fresh view holder and ignores
			// convertView.
			parentThreadView = layoutInflater.inflate(getItemLayoutResId(position), parent, false);
			WallPostViewHolder viewHolder = new WallPostViewHolder(parentThreadView);
			parentThreadView.setTag(viewHolder);
			// The post list adapter fills the holder, so the parent looks as it does in the post
			// list.
			wallPostListViewAdapter.buildViewElement(parentWallPost, viewHolder);

			//remove onclick behaviour and ripple, hide like/more/comments buttons; reused views get them back below
			viewHolder.rootView.setBackgroundDrawable(null);
			viewHolder.rootView.setOnClickListener(null);

            viewHolder.likeButtonContainer.setVisibility(View.GONE);
            viewHolder.moreButton.setVisibility(View.GONE);
            viewHolder.commentsButtonContainer.setVisibility(View.GONE);
            
            //TODO might be nice to show comment/like icons at actual value
			return parentThreadView;
        }
        else {

	        // A recycled view may come from the parent row with its buttons hidden, so like and
	        // more are shown again. The comments button stays hidden in comment rows. The tag must
	        // be a WallPostViewHolder.
	        if (convertView != null) {
		        WallPostViewHolder viewHolder = (WallPostViewHolder) convertView.getTag();
		        viewHolder.likeButtonContainer.setVisibility(View.VISIBLE);
		        viewHolder.moreButton.setVisibility(View.VISIBLE);
		        viewHolder.commentsButtonContainer.setVisibility(View.GONE);
	        }

            //default behavior override in case we set hide view object in above render
            return super.ollGetView(position, convertView, parent);
        }
    }


    @Override
    protected final boolean getHasNewComments(T _object) {
        //no new comment notification dot inside the comment thread
        return false;
    }


    @Override
    protected final void commentsButtonAction(T _object) {
        //do nothing, we're already in the comments
    }


    @Override
    abstract protected void likeButtonAction(WallPostViewHolder _view, T _object);


    @Override
    abstract protected void deleteAction(T _object);


    @Override
    abstract protected CharSequence getCategoryText(T _object);


    @Override
    abstract protected void editAction(T _object);


    @Override
    abstract protected void flagInappropriateAction(T _object);


    @Override
    abstract protected void performWhoLikedRequest(int _start, int _end, int _itemId, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback);

    @Override
    abstract protected String getCommentsButtonText(T _object);


    @Override
    abstract protected String getImageUrl(T _object);

    @Override
    abstract protected boolean hasMultiImages(T _object);

    @Override
    abstract protected String getMessageText(T _object);

    @Override
    abstract protected String getUserAvatarUrl(T _object);

    @Override
    abstract protected CharSequence getUserDisplayName(T _object);

    @Override
    abstract protected int getUserId(T _object);

    @Override
    abstract protected int getLikesCount(T _object);

    @Override
    abstract protected int getWallPostId(T _object);

    @Override
    abstract protected boolean hasImage(T _object);

    @Override
    abstract protected boolean isCurrentUserLike(T _object);

    @Override
    protected int getListRefreshOlderItemCount() {
        // Loading older comments asks for up to 100 at a time.
        return 100;
    }

    @Override
    protected final int getListWaitViewPosition() {
        return -1;
    }

    @Override
    protected final Integer getPositionAfterClearRefresh() {
        // For example, 20 comments plus the parent give a count of 21, so position 20, the parent
        // row, is returned.
        return this.getCount() - 1;//because we combine comments with original post
    }

    @Override
    public int getItemViewType(int position) {
        if (this.endReached && this.getCount() - 1 == position) {
            // The parent row uses the view type the post list adapter gives the parent post,
            // rather than a comment row type.
            return this.wallPostListViewAdapter.getItemViewType(this.parentWallPost);
        }

        return super.getItemViewType(position);
    }

    @Override
    protected final void setSelectionAfterAdding(final int _start, int _end) {
        final Integer notifiedPostIndex = this.getNotifiedPostIndexAfterClearRefresh();

        if (notifiedPostIndex == null) {
            // Posting the selection lets it run after the list has processed the new data.
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    //allows to scroll down after processing changes

                    int index = Math.max(0, AbstractFeedPostCommentsListViewAdapter.this.listView.getCount() - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount());
                    AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection(index);//preserves header
                }
            });
        }
        else {
            this.listView.post(new Runnable() {

                @Override
                public void run() {
                    // With a notified post, the index is counted back from the end. For example, a
                    // count of 22, index 3 and 1 header give selection 18.
                    AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection(AbstractFeedPostCommentsListViewAdapter.this.listView.getCount() - notifiedPostIndex - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount());
                }
            });
        }
    }
}
