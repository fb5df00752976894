/*
 * Gets its list from the superclass's createListView during the super constructor, keeps that list
 * in a field, and returns it both as the list and as the view the superclass places in its layout.
 * Because the field is filled from inside the super constructor, the list exists before any of
 * this class's constructors finish.
 */
package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

/**
 * A list whose rows are grouped under titles, the title of the group at the top staying in view
 * while its rows scroll under it. The list is made from this view's XML attributes.
 */
public class SlidingTitleListViewContainer extends AbstractSlidingTitleListViewContainer {
	
	/**
	 * Set while the super constructor builds the list, so it has no initializer (one would clear it
	 * after the super constructor)
	 */
	private OLLAListView listView;
	
	public SlidingTitleListViewContainer(Context context) {
		super(context);
	}
	
	public SlidingTitleListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlidingTitleListViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	OLLAListView createListView(AttributeSet attrs) {
		// Building the list is left to the superclass, which gives it this view's attributes; the
		// result is kept for the two getters below.
		this.listView = super.createListView(attrs);
		// the id from the XML attributes stays with this container
		this.listView.setId(View.NO_ID);
		return this.listView;
	}
	
	@Override
	public OLLAListView getListView() {
		// Null only while the super constructor runs, before createListView has been called.
		return this.listView;
	}
	
	@Override
	protected View getListViewContainer() {
		return this.listView;
	}
	
}
