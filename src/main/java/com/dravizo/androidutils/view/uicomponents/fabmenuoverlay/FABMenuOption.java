/*
 * Pairs the data of one floating action menu option with a view holder that displays it. The
 * option's icon, colour, label, action and analytics action are fixed at construction; an
 * after-click runnable can be set later by code in the same package. The view holder finds the
 * label, button and icon in its layout once, then binds an option to them. The label and the
 * button share one click listener that runs the option's action, then the after-click runnable,
 * then ends the tracked click.
 */
package com.dravizo.androidutils.view.uicomponents.fabmenuoverlay;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * One option of a floating action button menu: a label and a round button of the option's colour
 * with its icon. Clicking either runs the option's action.
 */
public class FABMenuOption {
	
	@DrawableRes
	private final int iconResId;
	private final int color;
	@StringRes
	private final int textResId;
	/**
	 * Runs first on each click, whether the button or the label was clicked.
	 */
	@NonNull
	private final Runnable actionRunnable;
	private final IAnalyticsAppAction analyticsAction;
	
	/**
	 * Run after the option's action, e.g. by the menu to close itself
	 */
	@Nullable
	private Runnable onOptionClickedRunnable = null;
	
	/**
	 * Constructor
	 * @param iconResId the icon of the button
	 * @param color the colour of the button
	 * @param textResId the label
	 * @param actionRunnable run when the option is clicked
	 * @param analyticsAction recorded when the option is clicked
	 */
	public FABMenuOption(@DrawableRes int iconResId, int color, @StringRes int textResId, @NonNull Runnable actionRunnable, IAnalyticsAppAction analyticsAction) {
		this.iconResId = iconResId;
		this.color = color;
		this.textResId = textResId;
		this.actionRunnable = actionRunnable;
		this.analyticsAction = analyticsAction;
	}
	
	/**
	 * Package-private, so only code in this package sets it. The click listener reads it at click
	 * time, so setting it after the view is bound still takes effect.
	 */
	void setOnOptionClickedRunnable(@Nullable Runnable onOptionClickedRunnable) {
		this.onOptionClickedRunnable = onOptionClickedRunnable;
	}
	
	/**
	 * The view of an option
	 */
	public static final class FABMenuOptionViewHolder extends AbstractViewHolder<Activity, FABMenuOption> {
		
		private final TextView labelTextView;
		private final View button;
		private final ViewWithFlatScaledBackground buttonIcon;
		
		/**
		 * The three views are looked up once in the base class's root view; the layout must hold
		 * these ids with these types, or the casts fail.
		 */
		public FABMenuOptionViewHolder(Activity activity, ViewGroup parent) {
			super(activity, parent);
			this.labelTextView = (TextView) this.rootView.findViewById(R.id.component_fab_menu_option_label);
			this.button = this.rootView.findViewById(R.id.component_fab_menu_option_button);
			this.buttonIcon = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_fab_menu_option_button_icon);
		}
		
		/**
		 * @return the root view of the (new or recycled) option view showing the option
		 */
		public static View getViewHolderRootView(Activity activity, ViewGroup parent, View convertView, FABMenuOption option) {
			return AbstractViewHolder.getViewHolderRootView(FABMenuOptionViewHolder.class, activity, parent, convertView, option);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_fab_menu_option;
		}
		
		@NonNull
		@Override
		protected View inflateView(Activity activity, ViewGroup parent) {
			// attachToRoot is false: the parent only supplies layout parameters, and the caller
			// adds the view.
			return activity.getLayoutInflater().inflate(this.getLayoutResId(), parent, false);
		}
		
		@Override
		protected void setViewHolderContent(final FABMenuOption option) {
			this.labelTextView.setText(option.textResId);
			this.buttonIcon.setBackgroundResource(option.iconResId);
			OLLRFBGDrawable buttonBackground = OLLRFBGDrawable.createRoundDarkBgNoBorder(this.button, true, option.color);
			buttonBackground.setBackgroundRoundingRadiusDip(20);
			
			// A new listener is made at each bind and holds this option. The callback ends the
			// click only after both runnables have returned.
			View.OnClickListener clickListener = new OLLAOnClickListener(option.analyticsAction) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					option.actionRunnable.run();
					if (option.onOptionClickedRunnable != null) {
						option.onOptionClickedRunnable.run();
					}
					callback.onUIActionCompleted();
				}
			};
			this.button.setOnClickListener(clickListener);
			this.labelTextView.setOnClickListener(clickListener);
		}
	}
	
}
