/*
 * A GET request callback that adds nothing to AbstractRequestCallBack. Its type parameter R is the
 * type of the result the request hands back.
 */
package com.dravizo.studentlifemobileapi.resource.request.get.callback;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a GET request
 *
 * @param <R> the type of the result
 */
public class GetRequestCallBack<R> extends AbstractRequestCallBack<R> {

	public GetRequestCallBack() {
		super();
	}
}
