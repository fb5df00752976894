/*
 * Base for overlay sub pages. It uses a fixed layout with a dim view and a content container,
 * inflates the subclass's sub layout into that container, and then lets the subclass set up its
 * views. It reports itself as transparent and full screen, overrides the multi-pane layout, and
 * fades in and out. A click outside the content closes it unless canClickOutSideToClose returns
 * false.
 */
package com.dravizo.view.page.generic;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * This class is used for Subpages that show their content over a dimmed, see-through background, above the page below them.
 * The content comes from the sub layout (see {@link #getSubLayoutID()}); a click on the background outside the content
 * closes the page when {@link #canClickOutSideToClose()} allows it.
 */
public abstract class AbstractTransparentBackgroundSubPage extends AbstractSubPage {

	/**
	 * Constructor
	 *
	 * @param _mainView
	 */
	protected AbstractTransparentBackgroundSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}

	/**
	 * The layout ID of the content shown over the transparent background.
	 * @return
	 */
	protected abstract int getSubLayoutID();

	/**
	 * Gets called once the content of the sub layout has been added to the page's view.
	 * @param _rootView the page's view, holding the sub layout's views
	 */
	protected abstract void initSubComponents(@NonNull View _rootView);

	/**
	 * Returns true if a click on the background outside of the content closes the page. Defaults to true.
	 * @return
	 */
	protected boolean canClickOutSideToClose() {
		return true;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_transparent_background;
	}

	/**
	 * Declared final so subclasses set up their views in initSubComponents, which runs only after
	 * the sub layout exists.
	 */
	@Override
	protected final void initComponents(View _view) {
		ViewGroup contentContainer = (ViewGroup) _view.findViewById(R.id.subpage_transparent_background_content_container);
		// Passing true attaches the inflated views to the container at once, so initSubComponents
		// can find them from the page view.
		this.controller.getMainActivity().getLayoutInflater().inflate(this.getSubLayoutID(), contentContainer, true);

		// The background closes the page; the content container takes its own clicks so they never reach it.
		_view.findViewById(R.id.subpage_transparent_background_dim_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _clickedView) {
				// The check runs on every click, so a subclass can change its answer while the
				// page is open.
				if (canClickOutSideToClose()) {
					closeSubPage();
				}
			}
		});
		contentContainer.setClickable(true);

		// Called last, once the sub layout and the click handling are in place.
		this.initSubComponents(_view);
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public int getInAnimation() {
		// The same fade is used both for opening and for closing.
		return ANIMATION_TOP_PAGE_FADE;
	}

	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
}
