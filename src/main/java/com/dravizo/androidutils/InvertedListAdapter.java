/*
 * Wraps a ListAdapter and maps every position-based call through getWrappedPosition. Calls without
 * a position (count, stable ids, view type count, all enabled) go straight through. The wrapped
 * adapter keeps the data and builds the views; this class only renumbers positions. The observer
 * registered at construction forwards change and invalidation, so lists attached here refresh when
 * the wrapped data changes.
 */
package com.dravizo.androidutils;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Shows the items of another adapter in reverse order: its last item comes first. Changes of the
 * wrapped adapter are passed on.
 */
public class InvertedListAdapter extends BaseAdapter {
	
	@NonNull
	private final ListAdapter adapter;
	
	/**
	 * Constructor
	 * @param adapter the adapter whose items are shown reversed
	 */
	public InvertedListAdapter(@NonNull ListAdapter adapter) {
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				InvertedListAdapter.this.notifyDataSetChanged();
			}
			
			@Override
			public void onInvalidated() {
				InvertedListAdapter.this.notifyDataSetInvalidated();
			}
		});
	}
	
	/**
	 * @param position a position in this adapter
	 * @return the matching position in the wrapped adapter
	 */
	private int getWrappedPosition(int position) {
		// With 5 items, position 0 maps to 4 and position 4 to 0. The count is read on every call,
		// so the mapping follows changes in size.
		return this.adapter.getCount() - 1 - position;
	}
	
	@Override
	public int getCount() {
		return this.adapter.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		return this.adapter.getItem(this.getWrappedPosition(position));
	}
	
	@Override
	public long getItemId(int position) {
		return this.adapter.getItemId(this.getWrappedPosition(position));
	}
	
	@Override
	public boolean hasStableIds() {
		return this.adapter.hasStableIds();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is handed on unchanged, which matches because view types are read from the
		// same wrapped position.
		return this.adapter.getView(this.getWrappedPosition(position), convertView, parent);
	}
	
	@Override
	public int getItemViewType(int position) {
		return this.adapter.getItemViewType(this.getWrappedPosition(position));
	}
	
	@Override
	public int getViewTypeCount() {
		return this.adapter.getViewTypeCount();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return this.adapter.areAllItemsEnabled();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return this.adapter.isEnabled(this.getWrappedPosition(position));
	}
	
}
