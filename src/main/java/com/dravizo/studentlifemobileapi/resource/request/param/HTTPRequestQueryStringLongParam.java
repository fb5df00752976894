/*
 * A query string param holding a Long. The name passed to the constructor is kept as its param
 * name.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * Long query string parameter
 */
public class HTTPRequestQueryStringLongParam extends AbstractHTTPRequestQueryStringParam<Long> {

	/**
	 * @param param_name the name of the query string param
	 */
	public HTTPRequestQueryStringLongParam(String param_name) {
		super(param_name);
	}
}
