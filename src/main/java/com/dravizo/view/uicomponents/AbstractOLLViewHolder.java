/*
 * Base for this app's view holders: it keeps the main view, its controller and the controller's
 * main activity, all fixed at construction, and inflates each item from the layout id the subclass
 * supplies.
 */
package com.dravizo.view.uicomponents;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.view.MainView;

/**
 * Abstract Application View Holder that holds references to
 * the main application view and controller
 */
public abstract class AbstractOLLViewHolder<T> extends AbstractViewHolder<MainView, T> {

	@NonNull
	protected final MainView mainView;

	@NonNull
	protected final OLLController controller;

	@NonNull
	protected final Activity activity;

	public AbstractOLLViewHolder(@NonNull MainView m, ViewGroup parent) {
		super(m, parent);

		this.mainView = m;
		this.controller = this.mainView.getController();

		this.activity = this.controller.getMainActivity();
	}

	@NonNull
	@Override
	protected View inflateView(MainView m, ViewGroup parent) {
		// Reads the inflater through m rather than the fields, which are only assigned after
		// super() returns; passing false returns the view without attaching it to parent.
		return m.getController().getMainActivity().getLayoutInflater().inflate(this.getLayoutResId(), parent, false);
	}

}
