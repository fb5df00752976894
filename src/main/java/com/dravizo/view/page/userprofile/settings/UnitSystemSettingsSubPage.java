/*
 * Settings sub-page with two radio buttons that show and change the stored unit system; the
 * settings manager holds 1 for imperial, and any other value shows as metric. initComponents finds
 * both buttons and checks the one that matches the stored value before it attaches any listener,
 * so this first check does not write the setting back. Each listener acts only when its button
 * becomes checked: it stores its own value, unchecks the other button and reports the action as
 * completed.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class UnitSystemSettingsSubPage extends AbstractSubPage {
	
	private RadioButton metricCheckBox;
	private RadioButton imperialCheckBox;
	
	public UnitSystemSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.unit_system;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_unit_system_settings;
	}

	@Override
	public void initComponents(View mainView) {
		
		this.metricCheckBox = (RadioButton) mainView.findViewById(R.id.subpage_user_profile_unit_system_settings_metric_checkbox);
		this.imperialCheckBox = (RadioButton) mainView.findViewById(R.id.subpage_user_profile_unit_system_settings_imperial_checkbox);
		
		// updating the checked box to the right one (1 = imperial, 0 = metric)
		if (controller.getSettingsManager().getUnitSystem() == 1) {
			this.imperialCheckBox.setChecked(true);
		} else {
			this.metricCheckBox.setChecked(true);
		}	
		
		//saving on click 
		this.metricCheckBox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNIT_SYSTEM_METRIC_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback actionCallback) {
				// Unchecking the other button below fires that button's listener with isChecked
				// false; this guard makes that call do nothing, so only the newly chosen button
				// writes the setting.
				if(isChecked) {
					controller.getSettingsManager().setUnitSystem(0); 
					imperialCheckBox.setChecked(false);
					actionCallback.onUIActionCompleted();
				}
			}
		});
		
		this.imperialCheckBox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNIT_SYSTEM_IMPERIAL_CHECK){
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback actionCallback) {
				// Same handling as the metric listener, with 1 as the stored value and the metric
				// button cleared.
				if(isChecked) {
					controller.getSettingsManager().setUnitSystem(1);
					metricCheckBox.setChecked(false);
					actionCallback.onUIActionCompleted();
				}	
			}
		});
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.UNIT_SYSTEM_SETTINGS;
	}

}
