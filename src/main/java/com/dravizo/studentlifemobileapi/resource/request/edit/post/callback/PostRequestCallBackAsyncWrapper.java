/*
 * Wrapper callback that holds another POST callback, stored through the inherited
 * setAsyncCallback, so that callback can be given the result later.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post.callback;

/**
 * Wraps a callback of a POST request so that the thread waiting in {@link #runAndWaitAsyncResult()}
 * calls it with the result, once the request is completed.
 *
 * @param <R> the type of the result
 */
public class PostRequestCallBackAsyncWrapper<R> extends PostRequestCallBack<R> {

	/**
	 * @param _callback the callback to call with the result
	 */
	public PostRequestCallBackAsyncWrapper(PostRequestCallBack<R> _callback) {
		super();
		// The wrapped callback is registered in the constructor right after super(), so it is in
		// place as soon as the wrapper exists.
		this.setAsyncCallback(_callback);
	}
}
