/*
 * A FrameLayout that hosts a floating action button menu: an add button toggles a column of option
 * views over a fading background. The layout is inflated into this view by init, which needs an
 * Activity and runs only through setFABMenuOptionList or setOnAddButtonClickListener; opening or
 * closing before that throws. setMenuOpen drives all visual state: background fade, each option's
 * pop animation, icon rotation and the button's content description. Subclasses supply analytics
 * actions, string resource ids and the icon drawable. Clicking an option or the background closes
 * the menu.
 */
package com.dravizo.androidutils.view.uicomponents.fabmenuoverlay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

import java.util.List;

/**
 * Custom Floating Action Button menu
 */
public abstract class AbstractFABMenuOverlay extends FrameLayout {

	private TextView addButton;
	private ViewWithFlatScaledBackground addButtonIcon;

	private View backgroundView;
	private View optionsContainer;
	private LinearLayout optionsSubContainer;

	/**
	 * One runnable is handed to every option, so a click on any option closes the menu.
	 */
	private final Runnable onMenuOptionClickedRunnable = new Runnable() {
		@Override
		public void run() {
			AbstractFABMenuOverlay.this.closeMenu();
		}
	};


	/**
	 * menuInitialized makes init inflate only once; menuOpen is the toggle state read by the add
	 * button and by the delayed hide.
	 */
	private boolean menuInitialized = false;
	private boolean menuOpen = false;


	public AbstractFABMenuOverlay(Context context) {
		super(context);
	}

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	private void init(Activity activity) {
		if (!this.menuInitialized) {
			this.menuInitialized = true;

			// Inflating with attach set to true adds the layout's views as children of this view,
			// so the findViewById calls below search it.
			activity.getLayoutInflater().inflate(R.layout.component_fab_menu_overlay, this, true);

			this.backgroundView = this.findViewById(R.id.component_fab_menu_overlay_options_background);
			this.backgroundView.setOnClickListener(new OLLAOnClickListener(this.getAnalyticsAppActionCloseClickOutside()) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					AbstractFABMenuOverlay.this.closeMenu();
					callback.onUIActionCompleted();
				}
			});

			this.optionsContainer = this.findViewById(R.id.component_fab_menu_overlay_options_container);
			this.optionsSubContainer = (LinearLayout) this.findViewById(R.id.component_fab_menu_overlay_options_sub_container);

