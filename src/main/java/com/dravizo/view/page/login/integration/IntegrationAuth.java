/*
 * Starts sign-in for an academic account's integration and delivers the resulting credentials
 * through a callback. performIntegrationAuth picks the first client-side request cycle when the
 * account uses client-side auth. It then either runs the sub-page step at once or first shows the
 * integration's add-account prompt, where declining or cancelling yields null. The sub-page step
 * does one of three things: it reuses stored credentials, derives them from a verified school
 * email for no-auth integrations, or opens a web view (when a request cycle exists) or a native
 * form. The opened page reports back through authDataSelected, which forwards to the same
 * callback.
 */
package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycle;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.userprofile.settings.UserAccountEmailsSubPage;

public final class IntegrationAuth {

    /**
     * Picks one of three paths. The first two answer the callback synchronously, while the page
     * paths answer later, when the opened sub page calls authDataSelected.
     */
    private static void openIntegrationAuthSubPageRun(@NonNull final OLLController _controller, @NonNull final AcademicAccountInfo academicAccountInfo, @NonNull final IntegrationData integrationData, @NonNull final Callback<IntegrationAuthData> _integrationTokenCallback, @Nullable final RequestCycle requestCycle) {
        /* If there is already existing authdata, just use it */
        final IntegrationAuthData existingIntegrationAuthData = academicAccountInfo.getIntegrationAuthData();
        // Stored credentials are reused only when the account status is 4 and a non-empty password
        // is stored; otherwise new credentials are fetched.
        if (academicAccountInfo.getAccountStatus() == 4 && Utils.isStringNullOrEmpty(existingIntegrationAuthData.password) == false) {
            _integrationTokenCallback.result(existingIntegrationAuthData);
        }
        else if (integrationData.isNoAuth()) {
            // No-auth integrations need no password, so the verified official school email alone
            // becomes the username and the password is an empty string.
            final String user_email = UserAccountEmailsSubPage.getVerifiedOfficialSchoolUserEmail(_controller);

            if (user_email == null) {
                final School school = _controller.getModel().getSchoolInfo().getSchool();
                if (school != null) {
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity())
                            .setMessage(R.string.integration_no_verified_school_email_message)
                            .setYesOptionText(R.string.email_settings)
                            .setNoOptionText(R.string.cancel)
                            .setYesActionRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    _controller.getMainView().openPage(new UserAccountEmailsSubPage(_controller.getMainView(), school));
                                }
                            }));
                }
                // The callback receives null right away, without waiting for the dialog. The
                // dialog only offers a way to the email settings page, and it is skipped when no
                // school is known.
                _integrationTokenCallback.result(null);
            }
            else {
                _integrationTokenCallback.result(new IntegrationAuthData(user_email, ""));
            }

        }
        else {
            // A null cycle means performIntegrationAuth found no client-side login sequence, so
            // the user types credentials into the native form instead.
            final RequestCycle log_in_cycle = requestCycle;
            if (log_in_cycle == null) {
                /* No login sequence available, use native view */
                _controller.getMainView().openPage(new IntegrationNativeViewAuthSubPage(_controller.getMainView(), integrationData) {

                    // The anonymous subclass bridges the page's result into the caller's callback.
                    // The result is null when the user left without signing in.
                    @Override
                    public void authDataSelected(@Nullable IntegrationAuthData authData) {
                        _integrationTokenCallback.result(authData);
                    }
                });
            }
            else {
                /* Login sequence available, open web view */
                _controller.getMainView().openPage(new IntegrationWebViewAuthSubPage(_controller.getMainView(), integrationData, log_in_cycle) {

                    @Override
                    public void authDataSelected(@Nullable IntegrationAuthData authData) {
                        _integrationTokenCallback.result(authData);
                    }
                });
            }
        }
    }

    public static void performIntegrationAuth(@NonNull final OLLController _controller, @NonNull final AcademicAccountInfo _academicAccountInfo, @NonNull final IntegrationData _integrationData, @NonNull final Callback<IntegrationAuthData> _integrationTokenCallback) {
        /* Use the first client-side login sequence, if any */
        RequestCycle requestCycle = null;

        // Only the first entry of client_auth is used. With server-side auth or an empty list the
        // cycle stays null and the native form is used.
        if (_academicAccountInfo.isClientSideAuth() && _integrationData.client_auth.isEmpty() == false) {
            requestCycle = _integrationData.client_auth.get(0);
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final RequestCycle log_in_cycle = requestCycle;
        final Runnable openPageRunnable = new Runnable() {

            @Override
            public void run() {
                openIntegrationAuthSubPageRun(_controller, _academicAccountInfo, _integrationData, _integrationTokenCallback, log_in_cycle);
            }
        };

        /* Show the add-account prompt first, if the integration has one */
        if (Utils.isStringNullOrEmpty(_integrationData.app_add_account_prompt_text)) {
            openPageRunnable.run();
        }
        else {
            // Both the No option and dismissing the dialog report null, so backing out of the
            // prompt still answers the caller.
            final Runnable cancelRunnable = new Runnable() {

                @Override
                public void run() {
                    _integrationTokenCallback.result(null);
                }
            };

            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity())
                    .setMessage(_integrationData.app_add_account_prompt_text)
                    .setYesOptionText(_controller.getMainActivity().getString(R.string.yes_continue))
                    .setNoOptionText(_controller.getMainActivity().getString(R.string.cancel))
                    .setYesActionRunnable(new Runnable() {

                        @Override
                        public void run() {
                            openPageRunnable.run();
                        }
                    })
                    .setNoActionRunnable(cancelRunnable)
                    .setCancelActionRunnable(cancelRunnable));
        }
    }
}
