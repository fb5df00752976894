/*
 * Subpage inviting the user to connect an academic account's integration. It shows a description
 * and a sign-in header, both built around the integration's short name. The header's button
 * connects and the skip button dismisses. Both paths first disable the event integration settings
 * reminder on the academic account manager and close this page. Connecting then opens
 * IntegrationConfigPage with the same account and integration.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.integration.IntegrationSignInHeader;

/**
 * Onboarding page opened by the schedule page when the school's system (SIS/LMS) can add the
 * user's events to the schedule: it invites the user to connect the account. Either choice,
 * connecting or skipping, stops the invitation from coming back.
 */
public class SISOnboardingSubPage extends AbstractSubPage {

	@NonNull
	private final AcademicAccountInfo academicAccountInfo;
	@NonNull
	private final IntegrationData integrationData;

	/**
	 * @param _mainView
	 * @param _academicAccountInfo the account of the events integration
	 * @param _integrationData the integration of that account
	 */
	public SISOnboardingSubPage(MainView _mainView, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData) {
		super(_mainView);
		this.academicAccountInfo = _academicAccountInfo;
		this.integrationData = _integrationData;
		// The title uses the full integration_name, while the description and button texts use
		// integration_short_name.
		this.setTitleString(_integrationData.integration_name);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SIS_ONBOARDING;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_sis_onboarding;
	}

	@Override
	protected void initComponents(View _pageView) {
		TextView descriptionTextView = (TextView) _pageView.findViewById(R.id.subpage_sis_onboarding_description_textview);
		descriptionTextView.setText(this.controller.getMainActivity().getString(R.string.sis_onboarding_description_x, this.integrationData.integration_short_name));

		// The header is built over _pageView and no reference is kept; the false flag is passed
		// through to IntegrationSignInHeader unchanged.
		new IntegrationSignInHeader(this.controller.getMainActivity(), _pageView, this.integrationData, false) {
			@Override
			protected String getSignInButtonText() {
				return SISOnboardingSubPage.this.controller.getMainActivity().getString(R.string.connect_x, SISOnboardingSubPage.this.integrationData.integration_short_name);
			}

			@Override
			protected void signInButtonAction(OLLAUIActionListenerCallback _ollActionListenerCallback) {
				SISOnboardingSubPage.this.actionConnect();
				_ollActionListenerCallback.onUIActionCompleted();
			}
		};
	}

	/**
	 * Replaces this page with the configuration page of the integration, where the user signs in.
	 */
	private void actionConnect() {
		// This is the same reminder call as in actionSkipTextButton, so either choice ends the
		// invitation; the page closes before the config page is opened from it.
		this.controller.getAcademicAccountManager().disableEventIntegrationSettingsReminder();
		this.closeSubPage();
		this.openPage(new IntegrationConfigPage(this.mainView, this.academicAccountInfo, this.integrationData));
	}

	@Override
	protected void actionSkipTextButton(OLLAUIActionListenerCallback _callback) {
		this.controller.getAcademicAccountManager().disableEventIntegrationSettingsReminder();
		this.closeSubPage();
		// Reported complete only after the page closes; the connect path instead completes from
		// the header's sign-in callback.
		_callback.onUIActionCompleted();
	}
}
