/*
 * Turns a list of fetched post categories into two arrays, one of names and one of ids, and feeds
 * them as single-select tags into a TagsDisplayView. It then reads back the id of the chosen
 * category. Until init runs, or while nothing is selected, the first category's id is returned.
 */
package com.dravizo.view.uicomponents.tagsselector;

import com.dravizo.OLLAppBranding;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CampusFeedPostFilterTagSelectorViewWrapper {

	private final TagsDisplayView tdv;
	private final String[] tagsStrings;
	private final int[] tagsValuesStrings;
	
	public CampusFeedPostFilterTagSelectorViewWrapper(TagsDisplayView tdv, List<SocialPostCategory> fetchedPostCategoriesList) {
		
		this.tdv = tdv;

		// Both arrays share indexes with the input list, so tag index i maps to name i and id i.
		this.tagsStrings = new String[fetchedPostCategoriesList.size()];
		this.tagsValuesStrings = new int[fetchedPostCategoriesList.size()];
		for (int i = 0; i < fetchedPostCategoriesList.size(); i++) {
			SocialPostCategory category = fetchedPostCategoriesList.get(i);
			this.tagsStrings[i] = category.name;
			this.tagsValuesStrings[i] = category.id;
		}
	}
	
	/**
	 * With nothing selected this falls back to index 0, so it needs at least one category.
	 * Otherwise it uses the lowest selected index, because the view keeps selectedIndexes in a
	 * TreeSet.
	 */
	public int getPostTypePostIntValue() {
		if (this.tdv.selectedIndexes.isEmpty()) {
			return this.tagsValuesStrings[0];
		}
		else {
			return this.tagsValuesStrings[this.tdv.selectedIndexes.iterator().next()];
		}
	}
	
	public void init(MainView mainView) {
		List<TagsDisplayView.DisplayableTag> tagsValuesList = new ArrayList<>();
		for (int i = 0; i < this.tagsStrings.length; i++) {
			// The category id becomes the tag object. The colour comes from the tag's position in
			// the list, not from its id.
			tagsValuesList.add(new TagsDisplayView.DisplayableTag(
					this.tagsValuesStrings[i],
					this.tagsStrings[i],
					OLLAppBranding.getCategoryColorForIndex(mainView.getController().getMainActivity(), i)));
		}
		
		// The first category starts selected, which matches the fallback in
		// getPostTypePostIntValue.
		TreeSet<Integer> selectedIndexes = new TreeSet<>();
		selectedIndexes.add(0);
		
		this.tdv.init(mainView, tagsValuesList, selectedIndexes, new TagsDisplayView.SelectionMode(TagsDisplayView.SELECTION_MODE_SINGLE_BY_CLICK, null));
	}
}
