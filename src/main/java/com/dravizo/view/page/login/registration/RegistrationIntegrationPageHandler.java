/*
 * Runs registration through the school's academic integration. Instead of a form there is a single
 * connect button labelled with the integration's short name. Pressing it starts
 * IntegrationAuth.performIntegrationAuth. If the user gives credentials, createProfile shows the
 * wait view and posts a profile tied to the integration's id. The result is handed to
 * handleAttemptCreateProfileResult on the UI thread, with no email or password of its own. If the
 * user backs out, nothing is sent.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.login.integration.IntegrationAuth;

/**
 * Registration with the credentials of the school's academic integration: the account is created from the academic account.
 */
class RegistrationIntegrationPageHandler extends AbstractRegistrationPageHandler {

    /**
     * Both values are fixed at construction and passed to every authentication attempt. The
     * integration data also provides the button label and the id sent with the profile.
     */
    @NonNull
    private final AcademicAccountInfo academicAccountInfo;
    @NonNull
    private final IntegrationData integrationData;

    RegistrationIntegrationPageHandler(@NonNull OLLController _controller, @NonNull MainView _mainView, @NonNull AbstractPage _parentPage, @NonNull School _school, boolean _showSignInOption,
                                       @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData) {
        super(_controller, _mainView, _parentPage, _school, _showSignInOption);
        this.academicAccountInfo = _academicAccountInfo;
        this.integrationData = _integrationData;
    }

    @Override
    public boolean hasValidateButton() {
        // There is no header button; the layout's own connect button starts the flow instead.
        return false;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_create_new_profile_integration;
    }

    @Override
    protected void initComponentsImpl(View view) {
        TextView connectButton = (TextView) view.findViewById(R.id.subpage_create_new_profile_integration_button);
        connectButton.setText(this.controller.getMainActivity().getString(R.string.connect_with_x, this.integrationData.integration_short_name));
        // The button routes through actionValidateButton, so a click and any other call to it run
        // the same flow.
        connectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SIGN_UP) {
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _actionCompletedListener) {
                actionValidateButton(_actionCompletedListener);
            }
        });

        this.initializeSignInFooter(this.mainView, view);
    }

    @Override
    public void actionValidateButton(final OLLAUIActionListenerCallback _actionCompletedListener) {
        // Authentication finishes later, through this callback. Nothing below waits for it.
        IntegrationAuth.performIntegrationAuth(this.controller, this.academicAccountInfo, this.integrationData, new Callback<IntegrationAuthData>() {
            @Override
            public void result(@Nullable IntegrationAuthData _authData) {
                // A null result means the user backed out.
                if (_authData != null) {
                    createProfile(_authData);
                }
            }
        });
        // This is completed as soon as authentication starts, before the user has answered. When
        // the user backs out, the wait view has never been shown.
        _actionCompletedListener.onUIActionCompleted();
    }

    /**
     * This is only reached with non-null credentials. The wait view stays up until the result
     * handler takes over.
     */
    private void createProfile(@NonNull IntegrationAuthData _authData) {
        this.parentPage.setWaitViewVisible(true);
        // This overload sends the integration id and the credentials from the integration instead
        // of names and an email.
        this.controller.getWebserviceAPISubController().postCreateProfile(this.school.id, this.integrationData.id, _authData.username, _authData.password, new PostRequestCallBack<User>() {
            @Override
            protected void requestResult(@Nullable final User _user, final int _httpErrorCode, final String _responseBody) {
                // The account comes from the integration, so there is no email of the user's own here;
                // a temporary password in the result signs the user in.
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAttemptCreateProfileResult(null, null, _user, _responseBody, _httpErrorCode);
                    }
                });
            }
        });
    }
}
