/*
 * A query string param holding a String. The name passed to the constructor is kept as its param
 * name.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * String query string parameter
 */
public class HTTPRequestQueryStringStringParam extends AbstractHTTPRequestQueryStringParam<String> {

	/**
	 * @param param_name the name of the query string param
	 */
	public HTTPRequestQueryStringStringParam(String param_name) {
		super(param_name);
	}
}
