/*
 * Fans one request result out to several callbacks. An instance keeps its varargs array and
 * forwards requestResult through the static helper, which callers can also use directly. The
 * second helper resets each callback's completed flag, which the callbacks need before being
 * reused for a new request.
 */
package com.dravizo.studentlifemobileapi.resource.request.callback;

/**
 * Hands the result of one request on to several callbacks (the null ones are skipped).
 *
 * @param <R> the type of the result
 */
public class RequestBatchCallBack<R> extends AbstractRequestCallBack<R> {

	private final AbstractRequestCallBack<R>[] callbacks;

	/**
	 * @param _callbacks the callbacks to call with the result
	 */
	@SafeVarargs
	public RequestBatchCallBack(AbstractRequestCallBack<R>... _callbacks) {
		super();
		// The varargs array is kept as given, so later changes to an array the caller passed in
		// show here.
		this.callbacks = _callbacks;
	}

	@Override
	protected void requestResult(R res, int httpErrorCode, String responseBodyString) {
		// The raw HTTP code and body are passed along too, so each callback runs its own
		// requestCompleted handling.
		callRequestCompletedOnCallbacks(res, httpErrorCode, responseBodyString, this.callbacks);
	}

	/**
	 * Calls {@link AbstractRequestCallBack#requestCompleted(Object, int, String)} on every non null callback
	 */
	@SafeVarargs
	public static <R> void callRequestCompletedOnCallbacks(R res, int httpErrorCode, String responseBodyString, AbstractRequestCallBack<R>... _callbacks) {
		// A null array or null entries are skipped. For example, new RequestBatchCallBack(a, null)
		// calls only a.
		if (_callbacks != null) {
			for (AbstractRequestCallBack<R> callback : _callbacks) {
				if (callback != null) {
					callback.requestCompleted(res, httpErrorCode, responseBodyString);
				}
			}
		}
	}

	/**
	 * Reinits the request completed flag of every non null callback, before they are used for a new request
	 */
	public static void callReinitRequestCompletedFlag(AbstractRequestCallBack<?>... _callbacks) {
		// The same null rules apply here, so resetting a partly null set of callbacks is harmless.
		if (_callbacks != null) {
			for (AbstractRequestCallBack<?> callback : _callbacks) {
				if (callback != null) {
					callback.reinitRequestCompletedFlag();
				}
			}
		}
	}
}
