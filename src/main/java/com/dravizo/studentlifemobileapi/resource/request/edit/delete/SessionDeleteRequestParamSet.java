/*
 * Builds the DELETE that ends a session. The session id is a string path param set once in the
 * constructor. There are no query string params, so the id alone picks the session to remove.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

/**
 * DELETE param set for Session (logout): the session id in the path.
 */
public class SessionDeleteRequestParamSet extends AbstractDeleteRequestParamSet<Session> {

	private final HTTPRequestPathStringParam session_id;

	/**
	 * @param sessionId the id of the session to delete
	 */
	public SessionDeleteRequestParamSet(String sessionId) {
		this.session_id = new HTTPRequestPathStringParam();
		// Unlike the other delete sets, the id here is a string, taken from the session's own id
		// field.
		this.session_id.setValue(sessionId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// It is added on every call, so each build of the path includes the session id.
		result.add(this.session_id);
	}
}
