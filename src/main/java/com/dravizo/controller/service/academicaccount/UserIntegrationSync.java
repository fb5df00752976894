/*
 * Checks a linked academic account's credentials with a PUT request and applies the result to the
 * shared account info. performSync does nothing unless both the academic account and the auth data
 * are present. Otherwise it builds a callback, sends putUserAcademicAccountSync and waits for the
 * callback. A null user restores the initial account status with sync status 1. A returned user
 * becomes the session's current user with account status 4 and sync status 3. Both outcomes clear
 * the change flag and notify the model.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBackAsyncWrapper;

/**
 * Class to perform an integration sync of the user type (validate credentials)
 */
class UserIntegrationSync extends AbstractIntegrationSync {

    UserIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo){
        super(_academicAccountInfo);
    }

    @Override
    public void performSync(@Nullable IntegrationAuthData _authData,
                            long _academicAccountLastSyncTimeMillis,
                            final int _initialAccountStatus){
        AcademicAccount academicAccount = this.academicAccountInfo.getAcademicAccount();
        // The account id builds the request, and _authData supplies the password when it is not
        // ciphered; if either is null the method returns without changing account state or
        // notifying the model.
        if(academicAccount != null && _authData != null){
            PutRequestCallBackAsyncWrapper<User> requestCallBack = new PutRequestCallBackAsyncWrapper<>(new PutRequestCallBack<User>() {

                @Override
                protected void requestResult(@Nullable User _user) {
                    // A null user is the only failure signal this callback gets, because no status
                    // or message is passed in.
                    if(_user == null){
                        //request failed
                        academicAccountInfo.setAccountStatus(_initialAccountStatus);
                        academicAccountInfo.setSyncStatus(1);

                        academicAccountInfo.setAccountChangeOccurring(false);//account change done
                        academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
                    }
                    else{
                        academicAccountInfo.service.getSessionManager().setCurrentUser(_user);
                        academicAccountInfo.setAccountStatus(4);
                        academicAccountInfo.setSyncStatus(3);

                        academicAccountInfo.setAccountChangeOccurring(false);//account change done
                        academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
                    }
                }
            });

            IntegrationData integrationData = this.academicAccountInfo.getIntegrationData();
            if(integrationData == null){
                // Completes the callback at once with status -1, so no request is sent and there
                // is nothing to wait for.
                requestCallBack.requestCompleted(null, -1, null);
            }
            else{
                // The stored cipher password is sent when the account flag says it is ciphered,
                // otherwise the plain password from _authData, as the course and events syncs do.
                boolean cipherPassword = this.academicAccountInfo.isCipherPassword();
                this.academicAccountInfo.service.getWsAPIBridge().putUserAcademicAccountSync(academicAccount.id, cipherPassword ? this.academicAccountInfo.getCipherPassword() : _authData.password, integrationData.auth_method, cipherPassword, requestCallBack);
                // Blocks until requestResult has run, so the account fields are already updated
                // when performSync returns.
                requestCallBack.runAndWaitAsyncResult();
            }
        }
    }
}