			this.addButton = (TextView) this.findViewById(R.id.component_fab_menu_overlay_add_button);
			OLLRFBGDrawable addButtonDrawable = OLLRFBGDrawable.createRoundDarkBgNoBorder(this.addButton, false);
			addButtonDrawable.setRippleMinRadiusDip(4);
			addButtonDrawable.setRippleMaxRadiusDip(24);
			addButtonDrawable.setBackgroundRoundingRadiusDip(24);
			// The callback gets the close or the open action depending on which branch ran, based
			// on menuOpen at click time.
			this.addButton.setOnClickListener(new OLLAOnClickListener(this.getAnalyticsAppActionOpenButton()) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					if (AbstractFABMenuOverlay.this.menuOpen) {
						AbstractFABMenuOverlay.this.closeMenu();
						callback.onUIActionCompleted(AbstractFABMenuOverlay.this.getAnalyticsAppActionCloseButton());
					} else {
						AbstractFABMenuOverlay.this.openMenu();
						callback.onUIActionCompleted(AbstractFABMenuOverlay.this.getAnalyticsAppActionOpenButton());
					}
				}
			});

			this.addButtonIcon = (ViewWithFlatScaledBackground) this.findViewById(R.id.component_fab_menu_overlay_add_button_icon);
			// The icon is the view's background, so the rotation applied in its draw turns it.
			this.addButtonIcon.setBackgroundResource(this.getOpenButtonDrawableResId());
		}
	}

	private void openMenu() {
		this.setMenuOpen(true);
	}

	/**
	 * When opening, the options container is shown at once; when closing, it is hidden only later
	 * by the runnable passed to the option animations.
	 */
	private void setMenuOpen(boolean open) {
		if (!this.menuInitialized) {
			throw new RuntimeException("FABMenuOverlay - Menu not initialized!");
		}
		this.menuOpen = open;

		Runnable runnableToCallOnLastOptionHidden = null;
		if (open) {
			this.optionsContainer.setVisibility(View.VISIBLE);
		} else {
			// once all options are hidden, we can hide the FAB Menu parent view
			runnableToCallOnLastOptionHidden = new Runnable() {
				@Override
				public void run() {
					// check if option are still hidden (not interrupted by another openMenu?)
					if (!AbstractFABMenuOverlay.this.menuOpen) {
						AbstractFABMenuOverlay.this.optionsContainer.setVisibility(View.INVISIBLE);
					}
				}
			};
		}

		// update background alpha
		AndroidUtils.setViewVisibleWithFadeAnimation(this.backgroundView, open ? View.VISIBLE : View.GONE);
		// show/hide options
		for (int i = 0; i < this.optionsSubContainer.getChildCount(); i++) {
			View optionButton = this.optionsSubContainer.getChildAt(i);

			AndroidUtils.setViewVisibleWithPopFromBottomAnimation(optionButton, open ? View.VISIBLE : View.INVISIBLE, runnableToCallOnLastOptionHidden);
		}
		// update add button icon
		this.addButtonIcon.setPersistentRotationWithTransitionAnimation(open ? 135 : 0);

		// update content description
		this.addButton.setContentDescription(open ? this.getContext().getString(this.getContentDescriptionCloseTextResId()) : this.getContext().getString(this.getContentDescriptionOpenTextResId()));
	}

	public void closeMenu() {
		this.setMenuOpen(false);
	}

	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseButton();

	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside();

	protected abstract IAnalyticsAppAction getAnalyticsAppActionOpenButton();

	protected abstract int getContentDescriptionCloseTextResId();

	protected abstract int getContentDescriptionOpenTextResId();

	/**
	 *
	 * @return the resource id of the open button drawable
	 */
	protected abstract int getOpenButtonDrawableResId();

	public boolean isMenuOpen() {
		return this.menuOpen;
	}

	/**
	 * Set the FAB Menu options
	 *
	 * @param activity
	 *            the activity used to inflate the menu and the option views
	 * @param options
	 *            a list of the options to display in the FAB menu
	 */
	@UiThread
	public void setFABMenuOptionList(@NonNull Activity activity, @NonNull List<FABMenuOption> options) {
		// init runs only on the first call; later calls just rebuild the option views.
		this.init(activity);

		this.optionsSubContainer.removeAllViews();

		for (FABMenuOption option : options) {
			option.setOnOptionClickedRunnable(this.onMenuOptionClickedRunnable);

			View optionView = FABMenuOption.FABMenuOptionViewHolder.getViewHolderRootView(activity, this, null, option);
			// Options start invisible so they only appear through the pop animation in
			// setMenuOpen. Each gets 16dp side and 4dp top and bottom margins and is aligned
			// right.
			optionView.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int sideMargin = (int) AndroidUtils.dipToPixels(this.getContext(), 16);
			int topMargin = (int) AndroidUtils.dipToPixels(this.getContext(), 4);
			layoutParams.leftMargin = sideMargin;
			layoutParams.rightMargin = sideMargin;
			layoutParams.topMargin = topMargin;
			layoutParams.bottomMargin = topMargin;
			layoutParams.gravity = Gravity.RIGHT;

			this.optionsSubContainer.addView(optionView, layoutParams);
		}

		// add an extra spacer before the options
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, (int) AndroidUtils.dipToPixels(this.getContext(), 56));
		// Added at index 0 after the loop, so this 56dp spacer sits before all options; with an
		// empty list only the two spacers remain.
		this.optionsSubContainer.addView(new View(this.getContext()), 0, layoutParams);

		// add an extra spacer after the options
		layoutParams = new LinearLayout.LayoutParams(1, (int) AndroidUtils.dipToPixels(this.getContext(), 60));
		this.optionsSubContainer.addView(new View(this.getContext()), layoutParams);
	}

	/**
	 * The click listener replaces the toggle listener installed by init, so the add button then no
	 * longer opens the menu itself.
	 */
	public void setOnAddButtonClickListener(Activity activity, OnClickListener clickListener) {
		this.init(activity);

		this.addButton.setOnClickListener(clickListener);
	}

}
