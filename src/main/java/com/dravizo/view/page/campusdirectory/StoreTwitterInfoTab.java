/*
 * Shows a store's tweets in a pull-to-refresh list, reusing the wall-post row layout for the
 * poster avatar, title, date, message and an optional image. The constructor builds an anonymous
 * feed adapter, attaches it to the given container and immediately asks for the most recent items
 * through refreshUI. A request starting at index 1 asks the Twitter controller for the store's
 * tweets and passes them to queryResult on the UI thread; any other start index calls queryResult
 * without a new list. Tapping a tweet image opens it in a full image sub-page.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.TwitterSubController.TweetInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.feed.listadapters.AbstractFeedPostListViewAdapter.WallPostViewHolder;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

import java.util.List;

class StoreTwitterInfoTab {

    /**
     * Created once in the constructor and reused by refreshUI for every later reload.
     */
    private final AbstractFeedArrayAdapter<TweetInfo> listAdapter;

    public StoreTwitterInfoTab(final OLLController controller, final MainView mainView, final Store store, PullToRefreshListViewContainer pullToRefreshListViewContainer) {
        this.listAdapter = new AbstractFeedArrayAdapter<TweetInfo>(controller.getMainActivity(), pullToRefreshListViewContainer) {

            @Override
            protected View createView(int position, final TweetInfo tweetInfo, ViewGroup parent, View convertView) {
                View v = convertView;

                // A row is inflated only when no recycled view is supplied, and its holder is kept
                // as the tag so recycled rows skip the view lookups. The extra 8 dp of bottom
                // padding is added to the current padding, so it must happen only here, once per
                // inflated view; doing it on every bind would grow the padding each time a row is
                // recycled.
                if (v == null) {
                    v = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_wallpost, parent, false);
                    WallPostViewHolder holder = new WallPostViewHolder(v);
                    holder.messageText.setPadding(
                            holder.messageText.getPaddingLeft(),
                            holder.messageText.getPaddingTop(),
                            holder.messageText.getPaddingRight(),
                            (int) (holder.messageText.getPaddingBottom() + AndroidUtils.dipToPixels(controller.getMainActivity(), 8)));
                    v.setTag(holder);
                }
                WallPostViewHolder wallPostViewHolder = (WallPostViewHolder) v.getTag();

                // User pic and name
                wallPostViewHolder.userProfilePictureAndTextContainer.setEnabled(false);
                // The poster area is disabled and has no click listener, so tapping the avatar or
                // name does nothing in this list.
                wallPostViewHolder.userProfilePictureAndTextContainer.setOnClickListener(null);

                wallPostViewHolder.userProfilePicture.setBitmapUrl(tweetInfo.tweetPosterAvatar);
                wallPostViewHolder.userNameText.setText(tweetInfo.tweetTitle);

                // No category icon, no category
                wallPostViewHolder.categoryIcon.setVisibility(View.GONE);
                wallPostViewHolder.categoryText.setVisibility(View.GONE);
                // The tweet time is in milliseconds but the holder takes seconds; integer division
                // truncates, so 1,500,000,000,123 ms becomes 1,500,000,000 s.
                wallPostViewHolder.setPostDateEpochSeconds(tweetInfo.tweetDateEpochMillis / 1000L);

                // Message
                wallPostViewHolder.messageText.setText(tweetInfo.tweetMessage);

                // Image
                if (tweetInfo.tweetImageMediaUrl == null) {
                    // Clearing the URL keeps a recycled row from still showing the previous
                    // tweet's image before the container is hidden.
                    wallPostViewHolder.messageImage.setBitmapUrl(null);
                    wallPostViewHolder.messageImageContainer.setVisibility(View.GONE);
                }
                else {
                    wallPostViewHolder.messageImage.setBitmapUrl(tweetInfo.tweetImageMediaUrl);
                    // The listener is replaced on every bind, so it always opens the image of the
                    // tweet currently bound to this row.
                    wallPostViewHolder.messageImageContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TWITTER_FEED_IMAGE_CLICK) {

                        @Override
                        public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
                            mainView.openPage(new FullImageDisplaySubPage(mainView, tweetInfo.tweetImageMediaUrl, true));
                            uiActionCallback.onUIActionCompleted();
                        }

                    });
                    wallPostViewHolder.messageImageContainer.setVisibility(View.VISIBLE);
                }

                // Hide bottom container
                wallPostViewHolder.bottomContainer.setVisibility(View.GONE);

                return v;
            }

            @Override
            protected int getObjectId(TweetInfo object) {
                // Row identity comes from the tweet's hashCode.
                return object.hashCode();
            }

            @Override
            public boolean ollIsEnabled(int position) {
                // Returns false for every position.
                return false;
            }

            @Override
            protected void refreshQuery(final int startIndex, final int endIndex, final Runnable preRunnable, final Runnable postRunnable) {
                // Only a request for the first page triggers a new tweet lookup; other ranges are
                // answered with the four-argument queryResult and no new list.
                if (startIndex != 1) {
                    this.queryResult(startIndex, endIndex, preRunnable, postRunnable);
                }
                else {
                    controller.getTwitterController().getTwitterTweetInfos(store, new Callback<List<TweetInfo>>() {

                        @Override
                        public void result(@Nullable final List<TweetInfo> result) {
                            // The result, which may be null, is handed to the adapter on the UI
                            // thread because the callback's thread is not fixed by this code.
                            controller.getMainActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    queryResult(startIndex, endIndex, preRunnable, postRunnable, result);
                                }

                            });
                        }

                    });
                }
            }

        };

        pullToRefreshListViewContainer.setAdapter(this.listAdapter);
        // Loads the latest tweets as soon as the tab is built.
        this.refreshUI();
    }

    public void refreshUI() {
        // Can be called again later to reload the newest tweets into the same adapter.
        this.listAdapter.refreshMostRecent();
    }

}
