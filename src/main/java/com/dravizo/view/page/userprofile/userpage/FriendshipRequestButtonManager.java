/*
 * Answers a pending friend request from another user in two web-service steps: it fetches the
 * incoming requests from that user, then sends an accept or decline for the first one found. The
 * package-level overload reports a Boolean: false when no request was found, otherwise whether the
 * answer returned HTTP 200. The public overload wraps it and only signals completion through a
 * Runnable. Both callbacks may be null.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;

public class FriendshipRequestButtonManager {

	/**
	 * Answers the first incoming friend request from the given user and reports whether it succeeded.
	 */
	static void putFriendRequestAnswer(final OLLController _controller, final int _otherUserId, final boolean _accept, @Nullable final CallbackNN<Boolean> _requestResult) {
        // Nothing is sent until this lookup returns, because the answer needs the request's id.
        _controller.getWebserviceAPISubController().getFriendRequestIncoming(_otherUserId, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
            @Override
            protected void requestResult(ResourcesListResource<FriendRequest> _result) {
                // A null result or an empty list reports false, and no answer is sent.
                if (_result == null || _result.resourcesList.isEmpty()) {
                    if (_requestResult != null) {
                        _requestResult.result(false);
                    }
                } else {
                    // Only the first request in the list is answered; any others are left
                    // untouched.
                    int newsFeedElementId = _result.resourcesList.get(0).id;
                    _controller.getWebserviceAPISubController().putFriendRequest(newsFeedElementId, _accept, new PutRequestCallBack<PlainTextResource>() {
                        @Override
                        public void requestResult(PlainTextResource _putResult, int _responseCode, String _errorMessage) {
                            if (_requestResult != null) {
                                // Success means exactly response code 200, so 204 or 500, for
                                // example, both report false.
                                _requestResult.result(_responseCode == 200);
                            }
                        }
                    });
                }
            }
        });
    }

	/**
	 * Answers the first incoming friend request from the given user and runs the runnable once done.
	 */
	public static void putFriendRequestAnswer(OLLController _controller, int _otherUserId, boolean _accept, @Nullable final Runnable _requestFinishedRunnable) {
		// The Boolean outcome is dropped: the runnable runs after success and failure alike.
		FriendshipRequestButtonManager.putFriendRequestAnswer(_controller, _otherUserId, _accept, new CallbackNN<Boolean>() {
			@Override
			public void result(@NonNull Boolean _param) {
				if (_requestFinishedRunnable != null) {
					_requestFinishedRunnable.run();
				}
			}
		});

	}


}
