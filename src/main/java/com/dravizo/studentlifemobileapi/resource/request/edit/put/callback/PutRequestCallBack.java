/*
 * Marks a result callback as belonging to a PUT request, adding nothing beyond the inherited
 * callback behaviour.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put.callback;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a PUT request
 *
 * @param <R> the type of the result
 */
public class PutRequestCallBack<R> extends AbstractRequestCallBack<R> {

	public PutRequestCallBack() {
		super();
	}
}
