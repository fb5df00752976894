package com.dravizo.studentlifemobileapi.resource.request.callback;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

public class AbstractRequestCallBack<R> {
	
	private boolean requestCompleted = false;
	
	@Nullable
	private AbstractRequestCallBack<R> asyncCallback = null;
	@Nullable
	private R storedResource = null;
	@Nullable
	private Integer storedHttpErrorCode = null;
	@Nullable
	private String storedResponseBody;
	
	public AbstractRequestCallBack() {}
	
	/**
	 * Reinits the request completed flag to false
	 */
	protected final void reinitRequestCompletedFlag() {
		this.requestCompleted = false;
	}
	
	/**
	 * Stores the result only when an async callback is set, so runAndWaitAsyncResult has something
	 * to forward. The completed flag is set and waiters are woken in the finally block, so a
	 * throwing requestResult cannot leave waiters blocked forever.
	 */
	public final void requestCompleted(@Nullable R res, int httpErrorCode, String responseBodyString) {
		try {
			if (this.asyncCallback != null) {
				this.storedResource = res;
				this.storedHttpErrorCode = httpErrorCode;
				this.storedResponseBody = responseBodyString;
			}
			
			this.requestResult(res, httpErrorCode, responseBodyString);
		} finally {
			// The flag is written and notifyAll is called under the same monitor that
			// waitForRequestCompletion holds, so a waiter cannot miss the wakeup between its check
			// and its wait.
			synchronized (this) {
				this.requestCompleted = true;
				this.notifyAll();
			}
		}
	}
	
	/**
	 * Default forwards to the single-argument form, dropping the HTTP code and body. Override this
	 * one when those are needed.
	 */
	protected void requestResult(@Nullable R res, int httpErrorCode, String responseBodyString) {
		this.requestResult(res);
	}
	
	/**
	 * Called when the request is done.
	 * 
	 * @param res the result of the request. Might be null if the result is not a valid Resource instance
	 */
	protected void requestResult(@Nullable R res) {
		// empty by default
	}
	
	// Waits for the request, then forwards the stored result to the async callback
	public final void runAndWaitAsyncResult() {
		this.waitForRequestCompletion();
		if (this.asyncCallback != null) {
			if (this.storedHttpErrorCode != null) {
				this.asyncCallback.requestCompleted(this.storedResource, this.storedHttpErrorCode, this.storedResponseBody);
			}
		}
	}
	
	/**
	 * To be called before being used in a async call. Set the callback to be called with the result
	 */
	protected void setAsyncCallback(@Nullable AbstractRequestCallBack<R> asyncCallback) {
		this.asyncCallback = asyncCallback;
	}
	
	/**
	 * Causes the current thread to wait for the request to complete
	 */
	public final void waitForRequestCompletion() {
		// This unsynchronized read is only a shortcut. The loop below rechecks under the lock to
		// guard against spurious wakeups.
		if (this.requestCompleted == false) {
			synchronized (this) {
				// Make sure the request has not already been completed
				while (this.requestCompleted == false) {
					Utils.waitOnObject(this);
				}
			}
		}
	}
}
