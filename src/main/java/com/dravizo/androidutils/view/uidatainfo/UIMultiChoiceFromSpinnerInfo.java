/*
 * Binds a spinner to two parallel arrays, display strings and typed values, so the selection can
 * be read and set as a value of type T. When the user picks a different index, the listener
 * updates lastSelectedIndex, calls the selectedValueChanged hook and records an analytics event
 * with the position. A selection made through selectIndexForValue updates lastSelectedIndex first,
 * so a matching selection event reports nothing. Subclasses supply createValuesArray to build
 * values from a resource array id.
 */
package com.dravizo.androidutils.view.uidatainfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class UIMultiChoiceFromSpinnerInfo<T> {
	
	private final Spinner spinner;
	
	private final String[] strings;
	private final T[] values;
	/**
	 * Starts at 0, so an event for position 0 is reported only after another index has been
	 * recorded.
	 */
	private int lastSelectedIndex = 0;
	
	/**
	 * Set by selectIndexForValue and cleared at the end of selectIndex. While it is set, the
	 * listener drops every selection event.
	 */
	private boolean ignoreItemSelectionEvents = false;
	
	UIMultiChoiceFromSpinnerInfo(Context context, View view, int spinnerId, int stringsArrayId, int valuesArrayId, final IAnalyticsAppAction _action) {
		this.spinner = (Spinner) view.findViewById(spinnerId);
		
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
				if(!UIMultiChoiceFromSpinnerInfo.this.ignoreItemSelectionEvents) {
					// Events for the already recorded index are ignored, so re-selecting the same
					// item, or a programmatic selection, reports nothing.
					if(position != UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex) {
						UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex = position;
						UIMultiChoiceFromSpinnerInfo.this.selectedValueChanged();
						
						// register analytics event
						AnalyticsHandler.recordNewAppEvent(UIMultiChoiceFromSpinnerInfo.this.spinner, _action, position);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		//create appropriate array 
		this.strings = context.getResources().getStringArray(stringsArrayId);
		// The subclass builds the values from the resource id. Index i of values must match index
		// i of strings, because the adapter shows strings while getSelectedValue indexes values.
		this.values = this.createValuesArray(context.getResources(), valuesArrayId);
		
		//create adapter from strings array
		this.spinner.setAdapter(AndroidUtils.createSimpleSpinnerArrayAdapter(context, this.strings));
	}
	
	public UIMultiChoiceFromSpinnerInfo(Context context, View view, int spinnerId, String[] _strings, T[] _values, final IAnalyticsAppAction _action) {
		this.spinner = (Spinner) view.findViewById(spinnerId);
		
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
				if(!UIMultiChoiceFromSpinnerInfo.this.ignoreItemSelectionEvents) {
					if(position != UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex) {
						UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex = position;
						UIMultiChoiceFromSpinnerInfo.this.selectedValueChanged();
						
						// register analytics event
						AnalyticsHandler.recordNewAppEvent(UIMultiChoiceFromSpinnerInfo.this.spinner, _action, position);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		//create appropriate array 
		this.strings = _strings;
		this.values = _values;
		
		//create adapter from strings array
		this.spinner.setAdapter(AndroidUtils.createSimpleSpinnerArrayAdapter(context, this.strings));
	}
	
	@SuppressWarnings("unchecked")
	protected abstract T[] createValuesArray(Resources resources, int valuesArrayId);
	
	protected void selectedValueChanged() {
		//override in subclass
	}
	
	public T getSelectedValue() {
		// The spinner's position indexes values directly, so a position beyond the values array
		// would fail here.
		return this.values[this.spinner.getSelectedItemPosition()];
	}
	
	public void setEnabled(boolean enabled) {
		this.spinner.setEnabled(enabled);
	}
	
	/**
	 * Returns the underlying spinner
	 */
	public Spinner getSpinner() {
		return this.spinner;
	}
	
	/**
	 * Selects the index if it is valid, does nothing otherwise.
	 * @param selectedIndex
	 * 		the index to select. -1 to select no values.
	 */
	public void selectIndex(int selectedIndex) {
		// Both -1 and an index past the item count leave the selection and lastSelectedIndex
		// untouched, but the ignore flag is still reset below.
		if(selectedIndex != -1 && selectedIndex < this.spinner.getCount()) {//do nothing for -1 index, we can't unselect a value
			this.spinner.setSelection(selectedIndex);
			this.lastSelectedIndex = selectedIndex;
		}
		
		// stop ignoring selection events
		this.ignoreItemSelectionEvents = false;
	}
	
	
	public void selectIndexForValue(T value) {
		this.ignoreItemSelectionEvents = true;//a programmatic selection must not be reported as a user selection
		int i = 0;
		// Linear search using value.equals, so value must be non-null. For example, with values
		// {A,B,C} and value C the loop stops at i=2, while a missing value ends at i=3, which
		// becomes -1.
		while(i < this.values.length) {
			if(value.equals(this.values[i])) {
				break;
			}
			i++;
		}
		if(i == this.values.length) {
			// not found
			i = -1;
		}
		
		this.selectIndex(i);
	}
	
}
