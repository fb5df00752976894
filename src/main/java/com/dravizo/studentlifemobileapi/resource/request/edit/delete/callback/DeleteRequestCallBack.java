/*
 * Turns the raw result of a DELETE into a yes/no answer. The protected requestResult compares the
 * status code with 204 and passes the outcome to the public requestResult(boolean), which
 * subclasses override.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a DELETE request: a DELETE returns no resource, only whether it succeeded (204)
 *
 * @param <R> the type of the deleted resource
 */
public class DeleteRequestCallBack<R> extends AbstractRequestCallBack<R> {

	public DeleteRequestCallBack() {
		super();
	}

	@Override
	protected void requestResult(R res, int httpErrorCode, String responseBodyString) {
		// The resource and body are ignored: for example, 204 gives true, while 200 or 404 gives
		// false.
		this.requestResult(httpErrorCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NO_CONTENT);
	}

	/**
	 * Called when the request is done.
	 * @param success true if the resource was deleted
	 */
	public void requestResult(boolean success) {
		// empty by default
	}
}
