package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.utils.Utils;

/**
 * This class represents all the different steps we have to perform when processing a SLMAPI HTTP request
 * At every step, if we receive a failing response or an error, the process might decide to send another request
 * 
 * 1) Retrieve Cached Session Information
 * 		If the request needs authentication and no session is available, connect using the cached login values. If the login fails, call the callback with 401 and exit
 * 2) Run the request (perform the request and potentially parse the response to the expected resource)
 * 		If the request succeeds (result.rawHttpResponse.responseCode = expected code), call the callback and exit
 * 		If the request fails, go to 3
 * 3) Failed request process
 * 		-2: don't retry, call the callback
 * 		-1: network error. Wait 500 ms and retry the same request. If several retry failed, call the callback with a network error
 * 		401: invalid access token. Re-connect using the cached login values. If this works, retry the whole process (see 1). Otherwise, call the callback
 * 		403: call the callback, and report a "user_verify" response body as a user verify error
 * 		503: wait 1 sec and retry the same request
 * 		Anything else: don't retry, call the callback with the response
 * 
 * 
 */
abstract class SLMAPIRequestProcess<T extends AbstractResource, R extends AbstractResource> {
	
	
	/**
	 * Supplies the session, the executor for retries and the app-level callback.
	 */
	private final SLMAPIBridge slmapib;
	
	SLMAPIRequestProcess(SLMAPIBridge _slmapib){
		this.slmapib = _slmapib;
	}
	
	
	/**
	 * takes care of step 3
	 */
	private void performFailedRequestResult(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractHTTPRequestParamSet<T> _resourceGetRequestParams,
			final @NonNull AbstractRequestCallBack<R> _callback, final int _remainingAttemptsCount, final SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> response){
		
	    // Every branch either calls the callback once or queues one retry, so the callback is
	    // called exactly once per process.
	    switch (response.rawHttpResponse.responseCode){
        	case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_PARSING:{//call the callback with error
        		_callback.requestCompleted((R)response.resource, response.rawHttpResponse.responseCode, response.rawHttpResponse.responseBody);
            }
            break;
	    	case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK:{
                // With N attempts left a network failure allows N more tries, each after a 500 ms
                // sleep on this thread.
                if(_remainingAttemptsCount > 0){
                    //network error. Wait 500 ms and retry the same request
                    Utils.sleep(500);
                    // The retry is queued on the executor instead of recursing, so the stack does
                    // not grow across attempts.
                    slmapib.networkActionsExecutor.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, _callback, _remainingAttemptsCount - 1);
                        }
                    });
                }
                else{
                    //return network error
                    _callback.requestCompleted((R)response.resource, response.rawHttpResponse.responseCode, response.rawHttpResponse.responseBody);
                    // The app callback is told only after the request callback, when all retries
                    // are spent.
                    slmapib.callback.networkErrorOccurred();
                }
            }
            break;
	    	case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_UNAUTHORIZED:{
                // 401: re-connect using the cached login values. If this works, retry the whole process. Otherwise, call the callback
            	slmapib.connectFromCachedCredentialsBlocking();
            	// Uses the session state after the blocking login rather than its return value.
            	if (slmapib.isSessionValid()){
					slmapib.networkActionsExecutor.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Restarts with the full attempt count, since the retry count is not
                            // passed here.
                            runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, _callback);
                        }
                    });
                }
                else{
                    _callback.requestCompleted((R)response.resource, response.rawHttpResponse.responseCode, response.rawHttpResponse.responseBody);	
                }
            }
            break;
	    	case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_FORBIDDEN:{// 403
            	//return and process the error message
            	_callback.requestCompleted((R)response.resource, response.rawHttpResponse.responseCode, response.rawHttpResponse.responseBody);
            	// The request callback runs first; the app callback is notified only for the exact
            	// body "user_verify".
            	if ("user_verify".equals(response.rawHttpResponse.responseBody)){
                	slmapib.callback.userVerifyErrorOccurred();
                }
            }
            break;
	    	case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_SERVICE_UNAVAILABLE:{// 503
            	//wait 1 sec and retry the same request
                Utils.sleep(1000);
                // 503 retries have no limit, so a service that stays unavailable is retried every
                // second.
                slmapib.networkActionsExecutor.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Restarts with the full attempt count as well.
                        runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, _callback);
                    }
                });
            }
            break;
	    	default:{// anything else: return the error 
            	_callback.requestCompleted((R)response.resource, response.rawHttpResponse.responseCode, response.rawHttpResponse.responseBody);
            }
	    }
	}
	
	
	/**
	 * main method called to run a request process
	 * takes care of steps 1, 2, 3
	 */
	private void runRequestProcess(final Class<T> targetClass, final Class<R> returnClass, final AbstractHTTPRequestParamSet<T> requestParams,
			final @NonNull AbstractRequestCallBack<R> callback, final int remainingAttemptsCount) {
		
		// Null means the request is sent without an access token.
		Session currentSession = null;
		
		currentSession = slmapib.currentSession;
		// Logs in only when the request needs authentication and no session exists yet.
		if (requestParams.isAuthenticationNeeded() && currentSession == null){
			currentSession = slmapib.connectFromCachedCredentialsBlocking();
			if (currentSession == null){
				// A failed login is reported as 401 with no body, not retried.
				callback.requestCompleted(null, SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_UNAUTHORIZED, null);
				return;
			}
		}
		//run the actual request
		final SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> response = performRequest(currentSession != null? currentSession.id:null, returnClass);
		
		//check if the request succeeded or failed
		if (requestParams.getExpectedHttpResponseCodeForSuccess() == response.rawHttpResponse.responseCode){
			//request success, return the `response` without modifying
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, response.toLogString(requestParams, remainingAttemptsCount));
			// An exception thrown by the callback is caught and printed so it cannot trigger the
			// failure path.
			try{
				callback.requestCompleted((R)response.resource, response.rawHttpResponse.responseCode, response.rawHttpResponse.responseBody);
			}
			catch(Throwable e){
				e.printStackTrace();				
			}
		}
		else{
			//request failure
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, response.toLogString(requestParams, remainingAttemptsCount), true);
			// Any code other than the expected success code, even another 2xx, goes to the failure
			// handling.
			performFailedRequestResult(targetClass, returnClass, requestParams, callback, remainingAttemptsCount, response);
		}
	
	
	}
	
	
	/**
	 * Subclasses perform the actual call; the token is null when there is no session.
	 */
	@NonNull protected abstract SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String accessToken, Class<R> returnClass);
	
	
	/**
	 * public interface
	 */
	public final void runRequestProcess(final Class<T> targetClass, final Class<R> returnClass, final AbstractHTTPRequestParamSet<T> requestParams,
			final @NonNull AbstractRequestCallBack<R> callback){
		
		// Starts with SLMAPIBridge.ON_REQUEST_FAIL_ATTEMPTS_NUMBER network retries.
		runRequestProcess(targetClass, returnClass, requestParams, callback, SLMAPIBridge.ON_REQUEST_FAIL_ATTEMPTS_NUMBER);	
	}
		
}
