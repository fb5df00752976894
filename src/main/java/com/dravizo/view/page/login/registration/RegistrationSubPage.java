/*
 * Holds the account-creation screen for a school and hands the real work to one of two handlers.
 * The constructor picks the integration handler when the options allow it and the account manager
 * offers registration integration data; otherwise it picks the email handler. Layout, title, view
 * setup, validate-button visibility and the validate action are all forwarded to that handler. The
 * page closes by two routes: the handler's success runnable, or a session connection-state change
 * that refreshUIRun checks. actionStartSignIn is a separate static entry point that signs in,
 * either through the sign-in integration or through LoginSubPage.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.LoginSubPage;
import com.dravizo.view.page.login.integration.IntegrationAuth;

/**
 * Sub-page where the user creates an account for a school: with the school's academic integration when it allows
 * registration, otherwise with a name, an email and a password. The form itself is run by a registration page handler.
 * The page closes itself once the new account is signed in.
 */
public class RegistrationSubPage extends AbstractSubPage {

    /**
     * Options of the registration page
     */
    public static class RegistrationPageOptions {

        /**
         * The defaults are what the two-argument constructor uses: integration allowed and sign-in
         * footer shown. The constructor reads these fields directly.
         */
        boolean ignoreIntegrationOptions = false;
        boolean showSignInOption = true;

        /**
         * @param _ignoreIntegrationOptions true to register with an email even when the school's integration allows registration
         * @return this object
         */
        public RegistrationPageOptions setIgnoreIntegrationOptions(boolean _ignoreIntegrationOptions) {
            this.ignoreIntegrationOptions = _ignoreIntegrationOptions;
            return this;
        }

        /**
         * @param _showSignInOption false to hide the footer that leads to signing in
         * @return this object
         */
        public RegistrationPageOptions setShowSignInOption(boolean _showSignInOption) {
            this.showSignInOption = _showSignInOption;
            return this;
        }
    }

    /**
     * The handler is final and assigned on every constructor path, so every delegating method
     * below always has a target.
     */
    @NonNull
    private final AbstractRegistrationPageHandler pageHandler;

    /**
     * Constructor
     *
     * @param _mainView
     * @param _school the school of the new account
     */
    public RegistrationSubPage(@NonNull MainView _mainView, @NonNull School _school) {
        this(_mainView, _school, new RegistrationPageOptions());
    }

    /**
     * Constructor
     *
     * @param _mainView
     * @param _school the school of the new account
     * @param _options
     */
    public RegistrationSubPage(@NonNull MainView _mainView, @NonNull School _school, @NonNull RegistrationPageOptions _options) {
        super(_mainView);

        // Ignoring integration options skips the lookup entirely. If either the account info or
        // its integration data is null, the email form is used.
        AcademicAccountInfo registrationAccountInfo = _options.ignoreIntegrationOptions ? null : this.controller.getAcademicAccountManager().getRegistrationAcademicAccountInfo();
        IntegrationData integrationData = registrationAccountInfo == null ? null : registrationAccountInfo.getIntegrationData();

        if (integrationData == null) {
            this.pageHandler = new RegistrationEmailPageHandler(this.controller, _mainView, this, _school, _options.showSignInOption);
        }
        else {
            this.pageHandler = new RegistrationIntegrationPageHandler(this.controller, _mainView, this, _school, _options.showSignInOption, registrationAccountInfo, integrationData);
        }

        // The page is done once the new account signs in.
        this.pageHandler.onSuccessfullSignInRunnable = new Runnable() {
            @Override
            public void run() {
                closeSubPage();
            }
        };
    }

    /**
     * Starts signing in: with the school's academic integration when it allows signing in to the app, otherwise with
     * the email and password form.
     *
     * @param _mainView
     */
    public static void actionStartSignIn(@NonNull final MainView _mainView) {
        // Being static, this needs no RegistrationSubPage instance and takes the controller from
        // the given main view.
        final OLLController controller = _mainView.getController();
        // This asks for the sign-in account info, not the registration info used by the
        // constructor. A school may therefore offer an integration for one of these flows and not
        // the other.
        AcademicAccountInfo authAcademicAccountInfo = controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
        IntegrationData integrationData = authAcademicAccountInfo == null ? null : authAcademicAccountInfo.getIntegrationData();

        if (integrationData == null) {
            _mainView.openPage(new LoginSubPage(_mainView));
        }
        else {
            IntegrationAuth.performIntegrationAuth(controller, authAcademicAccountInfo, integrationData, new Callback<IntegrationAuthData>() {
                @Override
                public void result(@Nullable IntegrationAuthData _authData) {
                    // A null result means the user backed out: nothing to sign in with.
                    if (_authData != null) {
                        // Signs in with the credentials the integration flow returned. Nothing
                        // here waits for or handles the result.
                        controller.getWebserviceAPISubController().actionLoginWithIntegrationToken(_authData.username, _authData.password, null);
                    }
                }
            });
        }
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.REGISTRATION_PAGE;
    }

    @Override
    protected int getLayoutID() {
        return this.pageHandler.getLayoutID();
    }

    @Override
    protected int getTitleStringResId() {
        return this.pageHandler.getTitleStringResId();
    }

    @Override
    protected void initComponents(View view) {
        this.pageHandler.initComponents(view);
        // The handler's answer decides the header button: the email form shows it, the integration
        // form hides it.
        this.setValidateButtonVisible(this.pageHandler.hasValidateButton());

        // Any change in the session's connection state triggers a refresh, which lets refreshUIRun
        // close the page.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void connectionStateChanged() {
                RegistrationSubPage.this.refreshUI();
            }
        });
    }

    @Override
    protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
        this.pageHandler.actionValidateButton(_callback);
    }

    @Override
    protected void refreshUIRun() {
        // 2: connected, e.g. signed in from the page opened by the footer
        if (this.controller.getSessionManager().getConnectionState() == 2) {
            this.closeSubPage();
        }
    }
}
