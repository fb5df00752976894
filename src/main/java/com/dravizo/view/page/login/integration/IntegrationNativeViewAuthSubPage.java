/*
 * Native credential form for an integration. It shows optional prompt text and a username hint
 * from the integration data, checks that both fields are filled, and keeps the entered email and
 * password as the selected auth data. When the page's view is removed, that data is passed to
 * authDataSelected, which callers override to receive the result; it is null if the user never
 * submitted.
 */
package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class IntegrationNativeViewAuthSubPage extends AbstractSubPage implements IntegrationAuthSubPage {

    @NonNull
    private final IntegrationData integrationData;
    /**
     * Stays null until a submit with both fields filled; viewRemoved reports it as is.
     */
    private IntegrationAuthData selectedAuthData = null;

    public IntegrationNativeViewAuthSubPage(MainView _mainView, @NonNull IntegrationData integrationData) {
        super(_mainView);
        this.integrationData = integrationData;
    }

    /**
     * Hook for the result. The base version ignores it, so a page opened without an override
     * discards the credentials.
     */
    @Override
    public void authDataSelected(@Nullable IntegrationAuthData authData) {
        /* By default, do nothing */
        /* Subclasses can override this method for custom behavior */
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.INTEGRATION_AUTH;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_integration_auth_native;
    }

    @Override
    protected String getTitleString() {
        return this.integrationData.integration_short_name;
    }

    @Override
    protected void initComponents(View view) {

        // The prompt view is made visible and filled only when the integration provides text;
        // otherwise it is left untouched.
        if (Utils.isStringNullOrEmpty(this.integrationData.app_credential_prompt_text) == false) {
            TextView credPromptView = (TextView) view.findViewById(R.id.subpage_integration_auth_native_cred_prompt);
            credPromptView.setVisibility(View.VISIBLE);
            credPromptView.setText(this.integrationData.app_credential_prompt_text);
        }


        final TextView emailEditText = (TextView) view.findViewById(R.id.login_email_input);

        if (Utils.isStringNullOrEmpty(this.integrationData.app_username_prompt) == false) {
            emailEditText.setHint(this.integrationData.app_username_prompt);
        }
        final TextView passwordEditText = (TextView) view.findViewById(R.id.login_passwd_input);

        view.findViewById(R.id.subpage_login_log_in_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {

            @Override
            public void onClickImpl(View _view, final OLLAUIActionListenerCallback _actionCompletedListener) {
                String email = emailEditText.getText().toString();
                String passwd = passwordEditText.getText().toString();

                /* Check for empty fields */
                if (Utils.isStringNullOrEmpty(email) || Utils.isStringNullOrEmpty(passwd)) {
                    // An empty email or password only shows a message. The page stays open and the
                    // action-completed listener is not notified.
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.login_and_password_cannot_be_empty));
                    return;
                }

                // Stored before closeSubPage so the credentials are in place by the time
                // viewRemoved reports them.
                IntegrationNativeViewAuthSubPage.this.selectedAuthData = new IntegrationAuthData(email, passwd);
                closeSubPage();
                _actionCompletedListener.onUIActionCompleted();
            }
        });

    }

    @Override
    public void viewRemoved() {
        super.viewRemoved();
        // Reporting from here rather than from the click handler means that leaving the page
        // without submitting still produces a result, null in that case.
        authDataSelected(this.selectedAuthData);
    }

}
