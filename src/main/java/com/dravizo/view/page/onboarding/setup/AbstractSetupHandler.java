package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Abstract class common to all ui elements in the on-boarding setup flow
 *
 */
public abstract class AbstractSetupHandler<T> {

	@NonNull
	final OLLController controller;
	
	@NonNull
	final MainView mainView;
	
	@NonNull
	final AbstractSubPage parentPage;
	
	/** The view pager of the parent page or null if this handler is not attached to a view pager */
	@Nullable
	final OLLViewPagerWrapper viewPagerWrapper;
	
	@NonNull
	public final View inflatedView;
	
	/** The currently selected / stored choice(s) */
	@Nullable
	private T selectedValue = null;

	
	
	
	/**
	 * Creates the AbstractSetupHandler
	 */
	AbstractSetupHandler(@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper) {
		// Fields are assigned before createView() because subclass initializeView() reads
		// controller, mainView and viewPagerWrapper.
		this.controller = mainView.getController();
		this.mainView = mainView;
		this.parentPage = parentPage;
		this.viewPagerWrapper = viewPagerWrapper;
		
		
		// creates the view
		inflatedView = createView();
				
		// if we have a pager, we add our view
		if (this.viewPagerWrapper != null) {
			// The view is added to the pager in construction order, so a handler's pager index
			// equals its position in the parent's handler list.
			this.viewPagerWrapper.addTabView(this.inflatedView);
		}
	}
	
	/**
	 * Inflates and initializes the view
	 * 
	 * @return the inflated view
	 */
	private View createView() {
		// Runs from the superclass constructor, so subclass field initializers have not run yet;
		// initializeView() must not rely on them.
		View view = this.controller.getMainActivity().getLayoutInflater().inflate(this.getLayoutResId(), null);
		this.initializeView(view);
		return view;
	}
	
	/**
	 * Initializes the behavior of the inflated view
	 * 
	 * @param view : the inflated view
	 */
	protected abstract void initializeView(View view);
	
	
	/**
	 * @return The layout resource id associated with this setup type
	 */
	protected abstract int getLayoutResId();
	
	
	/**
	 * This method is always called when this handler is the currently displayed view in its parent pager
	 * <br>Does nothing by default
	 */
	public void onAnimatedTo() {
		// does nothing
	}
	
	/**
	 * Ui changes to activate when this is the last handler
	 */
	public abstract void setLastState();
	
	
	/**
	 * Sets whether the current selection for the tab is valid or not
	 * 
	 * @param isValid : whether the current selection for the tab is valid or not
	 */
	protected void setValueValid(boolean isValid) {
		// does nothing by default
	}
	
	/**
	 * Changes the current selection
	 * 
	 * @param newSelectedValue : the new selection
	 */
	final void selectedValueChanged(@Nullable T newSelectedValue) {
		// Stores the reference as given; a caller passing its own mutable list keeps sharing it
		// with this handler.
		this.selectedValue = newSelectedValue;
	}

	/**
	 * @return the currently selected values for this setup handler
	 */
	@Nullable
	public final T getSelectedValue() {
		return this.selectedValue;
	}
	
	/**
	 * Animates to the next tab
	 */
	void animateToNext() {
		if (this.viewPagerWrapper != null) {
			// Moves one page forward relative to the pager's current page, not this handler's own
			// index; no-op when not in a pager.
			this.viewPagerWrapper.setCurrentPageByIndex(this.viewPagerWrapper.getCurrentPageByIndex() + 1, true);
		}
	}

	/**
	 * Animates to the previous tab
	 */
	void animateToPrevious() {
		if (this.viewPagerWrapper != null) {
			// Moves one page back relative to the pager's current page; no-op when not in a pager.
			this.viewPagerWrapper.setCurrentPageByIndex(this.viewPagerWrapper.getCurrentPageByIndex() - 1, true);
		}
	}

	
}
