/*
 * Base for params sent under a fixed name. The name is set once in the constructor and read back
 * through getParamName.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * Request parameter sent under a name (query string parameter or request body field).
 */
public abstract class AbstractHTTPRequestNamedParam<T> extends AbstractHTTPRequestParam<T> {

	/**
	 * the name of the param
	 */
	protected final String paramName;

	/**
	 * @param param_name the name of the param
	 */
	public AbstractHTTPRequestNamedParam(String param_name) {
		super();
		// Final, so a param keeps the same name for its whole life.
		this.paramName = param_name;
	}

	/**
	 * @return the name of the param
	 */
	public final String getParamName() {
		return this.paramName;
	}
}
