package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for AppConfiguration; every param goes in the query string and there are no path
 * params.
 */
public class AppConfigurationGetRequestParamSet extends AbstractGetRequestParamSet<AppConfiguration> {

	/**
	 * Created with no value; callers set it themselves if they want the service status included.
	 */
	public final HTTPRequestQueryStringIntegerParam with_service_status;
	public final HTTPRequestQueryStringIntegerParam school_id;

	/**
	 * Constructor for this param set
	 *
	 * @param schoolId - the schoolId
	 * @param nsRequest - flag flagging this is a ns request
	 */
	public AppConfigurationGetRequestParamSet(int schoolId, boolean nsRequest) {
		// The cast boxes the int so the call reaches the Integer constructor; the schoolId given
		// there is never null.
		this((Integer)schoolId, nsRequest);
	}

	/**
	 * Constructor for this param set
	 *
	 * @param schoolId - the schoolId - if null then nsRequest is ignored and the request is a non ns request
	 * @param nsRequest - flag flagging this is a ns request
	 */
	public AppConfigurationGetRequestParamSet(Integer schoolId, boolean nsRequest) {
		this.with_service_status = new HTTPRequestQueryStringIntegerParam("with_service_status");
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");

		// Without a school id, nsRequest is forced to false whatever the caller passed, and
		// school_id stays unset.
		if (schoolId == null) {
			this.nsRequest = false;
		} else {
			this.nsRequest = nsRequest;

			this.school_id.setValue(schoolId);
		}
	}



	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {

		result.add(this.with_service_status);
		result.add(this.school_id);

	}

	/**
	 * Left empty because this resource takes no path params.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {

	}

}
