/*
 * Sign-in sub page. initComponents pre-fills the last used email, wires up the sign-in,
 * forgot-password and sign-up actions, and listens to the session manager. Sign-in checks that
 * both fields are filled, shows the wait view and starts the login. The page closes itself from
 * refreshUIRun once the connection state reaches the connected value, while a connection error
 * only hides the wait view. Password recovery is a public static flow that needs only a
 * controller, an optional callback and an optional email.
 */
package com.dravizo.view.page.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

/**
 * Sub-page where the user signs in with an email and a password. The page closes itself once the session is connected.
 */
public class LoginSubPage extends AbstractSubPage {

    /**
     * Set in initComponents and read by the click handlers, which therefore only work after the
     * components are initialised.
     */
    private TextView emailEditText;
    private TextView passwordEditText;

    /**
     * Constructor
     *
     * @param _mainView
     */
    public LoginSubPage(@NonNull MainView _mainView) {
        super(_mainView);
    }

    /**
     * Asks the user for the email of the account whose password should be reset (pre-filled with the given email), then
     * requests the password reset and tells the user the result.
     *
     * @param _controller
     * @param _callback called once the reset was requested, can be null
     * @param _email the email to pre-fill, can be null
     */
    public static void actionRecoverPasswordForEmail(@NonNull final OLLController _controller, @Nullable final OLLAUIActionListenerCallback _callback, @Nullable final String _email) {
        // The dialog's text callback drives the whole flow. Empty input shows a prompt dialog and
        // stops; otherwise the reset request is sent and its outcome is shown in a second dialog.
        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity())
                .setTitle(R.string.forgot_password)
                .setMessage(R.string.enter_email_to_reset_password)
                .setInitialInputText(_email == null ? "" : _email)
                .setInputTextHint(R.string.email)
                .setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setYesOptionText(R.string.recover)
                .setNoOptionText(R.string.cancel)
                .setOutputTextCallback(new Callback<String>() {

                    @Override
                    public void result(String _enteredEmail) {
                        // A null result is treated like empty input. For example, input of only
                        // spaces trims to empty and ends at the prompt dialog.
                        final String email = _enteredEmail == null ? "" : _enteredEmail.trim();
                        if (Utils.isStringNullOrEmpty(email)) {
                            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity()).setMessage(R.string.enter_email_to_reset_password));
                            // This path skips both the request and the callback, so for empty
                            // input the UI action is never reported as completed.
                            return;
                        }

                        // The trimmed email is both sent with the request and reused in the
                        // success message.
                        _controller.getWebserviceAPISubController().putAppConfigurationRequestResetPassword(email, new PutRequestCallBack<PlainTextResource>() {

                            @Override
                            protected void requestResult(@Nullable final PlainTextResource _resource) {
                                // The put callback may run off the UI thread, so the dialog is posted to it.
                                _controller.getMainActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A null resource means the request failed. Any returned
                                        // resource counts as success, whatever its text.
                                        if (_resource == null) {
                                            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity()).setMessage(R.string.password_reset_failed));
                                        }
                                        else {
                                            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity()).setMessage(_controller.getMainActivity().getString(R.string.password_reset_email_sent, email)));
                                        }
                                    }
                                });
                            }
                        });

                        // The callback fires as soon as the request is sent, not when its result
                        // arrives.
                        if (_callback != null) {
                            _callback.onUIActionCompleted();
                        }
                    }
                }));
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.LOGIN_PAGE;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_login;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.sign_in;
    }

    @Override
    protected void initComponents(View view) {

        this.emailEditText = (TextView) view.findViewById(R.id.login_email_input);
        this.passwordEditText = (TextView) view.findViewById(R.id.login_passwd_input);

        // The last email used to sign in is offered again.
        String cachedEmail = this.controller.getCachedUserEmailAddress();
        // When the cached email is null or empty, the field keeps what the layout gives it.
        if (Utils.isStringNullOrEmpty(cachedEmail) == false) {
            this.emailEditText.setText(cachedEmail);
        }

        view.findViewById(R.id.subpage_login_log_in_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {

            @Override
            public void onClickImpl(View _view, final OLLAUIActionListenerCallback _actionCompletedListener) {
                // The email is trimmed but the password is not, so any leading or trailing spaces
                // in the password are sent as typed.
                String email = emailEditText.getText().toString().trim();
                String passwd = passwordEditText.getText().toString();

                /* Check for empty fields */
                if (Utils.isStringNullOrEmpty(email) || Utils.isStringNullOrEmpty(passwd)) {
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.login_and_password_cannot_be_empty));
                    // On this path no login starts and the action callback is not called.
                    return;
                }

                // The wait view stays until the connection state changes or an error comes back.
                setWaitViewVisible(true);
                // The soft keyboard is dismissed using the password field before the login starts.
                AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), passwordEditText);
                // The login outcome does not come back as a return value; it arrives through the
                // session listener added below.
                controller.getWebserviceAPISubController().actionLogin(email, passwd);
                // The UI action is reported as done as soon as the login starts, while the wait
                // view stays up.
                _actionCompletedListener.onUIActionCompleted();
            }
        });

        view.findViewById(R.id.subpage_login_forgot_password_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FORGOT_PASSWORD_BUTTON) {

            @Override
            public void onClickImpl(View _view, final OLLAUIActionListenerCallback _actionCompletedListener) {
                // The email field, trimmed, pre-fills the recovery dialog, and the recovery flow
                // completes the action callback itself.
                actionRecoverPasswordForEmail(controller, _actionCompletedListener, emailEditText.getText().toString().trim());
            }
        });

        view.findViewById(R.id.subpage_login_sign_up_footer).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SIGN_UP) {

            @Override
            public void onClickImpl(View _view, final OLLAUIActionListenerCallback _actionCompletedListener) {
                // Signing up needs a school; without one the school selection comes first.
                School school = controller.getModel().getSchoolInfo().getSchool();
                if (school == null) {
                    // The school selection is opened from this page, and the action is completed
                    // whichever branch runs.
                    OLLController.actionSelectSchoolButton(mainView, LoginSubPage.this);
                }
                else {
                    // Registration opens with its sign-in option hidden, since the user arrives
                    // there from this sign-in page.
                    openPage(new RegistrationSubPage(mainView, school, new RegistrationSubPage.RegistrationPageOptions().setShowSignInOption(false)));
                }
                _actionCompletedListener.onUIActionCompleted();
            }
        });

        // Every change of connection state runs refreshUI again, which closes the page once the
        // session is connected.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {

            @Override
            public void connectionStateChanged() {
                LoginSubPage.this.refreshUI();
            }

            @Override
            public void connectionErrorOccurred(int errorCode, Object errorObject) {
                // MainView shows the error dialog; the form is usable again.
                setWaitViewVisible(false);
            }
        });

        // The page starts with the wait view hidden. refreshUI then closes the page straight away
        // if the session is already connected.
        this.setWaitViewVisible(false);
        this.refreshUI();
    }

    /**
     * Runs on each refreshUI. For example, state 2 hides the wait view and closes the page, while
     * any other state leaves both as they are.
     */
    @Override
    protected void refreshUIRun() {
        // 2: connected
        if (this.controller.getSessionManager().getConnectionState() == 2) {
            this.setWaitViewVisible(false);
            this.closeSubPage();
        }
    }
}
