/*
 * Shared base for registration screens, used by a parent page whose wait view it controls.
 * Subclasses supply the layout, the validate-button behaviour and their own view setup in
 * initComponentsImpl; initComponents first fills the privacy or terms text and hides the wait
 * view. After a profile-creation attempt, handleAttemptCreateProfileResult sends a null user to
 * the failure path, which picks a dialog from the failing field and error code. A non-null user
 * goes to the success path, which shows a confirmation, tracks experiment and analytics events,
 * logs the user in and runs the optional sign-in runnable.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.ABTestingManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

abstract class AbstractRegistrationPageHandler {

    @NonNull
    final OLLController controller;
    @NonNull
    final MainView mainView;
    @NonNull
    final School school;
    @NonNull
    final AbstractPage parentPage;


    /**
     * Subclasses report whether a validate button exists and supply its action, which receives the
     * listener used to signal that the UI action finished.
     */
    abstract public boolean hasValidateButton();
    abstract public void actionValidateButton(final OLLAUIActionListenerCallback _actionCompletedListener);
    abstract public int getLayoutID();
    /**
     * Non-final default title; subclasses may override it.
     */
    public int getTitleStringResId() {
        return R.string.sign_up;
    }

    /**
     * Optional hook set by whoever creates the handler. It runs after a successful registration
     * and is then cleared, so a later success does not run it again.
     */
    Runnable onSuccessfullSignInRunnable = null;

    /**
     * Decides whether initializeSignInFooter wires the sign-in footer or hides it.
     */
    boolean showSignInOption;

    AbstractRegistrationPageHandler(@NonNull OLLController _controller, @NonNull MainView _mainView, @NonNull AbstractPage parentPage, @NonNull School _school, boolean _showSignInOption) {
        this.controller = _controller;
        this.mainView = _mainView;
        this.parentPage = parentPage;
        this.school = _school;
        this.showSignInOption = _showSignInOption;
    }

    /*
     * Creates an allowed_email_suffixes String (e.g.: samplename.edu, samplename.com) from the school object
     */
    String getAllowedEmailSuffixesString() {
        // Joins the school's suffixes with a comma and space: [a.edu, b.com] gives a.edu, b.com,
        // and a null or empty list gives an empty string.
        StringBuilder builder = new StringBuilder();

        if (this.school.allowed_email_suffixes != null && this.school.allowed_email_suffixes.isEmpty() == false) {
            builder.append(this.school.allowed_email_suffixes.get(0));
            for (int i = 1; i < this.school.allowed_email_suffixes.size(); ++i) {
                String s = this.school.allowed_email_suffixes.get(i);
                builder.append(", ");
                builder.append(s);
            }
        }

        return builder.toString();
    }

    public final void initComponents(View view) {

        AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();

        TextView privacyDisclaimerTextView = (TextView) view.findViewById(R.id.subpage_create_new_profile_privacy_disclaimer_textview);
        // Server-provided terms text, rendered as HTML with clickable links, wins over the
        // built-in disclaimer. Autolinking is switched off first so the HTML links are the ones
        // made clickable.
        if (appConfig != null && Utils.isStringNullOrEmpty(appConfig.tos_str) == false) {
            privacyDisclaimerTextView.setAutoLinkMask(0);
            privacyDisclaimerTextView.setText(AndroidUtils.fromHtml(appConfig.getTosHTMLText()));
            privacyDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            // Without configuration or terms text, the built-in disclaimer is formatted with the
            // privacy policy url.
            privacyDisclaimerTextView.setText(this.controller.getMainActivity().getString(R.string.privacy_disclaimer, OLLAppConstants.getPrivacyPolicyURL(this.controller.getMainActivity())));
        }

        // The wait view is hidden before the subclass sets up its own components.
        this.parentPage.setWaitViewVisible(false);
        initComponentsImpl(view);
    }

    protected abstract void initComponentsImpl(View view);

    void handleAttemptCreateProfileResult(@Nullable String email, @Nullable String passwd, User _user, String error_on_field, int error_code) {
        // A null user alone marks failure; error_on_field and error_code are consulted only on
        // that path.
        if (_user == null) {
            handleAttemptCreateProfileResultFailed(email, error_on_field, error_code);
        }
        else {
            handleAttemptCreateProfileResultSucceeded(_user, email, passwd);
        }
    }

    private void handleAttemptCreateProfileResultSucceeded(@NonNull User user, @Nullable String email, @Nullable String passwd) {

        /* User has succeeded creating a new account. */
        boolean no_confirm_email = false;

        /* Check if we should perform a temporary login. */
        if (Utils.isStringNullOrEmpty(user.temp_password) == false) {
            // With a temp password, email confirmation is skipped, and the caller's email and
            // password are replaced by the server's user email and temp password.
            no_confirm_email = true;

            /* Use temp password to log in */
            email = user.email;
            // The replaced email is also the one named in the verification-email dialog, which is
            // shown when the user status is not 1.
            passwd = user.temp_password;

            /* Store temp password if auth account not active */
            if (this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo() == null) {
                // The temp password is stored in settings only when no auth academic account is
                // active.
                this.controller.getSettingsManager().setTempPasswordMD5(passwd);
            }
        }

        /* Show an congratulation dialog to the user */
        if (user.status == 1) {
            /* Congratulation because you successfully registered */
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.registration_successful)));
        }
        else {
            /* Congratulation because a verification email has been sent to you */
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.registration_successful_with_email, email)));
        }

        /* Send SETUP_COMPLETED experiment event */
        if (this.controller.getSettingsManager().getOnboardingChoice() == 2) {
            // Onboarding choice 2 tracks the staff completion event. Otherwise the general event
            // is tracked unless the experiment variation is personalized, in which case nothing is
            // tracked.
            this.controller.getAbTestingManager().trackEvent(ABTestingManager.ExperimentEvent.SETUP_COMPLETED_STAFF);
        }
        else if ("personalized".equals(this.controller.getAbTestingManager().getVariationString()) == false) {
            this.controller.getAbTestingManager().trackEvent(ABTestingManager.ExperimentEvent.SETUP_COMPLETED);
        }


        /* Try to log in right now */
        if (no_confirm_email) {
            // The temp-password path logs in through actionLoginMD5; the regular path uses
            // actionLogin with the entered credentials.
            this.controller.getWebserviceAPISubController().actionLoginMD5(email, passwd);
        }
        else {
            this.controller.getWebserviceAPISubController().actionLogin(email, passwd);
        }

        /* Finally, run the onSuccessfullSignInRunnable if it exists */
        if (this.onSuccessfullSignInRunnable != null) {
            this.onSuccessfullSignInRunnable.run();
            // Cleared after running so it fires at most once per handler.
            this.onSuccessfullSignInRunnable = null;
        }

        // Recorded last, after login has been started and the runnable has run.
        this.controller.getAnalyticsManager().recordNewBackgroundEvent(OLLABackgroundEvent.USER_REGISTRATION_SUCCESSFUL);
    }

    void handleAttemptCreateProfileResultFailed(@Nullable String email, @Nullable String error_on_field, int error_code) {
        /* User has failed creating a new account. */

        /* Check if the error was for age */
        if ("age".equals(error_on_field)) {
            // The age error needs no code check. A null error_on_field matches no branch and ends
            // in the generic message.
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.registration_failed_age));
        }
        /* Check if the error was for email */
        else if ("email".equals(error_on_field)) {
            // Within email errors, 403 lists the allowed suffixes, 409 picks a message by whether
            // an email was supplied, and any other code falls back to the generic text with the
            // support email.
            if (error_code == 403) {
                String emailSuffixString = this.getAllowedEmailSuffixesString();
                /* Inform the user that the allowed email suffix is invalid */
                AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.invalid_email_domain, emailSuffixString)));
            }
            else if (error_code == 409) {

                if (Utils.isStringNullOrEmpty(email)) {
                    /* Inform the user that that email address is already in use then using no email (integration or temp_password) */
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_with_no_email)));
                }
                else {
                    /* Inform the user that that email address is already in use */
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_with_email, email)));
                }
            }
            else {
                /* Default to generic message for server-side validation errors */
                AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_generic_message, OLLAppConstants.getSupportEmail(this.controller.getMainActivity()))));
            }
        }
        /* Check if the error was due to integration */
        else if ("integration".equals(error_on_field) && error_code == 504) {

            /* Allow the user to create without integration */
            final Runnable ignoreOptionsRunnable = new Runnable() {

                @Override
                public void run() {
                    // Reopens registration with integration options ignored. The dialog wires this
                    // to Yes, No and cancel, so every way out of it continues without integration.
                    AbstractRegistrationPageHandler.this.mainView.openPage(new RegistrationSubPage(AbstractRegistrationPageHandler.this.mainView, AbstractRegistrationPageHandler.this.school, new RegistrationSubPage.RegistrationPageOptions().setIgnoreIntegrationOptions(true)));
                }
            };

            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
                    .setMessage(R.string.registration_failed_integration_error_message)
                    .setYesOptionText(R.string.ok)
                    .setYesActionRunnable(ignoreOptionsRunnable)
                    .setNoActionRunnable(ignoreOptionsRunnable)
                    .setCancelActionRunnable(ignoreOptionsRunnable));
        }
        else {
            /* Default to generic message for server-side validation errors */
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_generic_message, OLLAppConstants.getSupportEmail(this.controller.getMainActivity()))));
        }

        // Runs after every failure branch, so the parent page's wait view is hidden whichever
        // dialog was shown.
        this.parentPage.setWaitViewVisible(false);
    }

    void initializeSignInFooter(final MainView _mainView, View view) {
        // When shown, the footer click starts sign-in and then reports the UI action complete.
        // When hidden, the null check tolerates a layout that lacks the footer.
        if (this.showSignInOption) {
            view.findViewById(R.id.subpage_create_new_profile_login_footer).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {

                @Override
                public void onClickImpl(View _view, OLLAUIActionListenerCallback _actionCompletedListener) {
                    RegistrationSubPage.actionStartSignIn(_mainView);

                    _actionCompletedListener.onUIActionCompleted();
                }
            });
        }
        else {
            View footer_view = view.findViewById(R.id.subpage_create_new_profile_login_footer);
            if (footer_view != null) {
                footer_view.setVisibility(View.GONE);
            }
        }
    }
}
