/*
 * Lets the user choose between the two study timer types, shown as two radio buttons, and saves
 * the choice in the schedule manager. initComponents first reads the stored type from the
 * controller's schedule manager and checks the matching button. Only afterwards does it attach the
 * listeners, so the initial check writes nothing back. Each listener saves its own type, unchecks
 * the other button itself and reports the action as completed.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Settings page of the study timer where the user picks the length of the study and break periods:
 * 25 minutes of study and 5 of break (pomodoro), or 45 and 15.
 */
public class StudyTimerSettingsSubpage extends AbstractSubPage {

	private RadioButton pomodoroRadioButton;
	private RadioButton longRadioButton;

	public StudyTimerSettingsSubpage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.study_timer_settings;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_study_timer_settings;
	}

	@Override
	public void initComponents(View pageView) {

		// Both buttons must be looked up before either gets a listener, because each listener
		// reaches the other button through its field.
		this.pomodoroRadioButton = (RadioButton) pageView.findViewById(R.id.subpage_study_timer_settings_pomodoro_radiobutton);
		this.longRadioButton = (RadioButton) pageView.findViewById(R.id.subpage_study_timer_settings_long_radiobutton);

		// Any stored value other than the 45/15 type shows the pomodoro type.
		if (this.controller.getScheduleManager().getStudyTimerType() == SettingsManager.STUDY_TIMER_TYPE_MIT) {
			this.longRadioButton.setChecked(true);
		}
		else {
			this.pomodoroRadioButton.setChecked(true);
		}

		// Unchecking fires the listeners too, so only the newly checked button saves its type.
		this.pomodoroRadioButton.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback actionCallback) {
				if (isChecked) {
					// The type is saved before the other button is unchecked, so the stored value
					// is already the new one when that second callback fires.
					controller.getScheduleManager().setStudyTimerType(SettingsManager.STUDY_TIMER_TYPE_POMODORO);
					// Unchecking the other button calls its listener with isChecked false, which
					// does nothing, so the two listeners never set each other off in a loop.
					longRadioButton.setChecked(false);
					// Reached only on the checked branch, so the uncheck that comes with every
					// switch reports no action.
					actionCallback.onUIActionCompleted();
				}
			}
		});

		this.longRadioButton.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback actionCallback) {
				if (isChecked) {
					controller.getScheduleManager().setStudyTimerType(SettingsManager.STUDY_TIMER_TYPE_MIT);
					// Same order as in the listener above: save first, then uncheck the pomodoro
					// button, whose listener ignores the uncheck.
					pomodoroRadioButton.setChecked(false);
					actionCallback.onUIActionCompleted();
				}
			}
		});
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDY_TIMER_SETTINGS;
	}

}
