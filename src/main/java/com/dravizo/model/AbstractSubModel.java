package com.dravizo.model;

import com.dravizo.controller.service.OLLService;

/**
 * A part of the model: it keeps its own data, stores it through the model's preferences and fires
 * its events through the model's fireer.
 */
public abstract class AbstractSubModel {

	/**
	 * The Android context of the preferences
	 */
	protected final OLLService ollService;

	/**
	 * The model holding this sub model
	 */
	protected final OLLModel model;

	protected AbstractSubModel(OLLService ollService, OLLModel model) {
		this.ollService = ollService;
		this.model = model;
	}

	/**
	 * Clears what belongs to the user who logs out.
	 */
	public abstract void onUserLogout();
}
