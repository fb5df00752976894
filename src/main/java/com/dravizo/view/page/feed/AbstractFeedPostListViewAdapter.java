/*
 * Base list adapter that turns feed posts into rows, with subclasses supplying each post's data
 * and actions through abstract accessors. createView inflates a single-image or multi-image layout
 * based on the item view type and caches a WallPostViewHolder as the row tag, then
 * buildViewElement fills the row and rebinds every listener. A post id passed at construction
 * marks one post: the first time its row is built it gets a fading highlight, and after each batch
 * of items is added the list scrolls to that post. The "more" button opens a delete, edit or flag
 * dialog, and the like-count text opens a who-liked page whose paging makes room for the current
 * user.
 */
package com.dravizo.view.page.feed;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.DevConsoleSubController;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import java.util.List;

/**
 * Rows are recycled, so every bind must reset each visibility, background and listener it touches.
 * Otherwise a row would keep state from the post it showed before.
 */
public abstract class AbstractFeedPostListViewAdapter<T extends FeedPost> extends AbstractFeedArrayAdapter<T> {

    final MainView mainView;
    final AbstractPage parentPage;
    protected final OLLController controller;

    /**
     * Id of the post a notification points to, or null. It is not final because
     * shouldPlayHighlightAnimation sets it to null after the first highlight. Once cleared,
     * getNotifiedPostIndexAfterClearRefresh stops finding a position.
     */
    private Integer notifiedPostId;
    /**
     * Pixel distance from the list top passed to setSelectionFromTop when scrolling to the
     * notified post. It is truncated to int at that point.
     */
    private final float notifiedPostIndexOffSet;

    /**
     * Which part of the notified post gets highlighted
     * - true if only the like button container is highlighted or
     * - false if the whole post row is highlighted
     */
    private final boolean notifiedContentLikeOnly;

    /**
     * The activity passed to the base class and the controller stored here both come from
     * _mainView. A null _notifiedPostId turns off both the highlight and the scroll-to-post
     * behaviour.
     */
    AbstractFeedPostListViewAdapter(MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _pullToRefreshListViewContainer, Integer _notifiedPostId, float _notifiedPostIndexOffSet, boolean _notifiedContentLikeOnly) {
        super(_mainView.getController().getMainActivity(), _pullToRefreshListViewContainer);

        this.mainView = _mainView;
        this.controller = mainView.getController();
        this.parentPage = _parentPage;
        this.notifiedPostId = _notifiedPostId;
        this.notifiedPostIndexOffSet = _notifiedPostIndexOffSet;
        this.notifiedContentLikeOnly = _notifiedContentLikeOnly;
    }

    protected abstract boolean isCurrentUserLike(T _cwt);

    /**
     * Items are identified in the base adapter by their wall post id, so subclasses only need to
     * implement getWallPostId.
     */
    @Override
    protected int getObjectId(T _cwt) {
        return getWallPostId(_cwt);
    }

    protected abstract String getUserAvatarUrl(T _cwt);

    protected abstract int getWallPostId(T _cwt);

    protected abstract CharSequence getUserDisplayName(T _cwt);

    protected abstract CharSequence getCategoryText(T _cwt);

    /**
     * Seconds since the epoch. WallPostViewHolder formats the value as a date and time without the
     * year.
     */
    protected abstract long getAddedTimeEpochSeconds(@NonNull T _cwt);

    /**
     * A null return hides the comments button container entirely. Any other value, including an
     * empty string, shows it.
     */
    protected abstract String getCommentsButtonText(T _cwt);

    /**
     * When true, the comments icon and text use the branding colour instead of dark gray.
     */
    protected abstract boolean getHasNewComments(T _cwt);

    protected abstract String getMessageText(T _cwt);

    protected abstract int getLikesCount(T _cwt);

    /**
     * Values of 0 or less disable the avatar and name container so it opens no profile. The value
     * is also compared with the session user's id to decide whether the "more" dialog offers
     * delete or flag.
     */
    protected abstract int getUserId(T _cwt);

    protected abstract void editAction(T _cwt);

