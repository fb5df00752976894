/*
 * Lets the user change their password, or set one when the settings hold a temporary password
 * hash. The constructor snapshots that hash. When it is empty, the page works in change mode: the
 * current-password field is shown and sent with the new password. Otherwise it works in set mode:
 * the field is hidden and the stored hash is sent instead. The validate button runs local checks,
 * then a PUT; success clears the stored hash and closes the page. viewRemoved calls
 * promptForTempPasswordChangeIfNeeded, so the page opens again while a temporary hash is still
 * stored and the connection state is 2.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.RoundedRectPressableDrawable;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AcademicAccountManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Add / Change Password Page
 * 
 */
public class ChangePasswordSubPage extends AbstractSubPage {
    
    /**
     * The minimum length is checked only on the new password, and only locally, before any
     * request.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;
    
    /**
     * Captured once at construction and fixes the page's mode, title, button text and request type
     * for its lifetime.
     */
    private final String tempPasswordMD5;
    
    private TextView currentTextView;
    
    private TextView newTextView;
    
    private TextView confirmTextView;
    
    
    /**
     * If appropriate, prompts the user to add / change their password
     * 
     * @param _mainView the main view
     */
    public static void promptForTempPasswordChangeIfNeeded (MainView _mainView) {
        // Opens a new page each time the condition holds, which is how viewRemoved reopens the
        // page.
        if (shouldPromptForTempPasswordChange(_mainView)) {
            _mainView.openPage(new ChangePasswordSubPage(_mainView));
        }
    }
    
