/*
 * URL-encodes a path parameter's value as UTF-8 with no name prefix; if encoding throws, the trace
 * is printed and raw toString() returned.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

import java.net.URLEncoder;

public abstract class AbstractHTTPRequestPathParam<T> extends AbstractHTTPRequestParam<T> {
				
	@Override
	protected String valueToString(T value) {
		String value_string;
				
		//we encode the param
		try {
			value_string = URLEncoder.encode(value.toString(), "UTF-8");
		}
		catch (Throwable t) {
			t.printStackTrace();
			
			value_string = value.toString();
		}
		
		return value_string;
	}
	
}
