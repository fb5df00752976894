package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for SocialGroupThread: the id of the social group thread in the path.
 */
public class SocialGroupThreadDeleteRequestParamSet extends AbstractDeleteRequestParamSet<SocialGroupThread> {

	public final HTTPRequestPathIntegerParam threadId;

	/**
	 * @param threadId the id of the social group thread to delete
	 */
	public SocialGroupThreadDeleteRequestParamSet(int threadId) {
		this.threadId = new HTTPRequestPathIntegerParam();
		this.threadId.setValue(threadId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.threadId);
	}
}
