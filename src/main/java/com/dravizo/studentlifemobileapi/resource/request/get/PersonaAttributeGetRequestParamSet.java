/*
 * Describes a GET request for PersonaAttribute resources with a single integer range in the path
 * and nothing in the query string.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;

import java.util.List;

/**
 * GET param set for PersonaAttribute: a range of persona attributes.
 */
public class PersonaAttributeGetRequestParamSet extends AbstractGetRequestParamSet<PersonaAttribute> {

	/**
	 * Created empty by the constructor; callers set its value through this public reference, which
	 * itself never changes.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end;

	/**
	 * Creates the param set, no value set
	 */
	public PersonaAttributeGetRequestParamSet() {
		this.start_end = new HTTPRequestPathIntegerRangeParam();
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.start_end);
	}

	/**
	 * Leaves the list untouched, so the request carries no query string params.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// no query string params
	}
}
