/*
 * Binds a post-style recommended card: an avatar, a user name, the post text, an optional comment
 * count and an optional post image. Views for absent data are set to GONE rather than left empty.
 * Each is set back to VISIBLE when data is present, so a view bound again shows nothing from an
 * earlier item. Clicking the whole card tracks an A/B content-viewed event and runs the item's
 * optional runnable. The up and down arrow buttons are then wired by the shared helper in
 * RecommmendedCardsSetViewHolder.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.ABTestingManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class RecommmendedCardPostViewHolder extends AbstractOLLViewHolder<RecommendedCard.RecommendedCardPost> {

	public RecommmendedCardPostViewHolder(@NonNull MainView mainView, ViewGroup viewGroup) {
		super(mainView, viewGroup);

	}

	/**
	 * Delegates to the shared base helper with this class as the holder type; the set holder calls
	 * it with a null parent and a null convertView.
	 */
	public static RecommmendedCardPostViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @NonNull RecommendedCard.RecommendedCardPost item) {
		return AbstractOLLViewHolder.getViewHolder(RecommmendedCardPostViewHolder.class, mainView, parent, convertView, item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.page_recommended_content_card_post;
	}

	@Override
	protected void setViewHolderContent(final RecommendedCard.RecommendedCardPost item) {
		WebRoundImageView avatarImageView = (WebRoundImageView)this.rootView.findViewById(R.id.page_recommended_content_card_post_avatar_imageview);
		avatarImageView.setImage(item.userAvatarImage);

		((TextView)this.rootView.findViewById(R.id.page_recommended_content_card_post_username_textview)).setText(item.userNameText);
		((TextView)this.rootView.findViewById(R.id.page_recommended_content_card_post_main_textview)).setText(item.postText);

		TextView commentCountTextView = (TextView)this.rootView.findViewById(R.id.page_recommended_content_card_post_comments_textview);
		// A count of zero or below hides the label. For example, a count of 3 becomes "3" and a
		// space followed by the localized comments string.
		if (item.commentsCount > 0) {
			commentCountTextView.setVisibility(View.VISIBLE);
			String countString = item.commentsCount + " " + this.controller.getMainActivity().getString(R.string.comments);
			commentCountTextView.setText(countString);
		} else {
			commentCountTextView.setVisibility(View.GONE);
		}

		WebImageView postImageView = (WebImageView)this.rootView.findViewById(R.id.page_recommended_content_card_post_image_imageview);
		// A null postImage hides the image view; otherwise the view is made visible again, cropped
		// to fill, and given the image.
		if (item.postImage == null) {
			postImageView.setVisibility(View.GONE);
		} else {
			postImageView.setVisibility(View.VISIBLE);
			postImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			postImageView.setImage(item.postImage);
		}

		this.rootView.findViewById(R.id.page_recommended_content_card_post_whole_clickable_view).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_CLICK) {
			@Override
			public void onClickImpl(View clickedView, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
				// Tracked on every click before the optional runnable runs; completion is reported
				// after it, in either case.
				RecommmendedCardPostViewHolder.this.controller.getAbTestingManager().trackEvent(ABTestingManager.ExperimentEvent.CONTENT_VIEWED);
				if (item.cardClickRunnable != null) {
					item.cardClickRunnable.run();
				}
				uiActionCallback.onUIActionCompleted();
			}
		});

		// Called last, after the card's own click listener is set, to show or hide and wire the
		// arrow buttons in this layout.
		RecommmendedCardsSetViewHolder.initUpDownButtons(this.rootView, item);
	}
}
