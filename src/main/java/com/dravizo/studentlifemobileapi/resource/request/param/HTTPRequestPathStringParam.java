/*
 * A string-valued path param with no behavior of its own. Like the other path params, it takes no
 * name.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * String path parameter, such as the id of the resource to read
 */
public class HTTPRequestPathStringParam extends AbstractHTTPRequestPathParam<String> {

	public HTTPRequestPathStringParam() {
		super();
	}
}
