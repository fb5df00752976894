package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;

/**
 * Class to perform an integration sync of the course type
 */
class CourseIntegrationSync extends AbstractIntegrationSync {

    CourseIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo){
        super(_academicAccountInfo);
    }

    /**
     * Starts an academic account course sync (the partial course update request)
     *
     * This function is called when no update sync has been started yet
     * This function is a wrapper around Student Life API postSchoolCourseSync
     *
     * @param _initialAccountStatus the account status before the sync started
     */
    private void startUpdateCoursesSync(@NonNull final IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus){
        boolean cipherPassword = this.academicAccountInfo.isCipherPassword();

        PostRequestCallBackAsyncWrapper<PlainTextResource> requestCallBack = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<PlainTextResource>(){

            @Override
            protected void requestResult(PlainTextResource _resource, int _status, String _errMessage) {
                // Only a 403 with message "account_data" unlinks the account; any other 403 is
                // treated like a generic failure and leaves the link intact.
                if(_status == 403){
                    //linked account error 403 forbidden on in sync
                    if("account_data".equals(_errMessage)){//403 -> account_data (SYNC Unauthorized)
                        // Unlinking clears both the account and the stored cipher password so a
                        // later sync cannot reuse stale credentials.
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
                    // Records when the update sync was started, both on the client clock and as
                    // the server's last sync time; performSync later compares against the server
                    // time to decide whether a full sync is due.
                    academicAccountInfo.setLastStartedSyncClientTime(System.currentTimeMillis());
                    academicAccountInfo.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);
                    academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                    academicAccountInfo.setSyncStatus(2);
                }
                else{
                    academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                    academicAccountInfo.setSyncStatus(1);
                }

                // Every branch ends here, so the change flag is always cleared and listeners are
                // always notified once per request.
                academicAccountInfo.setAccountChangeOccurring(false);//account change done
                academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
            }
        });

        IntegrationData integrationData = this.academicAccountInfo.getIntegrationData();
        if(integrationData == null){
            // With no integration data there is no auth method to send, so the callback runs at
            // once with status -1 and takes the generic failure branch: initial account status
            // restored, sync status 1.
            requestCallBack.requestCompleted(null, -1, null);
        }
        else{
            // The stored cipher password is sent when the account flag says it is ciphered,
            // otherwise the plain password from _authData; the same flag tells the server which
            // one it gets.
            this.academicAccountInfo.service.getWsAPIBridge().postSchoolCourseSync(this.academicAccountInfo.getAcademicAccountId(), cipherPassword ? this.academicAccountInfo.getCipherPassword() : _authData.password, integrationData.auth_method, cipherPassword, requestCallBack);
            // Blocks until the callback has run, so the account state is settled before this
            // method returns to performSync.
            requestCallBack.runAndWaitAsyncResult();
        }
    }

    @Override
    public void performSync(@Nullable IntegrationAuthData _authData,
                            final long _academicAccountLastSyncTimeMillis,
                            final int _initialAccountStatus){
        GetRequestCallBackAsyncWrapper<SchoolCourseSync> requestCallBack = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<SchoolCourseSync>(){

            @Override
            protected void requestResult(SchoolCourseSync _schoolCourseSync, int _status, String _errMessage) {
                if(_status == 403){//linked account error 403 forbidden
                    academicAccountInfo.setAcademicAccount(null);
                    academicAccountInfo.setCipherPassword("");
                    academicAccountInfo.setAccountStatus(5);//next account status
                }
                else if(_status == 404){
                    academicAccountInfo.setAcademicAccount(null);
                    academicAccountInfo.setCipherPassword("");
                    academicAccountInfo.setAccountStatus(2);//next account status
                }
                else if(_status == 200){
                    // A nonzero course_sync_status means the server is still working, so nothing
                    // changes except restoring the account status.
                    if(_schoolCourseSync.course_sync_status == 0){//not syncing

                        //update sync already started: launch a full sync if needed
                        if (academicAccountInfo.getSyncStatus() == 2){
                            // A different server last-sync time than the one saved when the update
                            // started means the server finished new work since then; for example
                            // saved 1000 and reported 2000 triggers a full sync, while 1000 and
                            // 1000 sets sync status 4.
                            boolean newEventsSyncNeeded = _academicAccountLastSyncTimeMillis != academicAccountInfo.getLastStartedSyncServerTime();

                            if (newEventsSyncNeeded) {
                                academicAccountInfo.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);

                                academicAccountInfo.setSyncStatus(3);
                                academicAccountInfo.service.getScheduleManager().startFullSync();
                            }
                            else {
                                academicAccountInfo.setSyncStatus(4);
                            }
                            academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                        }
                        else{//no update sync started yet: start it
                            if (_authData != null) {
                                startUpdateCoursesSync(_authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
                                // Returning here hands the final flag reset and notification to
                                // the update request callback, so they are not done twice.
                                return;//skip the code at the bottom of the function
                            }

                            //revert the sync because we have no authData!
                            academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                        }
                    }
                    else{//already syncing
                        academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                    }
                }
                else{
                    academicAccountInfo.setAccountStatus(_initialAccountStatus);//back to initial account status
                }

                academicAccountInfo.setAccountChangeOccurring(false);//account change done
                academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
            }
        });

        // The server's course sync state is checked first; the update request is only posted from
        // inside this callback.
        this.academicAccountInfo.service.getWsAPIBridge().getSchoolCourseSync(this.academicAccountInfo.getAcademicAccountId(), requestCallBack);
        requestCallBack.runAndWaitAsyncResult();
    }
}
