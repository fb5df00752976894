/*
 * A query string param holding a Double. The name passed to the constructor is kept as its param
 * name.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * Double query string parameter
 */
public class HTTPRequestQueryStringDoubleParam extends AbstractHTTPRequestQueryStringParam<Double> {

	/**
	 * @param param_name the name of the query string param
	 */
	public HTTPRequestQueryStringDoubleParam(String param_name) {
		super(param_name);
	}
}
