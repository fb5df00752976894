/*
 * Base callback for POST requests that adds an upload-progress hook to AbstractRequestCallBack. A
 * static helper fans one progress value out to several callbacks.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post.callback;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a POST request, also told of the upload progress of a file
 *
 * @param <R> the type of the result
 */
public class PostRequestCallBack<R> extends AbstractRequestCallBack<R> {

	public PostRequestCallBack() {
		super();
	}

	/**
	 * Called while a file is uploaded
	 * @param progress the upload progress in percent
	 */
	public void requestProgress(int progress) {
		// empty by default
	}

	/**
	 * Calls {@link #requestProgress(int)} on every non null callback
	 */
	public static void callRequestProgressOnCallbacks(int progress, PostRequestCallBack<?>... callbacks) {
		// A null varargs array is skipped entirely and null entries one by one:
		// callRequestProgressOnCallbacks(40, a, null, b) calls a.requestProgress(40), then
		// b.requestProgress(40), in argument order.
		if (callbacks != null) {
			for (PostRequestCallBack<?> callback : callbacks) {
				if (callback != null) {
					callback.requestProgress(progress);
				}
			}
		}
	}
}
