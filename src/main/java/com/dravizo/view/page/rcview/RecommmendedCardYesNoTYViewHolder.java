/*
 * Renders a yes/no recommended card. getViewHolder obtains a holder through AbstractOLLViewHolder
 * with the card as its item. setViewHolderContent writes the question text, then lets
 * RecommmendedCardsSetViewHolder wire the up and down arrows from the card's runnables and fill
 * flags.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

/**
 * Yes/no card: a question answered with the up (yes) and down (no) arrows.
 */
public class RecommmendedCardYesNoTYViewHolder extends AbstractOLLViewHolder<RecommendedCard.RecommendedCardYesNoTY> {

	public RecommmendedCardYesNoTYViewHolder(@NonNull MainView mainView, ViewGroup viewGroup) {
		super(mainView, viewGroup);
	}

	public static RecommmendedCardYesNoTYViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @NonNull RecommendedCard.RecommendedCardYesNoTY item) {
		return AbstractOLLViewHolder.getViewHolder(RecommmendedCardYesNoTYViewHolder.class, mainView, parent, convertView, item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.page_recommended_content_card_yes_no;
	}

	@Override
	protected void setViewHolderContent(final RecommendedCard.RecommendedCardYesNoTY item) {
		((TextView)this.rootView.findViewById(R.id.page_recommended_content_card_yes_no_question_textview)).setText(item.questionText);

		// The arrow setup is delegated, so how the yes and no arrows behave for this card is
		// decided by RecommmendedCardsSetViewHolder rather than here.
		RecommmendedCardsSetViewHolder.initUpDownButtons(this.rootView, item);
	}
}
