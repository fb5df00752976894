/*
 * Base of the controller's parts: it holds the main controller and the model, both fixed at
 * construction. Because kill is package-private and abstract, only subclasses in this package can
 * implement it, and callers in this package end their work through it.
 */
package com.dravizo.controller;

import com.dravizo.model.OLLModel;

/**
 * A part of the controller, built by OLLController with it and the model, and killed with it.
 */
public abstract class AbstractSubController {

	/**
	 * The main controller
	 */
	protected final OLLController controller;

	/**
	 * The model implementation: sub controllers are the ones that change it
	 */
	protected final OLLModel model;

	/**
	 * @param controller the main controller
	 * @param model the main model
	 */
	protected AbstractSubController(OLLController controller, OLLModel model) {
		this.controller = controller;
		this.model = model;
	}

	/**
	 * Removes the listeners and stops the work of this sub controller
	 *
	 * @param logout true when the user logs out
	 */
	abstract void kill(boolean logout);
}
