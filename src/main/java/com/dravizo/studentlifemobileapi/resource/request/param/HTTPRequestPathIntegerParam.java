/*
 * An integer-valued path param with no behavior of its own. Its constructor takes no name, unlike
 * the query string params.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * Integer path parameter, such as the id of the resource to read
 */
public class HTTPRequestPathIntegerParam extends AbstractHTTPRequestPathParam<Integer> {

	public HTTPRequestPathIntegerParam() {
		super();
	}
}