    /**
     * Returns true if the user is in the state of requiring to change their password, false otherwise.
     * 
     * @param _mainView the main view
     * @return true if the user's temp password is set and the session connection state is 2.
     */
    private static boolean shouldPromptForTempPasswordChange (MainView _mainView) {
        OLLController controller = _mainView.getController();
        
        boolean hasTempPassword = !Utils.isStringNullOrEmpty(controller.getSettingsManager().getTempPasswordMD5());
        // Both conditions must hold: a non-empty stored hash and a connection state equal to 2.
        return hasTempPassword && controller.getSessionManager().getConnectionState() == 2;
    }
    
    
    /**
     * @param _mainView the main view
     */
    public ChangePasswordSubPage(MainView _mainView) {
        super(_mainView);
        this.tempPasswordMD5 = this.controller.getSettingsManager().getTempPasswordMD5();
    }
    
    
    @Override
    protected void actionValidateButton (OLLAUIActionListenerCallback _callback) {
        // The checks run in order: mismatch, then equal to current, then too short. Example: new,
        // confirm and current all empty gives "passwords identical" rather than "too short"; new
        // and confirm "abc" with a different current fails only the length check (3 < 6).
        if (this.newTextView.getText().toString().equals(this.confirmTextView.getText().toString()) == false) {
            AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.passwords_do_not_match));
        }
        else if (this.newTextView.getText().toString().equals(this.currentTextView.getText().toString())) {
            AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.passwords_identical));
        }
        else if (this.newTextView.getText().toString().length() < PASSWORD_MIN_LENGTH) {
            AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.password_too_short));
        }
        else {
            AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
            this.setWaitViewVisible(true);
            
            PutRequestCallBack<User> callBack = new PutRequestCallBack<User>() {
                @Override
                public void requestResult (final User _user, final int _httpErrorCode, String _errorMessage) {
                    ChangePasswordSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            if (_user == null) {
                                // With no user, code -1 shows nothing and any other code shows the
                                // incorrect password message; either way the page stays open.
                                if (_httpErrorCode != -1) {
                                    AndroidUtils.showOLLDialog(new OLLDialogParams(ChangePasswordSubPage.this.controller.getMainActivity()).setMessage(R.string.incorrect_password));
                                }
                            }
                            else {
                                AndroidUtils.showOLLDialog(new OLLDialogParams(ChangePasswordSubPage.this.controller.getMainActivity()).setMessage(R.string.password_successfully_changed));
                                // Clearing the stored hash before closing means the check run from
                                // viewRemoved finds no temporary password, so the page does not
                                // reopen.
                                ChangePasswordSubPage.this.controller.getSettingsManager().setTempPasswordMD5("");
                                ChangePasswordSubPage.this.closeSubPage();
                            }
                            // Completion is reported for both success and failure.
                            _callback.onUIActionCompleted();
                        }
                    });
                    // Runs right after the Runnable is posted, so the wait view is hidden whatever
                    // the outcome.
                    ChangePasswordSubPage.this.setWaitViewVisible(false);
                }
            };
            
            // In change mode the typed current password authenticates the request; in set mode the
            // stored hash does.
            if (Utils.isStringNullOrEmpty(this.tempPasswordMD5)) {
                this.controller.getWebserviceAPISubController().putCurrentPassword(this.newTextView.getText().toString(), this.currentTextView.getText().toString(), callBack);
            }
            else {
                this.controller.getWebserviceAPISubController().putCurrentPasswordFromExistingPasswordMD5(this.newTextView.getText().toString(), this.tempPasswordMD5, callBack);
            }
        }
    }
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext () {
        return OLLAAppContext.CHANGE_PASSWORD;
    }
    
    @Override
    public int getLayoutID () {
        return R.layout.subpage_user_profile_edit_password;
    }
    
    @Override
    protected int getTitleStringResId () {
        // An empty hash means change mode and its title; otherwise the set-password title.
        return Utils.isStringNullOrEmpty(this.tempPasswordMD5) ? R.string.change_password : R.string.set_password;
    }
    
    @Override
    public void initComponents (View _view) {
        // set the banner to the branding color
        View banner = _view.findViewById(R.id.subpage_user_profile_edit_password_banner_container);
        banner.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
        
        
        View currentContainerView = _view.findViewById(R.id.subpage_user_profile_edit_password_current_container);
        TextView headerPromptTextView = (TextView) _view.findViewById(R.id.subpage_user_profile_edit_password_header_prompt_message_textview);
        this.currentTextView = (TextView) _view.findViewById(R.id.subpage_user_profile_edit_password_current_textview);
        this.newTextView = (TextView) _view.findViewById(R.id.subpage_user_profile_edit_password_new_textview);
        this.confirmTextView = (TextView) _view.findViewById(R.id.subpage_user_profile_edit_password_confirm_textview);
        
        // the header prompt message is only shown when prompting for a temp password change
        if (shouldPromptForTempPasswordChange(this.mainView)) {
            AcademicAccountManager academicAccountManager = this.controller.getAcademicAccountManager();
            
            // Without an academic account manager, there is no source for the prompt text, so the
            // header is hidden.
            if (academicAccountManager == null) {
                headerPromptTextView.setVisibility(View.GONE);
            }
            else {
                // show the header message only if the registration integration info provides an app_add_password_text
                IntegrationData integrationInfoWithRegistrationOption = academicAccountManager.getIntegrationInfoWithRegistrationOption();
                // The header shows only when the registration integration supplies non-empty
                // app_add_password_text.
                if (integrationInfoWithRegistrationOption != null && !Utils.isStringNullOrEmpty(integrationInfoWithRegistrationOption.app_add_password_text)) {
                    // update the header message
                    headerPromptTextView.setText(integrationInfoWithRegistrationOption.app_add_password_text);
                }
                else {
                    // Otherwise we hide the header prompt message
                    headerPromptTextView.setVisibility(View.GONE);
                }
            }
        }
        else {
            headerPromptTextView.setVisibility(View.GONE);
        }
        
        TextView validateButton = (TextView) _view.findViewById(R.id.header_validate_button);
        // The same branding colour is passed twice, for the button's two drawable states.
        AndroidUtils.setBackgroundDrawable(validateButton,
                new RoundedRectPressableDrawable(this.controller.getMainActivity(), AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity())));
        
        if (Utils.isStringNullOrEmpty(this.tempPasswordMD5)) {
            // No temp password - we're changing the password
            currentContainerView.setVisibility(View.VISIBLE);
            validateButton.setText(R.string.change_password);
        }
        else {
            // temp password - we are creating a password for the first time
            currentContainerView.setVisibility(View.GONE);
            // In set mode this field is disabled and never sent, but its text still takes part in
            // the equal-to-current check.
            this.currentTextView.setHint(R.string.not_set);
            this.currentTextView.setEnabled(false);
            validateButton.setText(R.string.save_password);
        }
        
        // No request is pending when the page is first shown.
        this.setWaitViewVisible(false);
    }
    
    @Override
    public void viewAdded () {
        super.viewAdded();
        // Focus goes to the first field the user must fill: current in change mode, new in set
        // mode.
        if (Utils.isStringNullOrEmpty(this.tempPasswordMD5)) {
            AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.currentTextView);
        }
        else {
            AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.newTextView);
        }
    }
    
    @Override
    public void viewRemoved () {
        super.viewRemoved();
        // Reopens the page if the user leaves while the conditions in
        // shouldPromptForTempPasswordChange still hold, such as leaving without a successful save.
        promptForTempPasswordChangeIfNeeded(this.mainView);
    }
    
}
