/*
 * Supplies the Integer values of a spinner choice by reading an integer-array resource and boxing
 * each entry. The constructor passes all of its arguments unchanged to the superclass.
 */
package com.dravizo.androidutils.view.uidatainfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * A spinner choice whose values are the integers of an integer-array resource, matched by index
 * with the strings of a string-array resource.
 */
public class UIMultiIntegerChoiceFromSpinnerInfo extends UIMultiChoiceFromSpinnerInfo<Integer> {
	
	public UIMultiIntegerChoiceFromSpinnerInfo(Context context, View view, int spinnerId, int stringsArrayId, int valuesArrayId, IAnalyticsAppAction _action) {
		super(context, view, spinnerId, stringsArrayId, valuesArrayId, _action);
	}
	
	@Override
	protected Integer[] createValuesArray(Resources resources, int valuesArrayId) {
		// Keeps the resource's order, so value i stays paired with string i. An empty array gives
		// an empty Integer array.
		int[] intValues = resources.getIntArray(valuesArrayId);
		Integer[] values = new Integer[intValues.length];
		for (int i = 0; i < intValues.length; i++) {
			values[i] = intValues[i];
		}
		return values;
	}
	
}
