/*
 * Binds a regular recommended card: a cropped background image with rounded corners, a foreground
 * overlay, a title and a description. The overlay uses the item's own drawable when one is given
 * and a default drawable otherwise. Clicking anywhere on the card tracks an A/B content-viewed
 * event, runs the item's optional runnable and reports completion. The shared helper in
 * RecommmendedCardsSetViewHolder then sets up the up and down arrow buttons.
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

public class RecommmendedCardRegularViewHolder extends AbstractOLLViewHolder<RecommendedCard.RecommendedCardRegular> {

	public RecommmendedCardRegularViewHolder(@NonNull MainView mainView, ViewGroup viewGroup) {
		super(mainView, viewGroup);

	}

	public static RecommmendedCardRegularViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @NonNull RecommendedCard.RecommendedCardRegular item) {
		// Delegates to the shared base helper with this class as the holder type; the set holder
		// calls it with a null parent and a null convertView.
		return AbstractOLLViewHolder.getViewHolder(RecommmendedCardRegularViewHolder.class, mainView, parent, convertView, item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.page_recommended_content_card_regular;
	}

	@Override
	protected void setViewHolderContent(final RecommendedCard.RecommendedCardRegular item) {
		//set bg image
		WebRoundedImageView bgImageView = (WebRoundedImageView)this.rootView.findViewById(R.id.page_recommended_content_card_regular_bg_imageview);
		// The scale type is set on every bind, so a rebound view always crops to fill regardless
		// of earlier state.
		bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		bgImageView.setImage(item.bgImage);
		// The 6.0 dip radius is converted with the activity's context and set on the inner image
		// view, not on the wrapper.
		bgImageView.getImageView().setRadius(AndroidUtils.dipToPixels(this.activity, 6.0F));

		View bgOverlay = this.rootView.findViewById(R.id.page_recommended_content_card_regular_bg_imageview_overlay);
		// A null fgDrawableResId falls back to the default overlay drawable. The background is set
		// in both branches, so a rebound view never keeps the previous item's overlay.
		if (item.fgDrawableResId == null) {
			bgOverlay.setBackgroundResource(R.drawable.background_round_transparent_black_6);
		} else {
			bgOverlay.setBackgroundResource(item.fgDrawableResId);
		}
		//set title and description text views
		((TextView)this.rootView.findViewById(R.id.page_recommended_content_card_regular_title)).setText(item.titleText);
		((TextView)this.rootView.findViewById(R.id.page_recommended_content_card_regular_description)).setText(item.descriptionText);


		this.rootView.findViewById(R.id.page_recommended_content_card_regular_whole_clickable_view).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_CLICK) {
			@Override
			public void onClickImpl(View clickedView, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
				// Tracked on every click before the optional runnable; completion is reported
				// after it, even when no runnable is set.
				RecommmendedCardRegularViewHolder.this.controller.getAbTestingManager().trackEvent(ABTestingManager.ExperimentEvent.CONTENT_VIEWED);
				if (item.cardClickRunnable != null) {
					item.cardClickRunnable.run();
				}
				uiActionCallback.onUIActionCompleted();
			}
		});

		// Runs after the click listener is attached; it hides each arrow button whose runnable is
		// null and wires the rest.
		RecommmendedCardsSetViewHolder.initUpDownButtons(this.rootView, item);

	}

}
