/*
 * View holder for the title row of a recommended cards set: the static getViewHolder hands the
 * class, the convertView and the title to AbstractOLLViewHolder, and setViewHolderContent puts the
 * title string into the row's text view.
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
 * Title row shown above the cards of a recommended cards set.
 */
public class RecommmendedCardTitleViewHolder extends AbstractOLLViewHolder<String> {

	public RecommmendedCardTitleViewHolder(@NonNull MainView mainView, ViewGroup viewGroup) {
		super(mainView, viewGroup);
	}

	/**
	 * Pass the adapter's convertView unchanged, so AbstractOLLViewHolder can decide whether it is
	 * reused.
	 */
	public static RecommmendedCardTitleViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @NonNull String title) {
		return AbstractOLLViewHolder.getViewHolder(RecommmendedCardTitleViewHolder.class, mainView, parent, convertView, title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.page_recommended_content_title;
	}

	@Override
	protected void setViewHolderContent(String title) {
		((TextView)this.rootView.findViewById(R.id.page_recommended_content_title_textview)).setText(title);
	}
}