    protected abstract void deleteAction(T _cwt);

    protected abstract void flagInappropriateAction(T _cwt);

    protected abstract void commentsButtonAction(T _cwt);

    /**
     * Receives the row's holder as well as the post, so an implementation can redraw the like
     * state in place.
     */
    protected abstract void likeButtonAction(WallPostViewHolder _holder, T _cwt);

    /**
     * Rebinds a recycled row or inflates a new one, then either plays the notification highlight
     * or wipes any highlight left from an earlier post.
     */
    @Override
    protected View createView(int position, T _currentItem, ViewGroup _viewGroup, View _convertView) {
        View rowView = _convertView;
        // A recycled ProgressBar comes from a loading row and has no post holder as its tag, so it
        // is treated like a missing view and a new layout is inflated.
        if(_convertView == null || _convertView instanceof ProgressBar) {
            // The layout matches getItemViewType for this position. This keeps a recycled view's
            // layout consistent with the holder fields it carries.
            rowView = controller.getMainActivity().getLayoutInflater().inflate(getItemLayoutResId(position), _viewGroup, false);
            rowView.setTag(new WallPostViewHolder(rowView));
        }

        // The tag is always a WallPostViewHolder here, because every inflated row gets one on the
        // line above.
        final WallPostViewHolder holder = (WallPostViewHolder) rowView.getTag();

        //we do all the row building in buildViewElement
        buildViewElement(_currentItem, holder);

        // This check also consumes the notified id, so the highlight plays only on the first build
        // of that post's row.
        if (this.shouldPlayHighlightAnimation(_currentItem)) {
            // Highlight Animation
            final View animatedView = notifiedContentLikeOnly ? holder.likeButtonContainer : holder.rootView;
            // The highlight starts fully opaque in the branding colour and fades to transparent.
            int branding_color = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
            final int sourceColorRed = Color.red(branding_color);
            final int sourceColorGreen = Color.green(branding_color);
            final int sourceColorBlue = Color.blue(branding_color);
            // The overridden applyTransformation never calls super, so the 0-to-0 alpha is never
            // applied to the view. The fade comes only from the background colour set on each
            // frame.
            Animation a = new AlphaAnimation(0.0f, 0.0f) {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At interpolatedTime 0.5, (1 - 0.5) * 255 = 127.5 is cast to 127, giving a
                    // half-transparent background.
                    int alpha = (int)((1.0f - interpolatedTime) * 255);
                    animatedView.setBackgroundColor(Color.argb(alpha, sourceColorRed, sourceColorGreen, sourceColorBlue));
                }
            };
            // Over 3000 ms the background alpha falls from 255 to 0.
            a.setDuration(3000);
            a.setFillAfter(false);
            animatedView.startAnimation(a);
        }
        else {
            // The row may be recycled from a highlighted post. Its running animation and leftover
            // background are removed from both candidate views, since either one could have been
            // animated.
            holder.likeButtonContainer.clearAnimation();
            holder.rootView.clearAnimation();
            holder.likeButtonContainer.setBackgroundDrawable(null);
            holder.rootView.setBackgroundDrawable(null);
        }

