/*
 * Turns a PUT callback into one that hands its result on to another PUT callback. The constructor
 * stores the given callback through the inherited setter, so this class adds no state of its own.
 * The javadoc describes the result passing.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put.callback;

/**
 * Wraps a callback of a PUT request so that the thread waiting in {@link #runAndWaitAsyncResult()}
 * calls it with the result, once the request is completed.
 *
 * @param <R> the type of the result
 */
public class PutRequestCallBackAsyncWrapper<R> extends PutRequestCallBack<R> {

	/**
	 * @param _callback the callback to call with the result
	 */
	public PutRequestCallBackAsyncWrapper(PutRequestCallBack<R> _callback) {
		super();
		// The inner callback is registered after the base constructor has run, so it is in place
		// before this wrapper is used.
		this.setAsyncCallback(_callback);
	}
}
