package com.dravizo.studentlifemobileapi.resource.request.param;

import java.net.URLEncoder;

/**
 * Query string parameter rendered as "&name=value", so pieces can be appended one after another.
 */
public abstract class AbstractHTTPRequestQueryStringParam<T> extends AbstractHTTPRequestNamedParam<T>  {
		
	/**
	 * Constructor of this abstract query string param class
	 * @param param_name the name of the query string param
	 */
	public AbstractHTTPRequestQueryStringParam(String param_name) {
		super(param_name);
	}
	
	@Override
	protected String valueToString(T value) {
		String value_string;
				
		//we encode the param
		try {
			value_string = "&" + this.paramName + "=" + URLEncoder.encode(value.toString(), "UTF-8");
		}
		catch (Throwable t) {
			value_string = "&" + this.paramName + "=" + value.toString();
		}
		
		return value_string;
	}
		
}
