package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * Base for a request parameter holding one optional value; a null value means the parameter is
 * left out of the request.
 */
public abstract class AbstractHTTPRequestParam<T> {
			
	/**
	 * the value of the param
	 */
	private T value;
	
	/**
	 * Constructor of this abstract class
	 */
	public AbstractHTTPRequestParam() {
		this.value = null; //no default value
	}
			
	/**
	 * Getter for this http request param value object
	 * @return the value object of this http request param
	 */
	public T getValue() {
		return this.value;
	}
	
	/**
	 * Body of the method to override in order to create the string
	 * containing this param
	 * @param value the value to transform to string
	 * @return the full string containing the param name (if it has one) and the value
	 */
	protected abstract String valueToString(T value);
	
	/**
	 * Method that creates the string containing the param
	 * @return the string of full string containing the param name (if it has one) and the value
	 */
	public final String paramToString() {
		// No value ever set gives null, so callers can skip this parameter instead of sending an
		// empty one.
		if (this.value == null) {
			return null;
		}
		return this.valueToString(this.value);
	}
	
	/**
	 * Setter for this parameter value
	 * @param value the value of this parameter
	 */
	public final void setValue(T value) {
		//if parameter is null we do not use it
		if (value == null) {
			return;
		}
		this.value = value;
	}
		
}
