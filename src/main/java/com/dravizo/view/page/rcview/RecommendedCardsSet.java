/*
 * Pairs a title with a card list; RecommmendedCardsSetViewHolder shows the title above one pager
 * page per card.
 */
package com.dravizo.view.page.rcview;

import java.util.List;

public final class RecommendedCardsSet {
	public final String title;

	public final List<RecommendedCard> recommendedCardList;

	public RecommendedCardsSet(String title, List<RecommendedCard> recommendedCardList) {
		this.title = title;
		this.recommendedCardList = recommendedCardList;
	}

}
