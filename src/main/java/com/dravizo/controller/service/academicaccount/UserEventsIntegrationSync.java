package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.dravizo.utils.Utils;

/**
 * Class to perform an integration sync of the events user feed type
 */
class UserEventsIntegrationSync extends AbstractIntegrationSync {

    UserEventsIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo){
        super(_academicAccountInfo);
    }

    /**
     * Starts an academic account events sync (the partial events update request)
     *
     * This function is called when no update sync has been started yet
     * This function is a wrapper around Student Life API postUserEventIntegrationSync
     *
     * @param _initialAccountStatus the account status before the sync started
     */
    private void startUpdateEventsSync(@NonNull final IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus){
        // Unlike the course sync, the cipher choice here depends on whether a cipher password is
        // stored rather than on the account flag.
        boolean cipherPassword = !Utils.isStringNullOrEmpty(this.academicAccountInfo.getCipherPassword());

        PostRequestCallBackAsyncWrapper<PlainTextResource> requestCallBack = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<PlainTextResource>(){

            @Override
            protected void requestResult(PlainTextResource _resource, int _status, String _errMessage) {
                if(_status == 403){
                    //linked account error 403 forbidden on in sync
                    if("account_data".equals(_errMessage)){//403 -> account_data (SYNC Unauthorized)
                        academicAccountInfo.setAcademicAccount(null);
                        academicAccountInfo.setCipherPassword("");
                        academicAccountInfo.setAccountStatus(5);//next account status
                    }
                    else{
                        academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                        academicAccountInfo.setSyncStatus(1);
                    }
                }
                else if(_status == 404){
                    academicAccountInfo.setAcademicAccount(null);
                    academicAccountInfo.setCipherPassword("");
                    academicAccountInfo.setAccountStatus(2);//next account status
                }
                else if(_status == 200){
                    // Saves the server last-sync time at start so a later performSync can tell
                    // whether the server has produced newer data.
                    academicAccountInfo.setLastStartedSyncClientTime(System.currentTimeMillis());
                    academicAccountInfo.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);
                    academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                    academicAccountInfo.setSyncStatus(2);
                }
                else{
                    academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                    academicAccountInfo.setSyncStatus(1);
                }

                academicAccountInfo.setAccountChangeOccurring(false);//account change done
                academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
            }
        });

        IntegrationData integrationData = this.academicAccountInfo.getIntegrationData();
        if(integrationData == null){
            // With no integration data the callback is run directly with status -1, which lands in
            // the generic failure branch and sets sync status 1.
            requestCallBack.requestCompleted(null, -1, null);
        }
        else{
            this.academicAccountInfo.service.getWsAPIBridge().postUserEventIntegrationSync(this.academicAccountInfo.getAcademicAccountId(), cipherPassword ? this.academicAccountInfo.getCipherPassword() : _authData.password, integrationData.auth_method, cipherPassword, requestCallBack);
            requestCallBack.runAndWaitAsyncResult();
        }
    }

    @Override
    public void performSync(@Nullable IntegrationAuthData _authData, long _academicAccountLastSyncTimeMillis, int _initialAccountStatus) {
        // Sync status 2 means an update sync was already started, so no server request is made
        // here; the decision rests only on the saved server time.
        if(this.academicAccountInfo.getSyncStatus() == 2) {//update sync already started: launch a full sync if needed
            // Equal times mean nothing new arrived since the update started, giving sync status 4;
            // any difference saves the new time and launches a full sync.
            boolean newEventsSyncNeeded = _academicAccountLastSyncTimeMillis != this.academicAccountInfo.getLastStartedSyncServerTime();
            if(newEventsSyncNeeded){
                this.academicAccountInfo.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);

                this.academicAccountInfo.setSyncStatus(3);
                this.academicAccountInfo.service.getScheduleManager().startFullSync();
            }
            else{
                this.academicAccountInfo.setSyncStatus(4);
            }

            this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
            this.academicAccountInfo.setAccountChangeOccurring(false);//account change done
            this.academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
        }
        else{//need to sync
            // Without auth data no request can be posted, so the account status is restored and
            // the change is marked done straight away.
            if(_authData == null){//revert the sync because we have no authData!

                this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
                this.academicAccountInfo.setAccountChangeOccurring(false);//account change done
                this.academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
            }
            else{
                // The flag reset and notification happen in the request callback in this branch.
                this.startUpdateEventsSync(_authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
            }
        }
    }
}
