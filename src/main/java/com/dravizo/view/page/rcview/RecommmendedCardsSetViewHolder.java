/*
 * Shows a RecommendedCardsSet as a title above a pager with one page per card. For each card, the
 * matching per-type holder is built with no parent or convertView, and its root view is added as a
 * page. Cards of any other type are skipped. The class also provides initUpDownButtons, the static
 * helper that the regular and post card holders call. It shows, styles and wires their up and down
 * arrow buttons from the item's runnables and filled flags.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public final class RecommmendedCardsSetViewHolder extends AbstractOLLViewHolder<RecommendedCardsSet> {

	private final TextView titleTextView;
	/**
	 * Package-private, unlike the title view; both are looked up once in the constructor and
	 * reused on every bind.
	 */
	final OLLViewPagerWrapper viewPagerWrapper;

	public RecommmendedCardsSetViewHolder(@NonNull MainView mainView, ViewGroup viewGroup) {
		super(mainView, viewGroup);

		this.titleTextView = (TextView)this.rootView.findViewById(R.id.page_recommended_content_cards_container_title_textview);
		this.viewPagerWrapper = (OLLViewPagerWrapper)this.rootView.findViewById(R.id.page_recommended_content_cards_container_viewpager_wrapper);

		// The margin is negative: 16dp converted to pixels, negated and scaled by 1.5, then cast.
		// For example, if 16dp converts to 32 pixels, the margin is (int)(-48.0) = -48.
		this.viewPagerWrapper.setPageMargin((int) ( - AndroidUtils.dipToPixels(this.controller.getMainActivity(), 16.0F) * 1.5f));
	}

	@Nullable
	private View createCardView(RecommendedCard item) {
		View view = null;

		if (item instanceof RecommendedCard.RecommendedCardRegular) {
			view = RecommmendedCardRegularViewHolder.getViewHolder(this.mainView, null, null, (RecommendedCard.RecommendedCardRegular)item).rootView;
		} else if (item instanceof RecommendedCard.RecommendedCardBigText) {
			view = RecommmendedCardBigTextViewHolder.getViewHolder(this.mainView, null, null, (RecommendedCard.RecommendedCardBigText)item).rootView;
		} else if (item instanceof RecommendedCard.RecommendedCardPost) {
			view = RecommmendedCardPostViewHolder.getViewHolder(this.mainView, null, null, (RecommendedCard.RecommendedCardPost)item).rootView;
		}
		return view;
	}

	public static RecommmendedCardsSetViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @NonNull RecommendedCardsSet item) {
		// Delegates to the shared base helper with this class as the holder type and the set as
		// the item.
		return AbstractOLLViewHolder.getViewHolder(RecommmendedCardsSetViewHolder.class, mainView, parent, convertView, item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.page_recommended_content_cards_container;
	}

	@Override
	protected void setViewHolderContent(RecommendedCardsSet item) {
		this.titleTextView.setText(item.title);

		// Old pages are cleared first, so rebinding with a new set replaces the previous cards
		// instead of appending to them.
		this.viewPagerWrapper.clearAllTabViews();
		for (RecommendedCard card : item.recommendedCardList) {
			View cardView = this.createCardView(card);
			// Null from createCardView means an unsupported card type, which is left out rather
			// than added as an empty page.
			if (cardView != null) {
				this.viewPagerWrapper.addTabView(cardView);
			}
		}
	}

	/**
	 * Static and package-private, so each card holder can pass its own root view. That layout must
	 * contain both arrow button ids.
	 */
	static void initUpDownButtons(View rootView, @NonNull final RecommendedCard item) {
		OLLIconButton upButton = (OLLIconButton)rootView.findViewById(R.id.page_recommended_content_card_component_up_button);

		// A null up runnable hides the button. Otherwise the button is shown again and gets the
		// filled or stroke arrow, according to cardUpArrowFilled.
		if (item.cardUpArrowClickRunnable == null) {
			upButton.setVisibility(View.GONE);
		} else {
			upButton.setVisibility(View.VISIBLE);
			int upResId = (item.cardUpArrowFilled ? R.drawable.ic_arrowupfill : R.drawable.ic_arrowupstroke);
			AndroidImageLoaderUtils.loadImageIntoImageView(rootView.getContext(), upButton.getIconImageView(), upResId);
			upButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_UP) {
				@Override
				public void onClickImpl(View clickedView, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
					// Completion is reported only after the up runnable returns.
					item.cardUpArrowClickRunnable.run();
					uiActionCallback.onUIActionCompleted();
				}
			});
		}

		OLLIconButton downButton = (OLLIconButton)rootView.findViewById(R.id.page_recommended_content_card_component_down_button);

		// Same rules as the up button, using the down runnable, cardDownArrowFilled and the down
		// drawables.
		if (item.cardDownArrowClickRunnable == null) {
			downButton.setVisibility(View.GONE);
		} else {
			downButton.setVisibility(View.VISIBLE);
			int downResId = (item.cardDownArrowFilled ? R.drawable.ic_arrowdnfill : R.drawable.ic_arrowdnstroke);
			AndroidImageLoaderUtils.loadImageIntoImageView(rootView.getContext(), downButton.getIconImageView(), downResId);
			downButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_DOWN) {
				@Override
				public void onClickImpl(View clickedView, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
					item.cardDownArrowClickRunnable.run();
					uiActionCallback.onUIActionCompleted();
				}
			});
		}
	}

}
