/*
 * Runs the email form of registration: initComponentsImpl binds the four input fields and the
 * sign-in footer and shows the accepted email domains as the email hint. actionValidateButton then
 * reads the fields. If any of them is empty it stops at a dialog. Otherwise it shows the parent
 * page's wait view, hides the keyboard and posts the new profile for the school. The server's
 * answer goes back to the UI thread and into handleAttemptCreateProfileResult, together with the
 * email and password that were sent.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

/**
 * Registration with a first name, a last name, an email and a password, sent with the header's validate button.
 */
class RegistrationEmailPageHandler extends AbstractRegistrationPageHandler {

    /**
     * These fields are assigned in initComponentsImpl and read by actionValidateButton, so the
     * view must be initialised before the validate button can do anything.
     */
    private TextView firstNameEditText;
    private TextView lastNameEditText;
    private TextView emailEditText;
    private TextView passwordEditText;

    RegistrationEmailPageHandler(@NonNull OLLController _controller, @NonNull MainView _mainView, @NonNull AbstractPage _parentPage, @NonNull School _school, boolean _showSignInOption) {
        super(_controller, _mainView, _parentPage, _school, _showSignInOption);
    }

    @Override
    public boolean hasValidateButton() {
        return true;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_create_new_profile;
    }

    @Override
    protected void initComponentsImpl(View view) {
        this.firstNameEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_first_name_input);
        this.lastNameEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_last_name_input);
        this.emailEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_email_input);
        this.passwordEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_password_input);

        // The accepted email domains are shown as the hint of the email field.
        String emailSuffixes = this.getAllowedEmailSuffixesString();
        // When the school gives no suffixes, the hint from the layout is left as it is.
        if (Utils.isStringNullOrEmpty(emailSuffixes) == false) {
            this.emailEditText.setHint(this.controller.getMainActivity().getString(R.string.email_with_allowed_suffixes_x, emailSuffixes));
        }

        this.initializeSignInFooter(this.mainView, view);
    }

    @Override
    public void actionValidateButton(final OLLAUIActionListenerCallback _actionCompletedListener) {
        // The names and the email are trimmed but the password is not, so leading or trailing
        // spaces count as part of it. A name made only of spaces becomes empty here and fails the
        // check below.
        String firstName = this.firstNameEditText.getText().toString().trim();
        String lastName = this.lastNameEditText.getText().toString().trim();
        final String email = this.emailEditText.getText().toString().trim();
        final String passwd = this.passwordEditText.getText().toString();

        // One empty field is enough to show the dialog. The method returns before the wait view
        // appears, so there is nothing to hide afterwards.
        if (Utils.isStringNullOrEmpty(firstName) || Utils.isStringNullOrEmpty(lastName) || Utils.isStringNullOrEmpty(email) || Utils.isStringNullOrEmpty(passwd)) {
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.all_fields_required));
            return;
        }

        this.parentPage.setWaitViewVisible(true);
        AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.passwordEditText);

        // The response may arrive off the main thread. The result is therefore posted to the UI
        // thread, along with the email and password captured above.
        this.controller.getWebserviceAPISubController().postCreateProfile(this.school.id, firstName, lastName, email, passwd, new PostRequestCallBack<User>() {
            @Override
            protected void requestResult(@Nullable final User _user, final int _httpErrorCode, final String _responseBody) {
                // The error body names the field that was refused (e.g. "email").
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAttemptCreateProfileResult(email, passwd, _user, _responseBody, _httpErrorCode);
                    }
                });
            }
        });

        // This is reported as soon as the request is sent, not when the response comes back. The
        // wait view shown above covers the time in between.
        _actionCompletedListener.onUIActionCompleted();
    }
}
