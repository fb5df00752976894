/*
 * Fills a scalable-text recommended card with a background image, a title and body text, and makes
 * the whole card clickable. The background's look depends on whether the item supplies an underlay
 * drawable. Without one, the overlay sits over a cropped image. With one, the underlay shows
 * behind an image fitted to the end and the overlay is hidden. A click tracks an A/B
 * content-viewed event, runs the item's optional runnable and then reports the action complete.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundedImageView;
import com.dravizo.controller.service.ABTestingManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class RecommmendedCardBigTextViewHolder extends AbstractOLLViewHolder<RecommendedCard.RecommendedCardBigText> {

	public RecommmendedCardBigTextViewHolder(@NonNull MainView mainView, ViewGroup viewGroup) {
		super(mainView, viewGroup);

	}

	/**
	 * Delegates to the shared base helper with this class as the holder type;
	 * RecommmendedCardsSetViewHolder calls it with a null parent and a null convertView.
	 */
	public static RecommmendedCardBigTextViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @NonNull RecommendedCard.RecommendedCardBigText item) {
		return AbstractOLLViewHolder.getViewHolder(RecommmendedCardBigTextViewHolder.class, mainView, parent, convertView, item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.page_recommended_content_card_scalable_text;
	}

	@Override
	protected void setViewHolderContent(final RecommendedCard.RecommendedCardBigText item) {
		WebRoundedImageView bgImageView = (WebRoundedImageView)this.rootView.findViewById(R.id.page_recommended_content_card_scalable_text_bg_imageview);
		View bgImageUnderlay = this.rootView.findViewById(R.id.page_recommended_content_card_scalable_text_bg_imageview_underlay);
		View bgImageOverlay = this.rootView.findViewById(R.id.page_recommended_content_card_scalable_text_bg_imageview_overlay);

		// A null underlay id clears the underlay background and shows the overlay, so the image is
		// cropped to fill the card beneath it.
		if (item.bgImageUnderlayDrawableId == null) {
			AndroidUtils.setBackgroundDrawable(bgImageUnderlay, null);
			bgImageOverlay.setVisibility(View.VISIBLE);
			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// With an underlay, the overlay is hidden and FIT_END keeps the whole image aligned to
			// the end, so any space it leaves uncovered shows the underlay drawable.
			bgImageUnderlay.setBackgroundResource(item.bgImageUnderlayDrawableId);
			bgImageOverlay.setVisibility(View.GONE);
			bgImageView.setScaleType(ImageView.ScaleType.FIT_END);
		}

		// Set after the scale type is chosen in either branch, and every branch resets all three
		// views, so a rebound card keeps nothing from an earlier item.
		bgImageView.setImage(item.bgImage);
		((TextView)this.rootView.findViewById(R.id.page_recommended_content_card_title_textview)).setText(item.titleText);
		((TextView)this.rootView.findViewById(R.id.page_recommended_content_card_body_textview)).setText(item.bodyText);

		this.rootView.findViewById(R.id.page_recommended_content_card_scalable_text_whole_clickable_view).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_CLICK) {
			@Override
			public void onClickImpl(View clickedView, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
				// The experiment event is tracked on every click, even when the item has no
				// runnable.
				RecommmendedCardBigTextViewHolder.this.controller.getAbTestingManager().trackEvent(ABTestingManager.ExperimentEvent.CONTENT_VIEWED);
				if (item.cardClickRunnable != null) {
					item.cardClickRunnable.run();
				}
				// Completion is reported after the runnable returns, whether or not one was set.
				uiActionCallback.onUIActionCompleted();
			}
		});
	}

}
