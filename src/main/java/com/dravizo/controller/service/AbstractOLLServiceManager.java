/*
 * Keeps a reference to the owning OLLService for subclasses and gives each lifecycle hook an empty
 * default body. The hooks are package-private, so only code in this package can call or override
 * them.
 */
package com.dravizo.controller.service;

/**
 * Base of the managers owned by OLLService. The service creates every manager first, then calls
 * onCreate on each, builds the model, and calls onPostModelCreate; onUserLogout runs during the
 * logout. Each hook does nothing here, so a manager overrides only those it needs.
 */
abstract class AbstractOLLServiceManager {

	/**
	 * The service owning this manager
	 */
	final OLLService service;


	AbstractOLLServiceManager(OLLService service) {
		this.service = service;
	}

	/**
	 * Called once every manager of the service exists, before the model is created
	 */
	void onCreate() {
	}

	/**
	 * Called once the model of the service exists
	 */
	void onPostModelCreate() {
	}

	/**
	 * Called when the current user logs out
	 */
	void onUserLogout() {
	}

}
