/*
 * Shows a list of tags with every label highlighted and no tap behaviour or dropdown. It does this
 * by running TagsDisplayView's init in the no-selection mode with every index selected.
 */
package com.dravizo.view.uicomponents.tagsselector;

import android.content.Context;
import android.util.AttributeSet;

import com.dravizo.view.MainView;

import java.util.List;
import java.util.TreeSet;

public class TagsDisplayWithoutSelectionView extends TagsDisplayView {

	public TagsDisplayWithoutSelectionView(Context context) {
		super(context);
	}

	public TagsDisplayWithoutSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set the list of tags to display to the given list
	 */
	public final void setTagsList(MainView mainView, List<DisplayableTag> newTagsList) {
		// Selecting every position gives each label its highlight colour.
		TreeSet<Integer> selectedIndexes = new TreeSet<>();
		for (int i = 0; i < newTagsList.size(); i++) {
			selectedIndexes.add(i);
		}

		this.tagsViewsList.clear();
		this.selectedIndexes.clear();

		this.removeAllViews();
		// The selection was just emptied, so a non-empty list makes init notify any listener that
		// is set.
		super.init(mainView, newTagsList, selectedIndexes, new SelectionMode(TagsDisplayView.SELECTION_MODE_NONE, null));
	}

}
