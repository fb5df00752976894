/*
 * Builds the DELETE for one campus wall thread. The thread id is set once in the constructor and
 * is the only path param. There are no query string params, so the id alone picks the thread to
 * delete.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for CampusWallThread: the id of the campus wall thread in the path.
 */
public class CampusWallThreadDeleteRequestParamSet extends AbstractDeleteRequestParamSet<CampusWallThread> {

	private final HTTPRequestPathIntegerParam thread_id;

	/**
	 * @param _threadId the id of the campus wall thread to delete
	 */
	public CampusWallThreadDeleteRequestParamSet(int _threadId) {
		this.thread_id = new HTTPRequestPathIntegerParam();
		// The id is set once here, so this param set always deletes the same thread.
		this.thread_id.setValue(_threadId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// It is added on every call, so each build of the path includes the id.
		result.add(this.thread_id);
	}
}
