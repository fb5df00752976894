/*
 * A query string param holding an Integer. The name passed to the constructor is kept as its param
 * name.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * Integer query string parameter
 */
public class HTTPRequestQueryStringIntegerParam extends AbstractHTTPRequestQueryStringParam<Integer> {

	/**
	 * @param param_name the name of the query string param
	 */
	public HTTPRequestQueryStringIntegerParam(String param_name) {
		super(param_name);
	}
}
