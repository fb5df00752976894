package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Settings page with a root on/off switch whose children container is shown only while the root is
 * checked; subclasses fill the children and store the root value.
 */
public abstract class TreeSettingsSubPage extends AbstractSubPage {

	
	/* ################
	 * Private Fields
	 * ################ */
	
	private final String rootSettingName;
	
	private OnOffOptionView rootOnOffSettingsView;
	protected LinearLayout settingsChildrenContainer;
	
	/* ################
	 * Constructor
	 * ################ */
	
	
	protected TreeSettingsSubPage(MainView mainView, String rootSettingName) {
		super(mainView);
		this.rootSettingName = rootSettingName;
		
	}
	
	/* ################
	 * Private Methods
	 * ################ */
	
	/**
	 * adjusts the children settings' visibility according to current state of the root settings
	 * */
	private void adjustTreeChildrenVisibility() {
		this.settingsChildrenContainer.setVisibility(this.rootOnOffSettingsView.isChecked() ? View.VISIBLE : View.GONE);
	}

	
	/* ################
	 * Overridden Public Methods
	 * ################ */
	
	@Override
	public final int getLayoutID() {
		return R.layout.subpage_tree_settings;
	}



	@Override
	protected void initComponents(View v) {
		this.rootOnOffSettingsView = (OnOffOptionView) v.findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
		this.rootOnOffSettingsView.getTextView().setTypeface(Fonts.getLatoBold(this.controller.getMainActivity()));
		this.rootOnOffSettingsView.setText(this.rootSettingName);
		// Set before the listener is attached, so the initial state does not call onGlobalChecked.
		this.rootOnOffSettingsView.setChecked(this.isInitiallyGlobalChecked());
		
		this.settingsChildrenContainer = (LinearLayout) v.findViewById(R.id.subpage_tree_settings_children_container);
		
		this.rootOnOffSettingsView.setOnCheckedChangeListener(
				new OLLAOnCheckListener(OLLAAppAction.TREE_GLOBAL_TOGGLE) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton checkbox, boolean isChecked, @NonNull OLLAUIActionListenerCallback uiActionListenerCallback) {
						// The subclass is told first, then visibility follows the switch itself.
						TreeSettingsSubPage.this.onGlobalChecked(isChecked);
						TreeSettingsSubPage.this.adjustTreeChildrenVisibility();
						uiActionListenerCallback.onUIActionCompleted();
					}
				}
			);
		// Applies the initial state, since setting it above did not go through the listener.
		this.adjustTreeChildrenVisibility();
	}
	
	
	/* ################
	 * Other Methods / Static Classes
	 * ################ */
	
	
	/**
	 * @return true if the root settings should be initially checked, false otherwise
	 * */
	protected abstract boolean isInitiallyGlobalChecked();
	
	/**
	 * called when the root settings are checked or unchecked
	 * 
	 * @param checked true if the root setting is checked, false otherwise
	 * */
	protected abstract void onGlobalChecked(boolean checked);
}