        return rowView;
    }

    // Builds the row content to keep createView simple
    void buildViewElement(final T _cwt, final WallPostViewHolder holder){
        //If there are no comments, we do not build the comment button
        String commentsText = getCommentsButtonText(_cwt);
        if(commentsText == null)
            holder.commentsButtonContainer.setVisibility(View.GONE);
        else{
            holder.commentsButtonContainer.setVisibility(View.VISIBLE);
            int commentColor;
            if (getHasNewComments(_cwt)) {
                commentColor = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());
            } else {
                commentColor = AndroidUtils.getColor(controller.getMainActivity(), R.color.dark_gray3);
            }

            holder.commentsButton.setPaintColor(commentColor);
            holder.commentsButtonText.setTextColor(commentColor);
            holder.commentsButtonText.setText(commentsText);
        }

        //setting like button text and text view visibility
        boolean isCurrentUserLike = this.isCurrentUserLike(_cwt);
        int likesCount = this.getLikesCount(_cwt);
        this.setLikeButtonText(_cwt, isCurrentUserLike, likesCount, holder);

        //setting the text message
        String message = getMessageText(_cwt);
        // A message made only of whitespace counts as absent and hides the text view.
        boolean hasMessageText = !Utils.isTrimmedStringNullOrEmpty(message);
        if (hasMessageText) {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(message);
        }
        else {
            holder.messageText.setVisibility(View.GONE);
        }

        //setting the image
        boolean hasImage = hasImage(_cwt);
        if(hasImage){
            holder.messageImageContainer.setVisibility(View.VISIBLE);
            // The multi-image branch only runs when the row was inflated from the multi-image
            // layout, because getItemViewType uses the same hasMultiImages test. messageImages is
            // still null-checked.
            if(this.hasMultiImages(_cwt)){
                if(holder.messageImages != null){
                    // Old pages are removed before adding new ones, so a recycled pager does not
                    // keep the previous post's images.
                    holder.messageImages.clearAllTabViews();
                    //Populating the image pager
                    for(String imageUrl : getImagesThumbUrl(_cwt)) {
                        WebImageView wiv = new WebImageView(controller.getMainActivity());
                        wiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        wiv.setBitmapUrl(imageUrl);
                        wiv.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE) {
                            @Override
                            public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionListener) {
                                // The visible page index picks an entry from getImagesUrl. That
                                // list must therefore be in the same order as getImagesThumbUrl,
                                // which built the pages. For example, page 2 opens the third
                                // full-size URL.
                                int selectedIndex = holder.messageImages.getCurrentPageByIndex();
                                List<String> urlsList = getImagesUrl(_cwt);
                                String selectedUrl = urlsList.get(selectedIndex);
                                parentPage.openPage(new FullImageDisplaySubPage(mainView, selectedUrl, true));
                                _onUIActionListener.onUIActionCompleted(getWallPostId(_cwt));
                            }
                        });
                        holder.messageImages.addTabView(wiv);
                    }
                }
            }
            else{
                if(holder.messageImage != null) {
                    // Only the thumbnail is shown in the row. A click on the container opens the
                    // full-size URL from getImageUrl.
                    holder.messageImage.setBitmapUrl(getImageThumbUrl(_cwt));
                }
                holder.messageImageContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE) {
                    @Override
                    public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionListener) {
                        parentPage.openPage(new FullImageDisplaySubPage(mainView, getImageUrl(_cwt), true));
                        _onUIActionListener.onUIActionCompleted(getWallPostId(_cwt));
                    }
                });
            }
        }else{
            // The image and pager content are cleared as well as hidden, so a recycled row shows
            // nothing stale if it is later reused for a post with an image.
            holder.messageImageContainer.setVisibility(View.GONE);
            if(holder.messageImage != null) {
                holder.messageImage.setBitmapUrl(null);
            }
            if(holder.messageImages != null) {
                holder.messageImages.clearAllTabViews();
            }
        }

        // The separator only appears when a non-blank message and an image are both shown.
        holder.messageImageTextSeparator.setVisibility(hasMessageText && hasImage ? View.VISIBLE : View.GONE);

        //setting the post date
        holder.setPostDateEpochSeconds(getAddedTimeEpochSeconds(_cwt));

        //setting the user name
        holder.userNameText.setText(getUserDisplayName(_cwt));

        //setting the category text
        CharSequence additionalText = getCategoryText(_cwt);
        if (additionalText == null) {
            holder.categoryText.setVisibility(View.GONE);
        }
        else {
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.categoryText.setText(additionalText);
        }

        //setting the user image
        holder.userProfilePicture.setBitmapUrl(null); //first we remove the old image
        // The bitmap is reset to null first so a recycled row does not briefly show the previous
        // author's avatar while the new one loads.
        holder.userProfilePicture.setBitmapUrl(getUserAvatarUrl(_cwt)); // this will show existing image if in cache or start load and show default picture
        final int userId = this.getUserId(_cwt);
        // Only authors with a positive id get a clickable avatar and name. Otherwise the listener
        // is removed as well as the view being disabled, so no stale profile link survives
        // recycling.
        if (userId > 0) {
            holder.userProfilePictureAndTextContainer.setEnabled(true);
            // on click listener
            holder.userProfilePictureAndTextContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_USER) {
                @Override
                public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionListener) {
                    OtherUserSubPage.openOtherUserSubPage(mainView, userId);
                    // The profile tap is reported with no post id, while image and comment taps
                    // pass getWallPostId.
                    _onUIActionListener.onUIActionCompleted();
                }
            });
        }
        else {
            holder.userProfilePictureAndTextContainer.setEnabled(false);
            holder.userProfilePictureAndTextContainer.setOnClickListener(null);
        }

        //setting the listener for the like button
        holder.likeButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.THREAD_COMMENT_LIKE) {
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionListener) {
                likeButtonAction(holder, _cwt);
                _onUIActionListener.onUIActionCompleted();
            }
        });

        //setting the listener for the more button
        holder.moreButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_BUTTON) {
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionListener) {
                moreButtonAction(_cwt);
                _onUIActionListener.onUIActionCompleted();
            }
        });

        //setting the listener that opens the post from the comments button
        final OLLAOnClickListener commentsButtonClickListener = new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionListener) {
                commentsButtonAction(_cwt);
                _onUIActionListener.onUIActionCompleted(getWallPostId(_cwt));
            }
        };
        holder.commentsButtonContainer.setOnClickListener(commentsButtonClickListener);
    }

    /**
     * Deletion is offered only when a user is logged in and that user's id equals the post's
     * author id. With no session user, the post gets the flag option instead.
     */
    private boolean isDeleteOptionAvailable(T _cwt) {
        //We show the "Delete" option if the wall post belongs to the current user
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        boolean isDeleteAvilable = currentUser != null && currentUser.id == this.getUserId(_cwt);
        return isDeleteAvilable;
    }

    /**
     * Builds the options dialog for a post. The author gets delete, plus edit when the dev console
     * flag is set. Everyone else gets flag. Delete and flag each ask for confirmation first, and
     * the matching abstract action runs only on the yes option.
     */
    private void moreButtonAction(final T _cwt) {
        AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(controller.getMainActivity(), 2);

        //We show the "Delete" option if the wall post belongs to the current user
        if(this.isDeleteOptionAvailable(_cwt)){
            // Post editing only shown when future post options are enabled
            if (DevConsoleSubController.SHOW_FUTURE_POSTS_OPTIONS) {
                AndroidUtils.OLLMultiChoiceDialogParams.Choice editChoice = dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_EDIT_POST).setName(2131165869);
                editChoice.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        editAction(_cwt);
                    }
                });
            }
            AndroidUtils.OLLMultiChoiceDialogParams.Choice deleteChoice = dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE_POST).setName(R.string.delete_post);
            deleteChoice.setRunnable(new Runnable() {
                @Override
                public void run() {
                    // The delete is wrapped in a Runnable so it runs only if the confirmation
                    // dialog's yes option is chosen.
                    Runnable delete = new Runnable() {
                        @Override
                        public void run() {
                            deleteAction(_cwt);
                        }
                    };

                    AndroidUtils.OLLDialogParams deleteConfirmationDialogParams = new AndroidUtils.OLLDialogParams(controller.getMainActivity())
                            .setTitle(2131165571)
                            .setMessage(2131165570)
                            .setYesOptionText(2131165767)
                            .setNoOptionText(R.string.no)
                            .setYesActionRunnable(delete);
                    AndroidUtils.showOLLDialog(deleteConfirmationDialogParams);
                }
            });
        }
        else {
            AndroidUtils.OLLMultiChoiceDialogParams.Choice flagChoice = dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_FLAG_POST).setName(R.string.flag_post);
            flagChoice.setRunnable(new Runnable() {
                @Override
                public void run() {
                    Runnable flag = new Runnable() {
                        @Override
                        public void run() {
                            flagInappropriateAction(_cwt);
                        }
                    };

                    AndroidUtils.OLLDialogParams flagConfirmationDialogParams = new AndroidUtils.OLLDialogParams(controller.getMainActivity())
                            .setTitle(2131165573)
                            .setMessage(2131165572)
                            .setYesOptionText(2131165767)
                            .setNoOptionText(R.string.no)
                            .setYesActionRunnable(flag);
                    AndroidUtils.showOLLDialog(flagConfirmationDialogParams);
                }
            });
        }

        AndroidUtils.showMultiChoiceDialog(dialogParams);
    }

    //Returns the id of the default layout for this view
    protected final int getItemLayoutResId(int _position) {
        return getItemViewType(_position) == 1 ? R.layout.component_wallpost_multi_images : R.layout.component_wallpost;
    }

    /**
     *  Method to share the number of possibles view types
     *  Note that each item view type
     *  needs to be in the range starting at 0 and higher
     */
    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType can return, here 0 and
        // 1. Otherwise the list could hand createView a recycled view of the wrong layout.
        return 2;
    }

    /**
     *
     * Shall return 1 if the cwt is suppose to be displayed showing multi images in a scrollable horizontal Gallery
     * Otherwise it will return 0 indicating the cwt displays with one image at a time
     * @param position the position of the item to check
     * @return an integer corresponding to the view type used to display the associate cwt
     */
    @Override
    public int getItemViewType(int position) {
        // The unchecked cast relies on the adapter only holding items of type T.
        return getItemViewType((T)this.getItem(position));
    }

    public int getItemViewType(@Nullable T _cwt) {
        return this.hasMultiImages(_cwt) ? 1 : 0;
    }
    protected abstract boolean hasMultiImages(T _cwt);
    protected abstract boolean hasImage(T _cwt);
    protected abstract String getImageUrl(T _cwt);
    protected abstract String getImageThumbUrl(T _cwt);
    protected abstract List<String> getImagesUrl(T _cwt);
    protected abstract List<String> getImagesThumbUrl(T _cwt);

    /**
     * Returns true only for the notified post, and clears notifiedPostId as a side effect. If this
     * runs before a later getNotifiedPostIndexAfterClearRefresh, that call returns null.
     */
    private boolean shouldPlayHighlightAnimation(T _cwt) {
        if (this.notifiedPostId != null && this.notifiedPostId.equals(this.getWallPostId(_cwt))) {
            this.notifiedPostId = null;
            return true;
        }
        return false;
    }

    /**
     * Sets the like icon colour and image from _like, and the count text from _likeCount. The text
     * is clickable only when there is at least one like.
     */
    void setLikeButtonText(final T _cwt, boolean _like, int _likeCount, WallPostViewHolder _holder) {
        //setting paint colour for image
        if (_like) {
            _holder.likeButton.setPaintColor(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));
            AndroidImageLoaderUtils.loadImageIntoImageView(controller.getMainActivity(), _holder.likeButton, 2130837642);
        }
        else {
            _holder.likeButton.setPaintColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.dark_gray3));
            AndroidImageLoaderUtils.loadImageIntoImageView(controller.getMainActivity(), _holder.likeButton, 2130837641);
        }

        // Pluralize text
        String likeText = controller.getMainActivity().getResources().getQuantityString(R.plurals.x_likes, _likeCount, _likeCount);
        _holder.likeButtonText.setText(likeText);

        //setting the listener and bold/non bold
        if (_likeCount > 0) {
            _holder.likeButtonText.setEnabled(true);
            _holder.likeButtonText.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_LIKE_DETAILS_BUTTON) {
                @Override
                public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionListener) {
                    int objectId = getObjectId(_cwt);
                    // Whether the current user liked is re-read at click time, not taken from
                    // _like. The session user is passed only when they liked, so the who-liked
                    // page can put them first.
                    likeCountButtonAction(objectId, AbstractFeedPostListViewAdapter.this.isCurrentUserLike(_cwt) ? AbstractFeedPostListViewAdapter.this.controller.getSessionManager().getCurrentUser() : null);
                    _onUIActionListener.onUIActionCompleted(objectId);
                }
            });
            _holder.likeButtonText.setTextColor(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));
        }
        else {
            // A disabled text view gets no clicks, so the listener from an earlier bind stays
            // attached but never fires.
            _holder.likeButtonText.setEnabled(false);
            int text_color = AndroidUtils.getColor(controller.getMainActivity(), R.color.dark_gray3);
            _holder.likeButtonText.setTextColor(text_color);
        }
    }

    /**
     * Opens a who-liked page. When _currentUserLike is not null, the server is asked for one fewer
     * item per page and the current user is added at the top of the first page, so each page still
     * holds _count entries.
     */
    private void likeCountButtonAction(final int _feedObjectId, final User _currentUserLike) {

        //change to a page that shows the list of classwall post likes
        WhoLikedSubPage page = new WhoLikedSubPage(mainView) {
            @Override
            protected void refreshQuery(int _start, final int _count, final Callback<List<SimpleUser>> _callback) {
                // Both values are overwritten in every branch below. The zero start values are
                // never sent.
                int start = 0;
                int count = 0;
                if (_currentUserLike == null) {
                    start = _start;
                    count = _count;
                }
                else if (_start == 1){
                    start = _start;
                    count = (_count - 1);
                }
                else {
                    // Later pages shift back by one to account for the inserted current user. For
                    // example, _start 21 and _count 20 request start 20 and count 19.
                    start = (_start - 1);
                    count = (_count - 1);
                }

                performWhoLikedRequest(_feedObjectId, start, count, new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<SimpleUser> _result) {
                        // A null result is passed on as null without the current user being added.
                        if (_result == null) { //Load more initial request returned null
                            _callback.result(null);
                        }
                        else {
                            //add current user to the list as the first item. Unless there are classWallPostLikes loaded after the current users one.
                            if (_currentUserLike != null && _start == 1) {
                                // The current user is built from the session User's id, username
                                // and avatar thumbnail, not taken from the server list.
                                SimpleUser currentUserSimpleUser = new SimpleUser(_currentUserLike.id, _currentUserLike.username, _currentUserLike.avatar_thumb_url);
                                _result.resourcesList.add(0, currentUserSimpleUser);
                            }
                            _callback.result(_result.resourcesList);
                        }
                    }
                });
            }
        };

        this.parentPage.openPage(page);
    }

    protected abstract void performWhoLikedRequest(int _feedObjectId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack);

    /**
     * Returns the position of the post we want to show after the refresh
     * The position is the position in the adapter BEFORE the header views are added
     * Returns null if no item needs to be selected
     *
     * @return the position of the post we want to show
     */
    Integer getNotifiedPostIndexAfterClearRefresh() {
        // A one-element array holds the result. It stays null if there is no notified id, no
        // matching post, or the scan fails.
        final Integer[] selectionPosition = new Integer[] { null };
        // we found the id of the post to select
        if (this.notifiedPostId != null) {
            int count = this.getCount();
            // Linear scan over the adapter's current items, stopping at the first item whose post
            // id matches.
            for(int i=0; i < count;i++) {
                try {
                    FeedPost currentItem = (FeedPost) this.getItem(i);
                    if (this.notifiedPostId.equals(this.getWallPostId((T) currentItem))) {
                        selectionPosition[0]  = i;
                        break;
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    AnalyticsManager.logExceptionWithGA(controller.getMainActivity(), t);
                    int newCount = this.getCount();
                    AnalyticsManager.logExceptionWithGA(controller.getMainActivity(), new RuntimeException("AbstractFeedPostListViewAdapter.getNotifiedPostIndexAfterClearRefresh: count changed from " + count + " to " + newCount));
                    break;
                }
            }
        }
        return selectionPosition[0];
    }

    @Override
    protected void setSelectionAfterAdding(int startPosition, int count) {
        final Integer notifiedPostIndex = this.getNotifiedPostIndexAfterClearRefresh();
        if (notifiedPostIndex != null) {
            // Posting to the list view defers the selection until the queued run on the UI thread,
            // after the new items have been handled.
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    // Header views come before adapter items, so their count is added to the
                    // index. For example, index 3 with one header selects list position 4, placed
                    // notifiedPostIndexOffSet pixels from the top.
                    AbstractFeedPostListViewAdapter.this.listView.setSelectionFromTop(Math.max(0, notifiedPostIndex + AbstractFeedPostListViewAdapter.this.listView.getHeaderViewsCount()), (int)notifiedPostIndexOffSet);
                }
            });
        }
    }

    @Override
    protected int getListRefreshMostRecentItemCount() {
        // This subclass always returns 50 for the base adapter's most-recent refresh count.
        return 50;
    }

    // nothing to hide by default
    public void hideContentEmptyView() {}

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    public static class WallPostViewHolder {
        public final View rootView;

        public final View bottomButtonsContainer;
        public final View commentsButtonContainer;
        public final ViewWithFlatScaledBackground commentsButton;
        public final TextView commentsButtonText;
        public final View moreButton;
        public final View likeButtonContainer;
        public final ViewWithFlatScaledBackground likeButton;
        public final TextView likeButtonText;

        public final TextView messageText;

        public final View messageImageContainer;
        /**
         * Can be null when the inflated layout has no single-image view. Callers check for null
         * before use.
         */
        @Nullable
        public final WebImageView messageImage;
        /**
         * Can be null when the inflated layout has no image pager. Callers check for null before
         * use.
         */
        @Nullable
        public final OLLViewPagerWrapper messageImages;
        public final View messageImageTextSeparator;

        /**
         * Private so the date is only set through setPostDateEpochSeconds, which applies the
         * yearless format.
         */
        private final TextView postDateText;

        public final TextView userNameText;
        public final TextView categoryText;
        public final WebRoundImageView userProfilePicture;
        public final View userProfilePictureAndTextContainer;

        /**
         * Looks up every child view by id. Fields whose ids are missing from the inflated layout
         * end up null, and only the two image fields are null-checked by the adapter.
         */
        public WallPostViewHolder(View _rootView) {
            this.rootView = _rootView;

            this.bottomButtonsContainer = rootView.findViewById(R.id.feed_list_item_bottom_buttons_container);

            this.commentsButtonContainer = this.rootView.findViewById(R.id.feed_list_item_comments_button_container);
            this.commentsButton = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.feed_list_item_comments_button);
            this.commentsButtonText = (TextView) this.rootView.findViewById(R.id.feed_list_item_comments_text);

            this.moreButton = this.rootView.findViewById(R.id.feed_list_item_more_button_id);

            this.likeButtonContainer = this.rootView.findViewById(R.id.feed_list_item_like_button_container);
            this.likeButton = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.feed_list_item_like_button);
            this.likeButtonText = (TextView) this.rootView.findViewById(R.id.feed_list_item_like_button_text);

            this.messageText = (TextView) this.rootView.findViewById(R.id.feed_list_item_message);

            this.messageImageContainer = this.rootView.findViewById(R.id.feed_list_item_message_image_container);
            this.messageImage = (WebImageView) this.rootView.findViewById(R.id.feed_list_item_message_image);
            this.messageImages = (OLLViewPagerWrapper) this.rootView.findViewById(R.id.feed_list_item_message_images);

            this.messageImageTextSeparator = this.rootView.findViewById(R.id.feed_list_item_message_image_text_separator);

            this.postDateText = (TextView) this.rootView.findViewById(R.id.feed_list_item_wall_post_date);
            this.userNameText = (TextView) this.rootView.findViewById(R.id.feed_list_item_user_name);
            this.categoryText = (TextView) this.rootView.findViewById(R.id.feed_list_item_category_text);
            this.userProfilePicture = (WebRoundImageView) this.rootView.findViewById(R.id.feed_list_item_user_profile_picture);
            this.userProfilePictureAndTextContainer = this.rootView.findViewById(R.id.feed_list_item_user_profile_picture_and_text_container);
        }

        public void setPostDateEpochSeconds(long _epochSeconds) {
            this.postDateText.setText(DateFormatUtils.getDateTimeStringWithoutYearFromTimeEpochSeconds(_epochSeconds));
        }
    }
}
