/*
 * Hands the wrapped callback to setAsyncCallback at construction and overrides nothing else. Its
 * own requestResult(boolean) therefore does nothing, and delivery to the wrapped callback rests on
 * what setAsyncCallback registers.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback;

/**
 * Wraps a callback of a DELETE request so that the thread waiting in {@link #runAndWaitAsyncResult()}
 * calls it with the result, once the request is completed.
 *
 * @param <R> the type of the result
 */
public class DeleteRequestCallBackAsyncWrapper<R> extends DeleteRequestCallBack<R> {

	/**
	 * @param _callback the callback to call with the result
	 */
	public DeleteRequestCallBackAsyncWrapper(DeleteRequestCallBack<R> _callback) {
		super();
		this.setAsyncCallback(_callback);
	}
}
