/*
 * Wraps a GET callback by storing it as the async callback of a new, otherwise empty callback of
 * the same result type.
 */
package com.dravizo.studentlifemobileapi.resource.request.get.callback;

/**
 * Wraps a callback of a GET request so that the thread waiting in {@link #runAndWaitAsyncResult()}
 * calls it with the result, once the request is completed.
 *
 * @param <R> the type of the result
 */
public class GetRequestCallBackAsyncWrapper<R> extends GetRequestCallBack<R> {

	/**
	 * @param _callback the callback to call with the result
	 */
	public GetRequestCallBackAsyncWrapper(GetRequestCallBack<R> _callback) {
		super();
		// The wrapped callback is kept through the inherited setter, not in a field of this class.
		this.setAsyncCallback(_callback);
	}
}
