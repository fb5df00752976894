/*
 * Base of every named field in a POST or PUT JSON body. Each subclass wraps its typed value in a
 * PrimitiveObject through getPrimitiveObjectValueForJSON, and valueToString supplies the text form
 * that AbstractHTTPRequestNamedParam asks for.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestNamedParam;

/**
 * A field of the JSON body of a POST or PUT request: its name and its value.
 */
public abstract class AbstractHTTPRequestEditParam<T> extends AbstractHTTPRequestNamedParam<T> {

	/**
	 * @param fieldName the name of the field in the request body
	 */
	public AbstractHTTPRequestEditParam(String fieldName) {
		super(fieldName);
	}

	/**
	 * @return the value to put in the JSON request body, null if no value is set
	 */
	public abstract PrimitiveObject getPrimitiveObjectValueForJSON();

	@Override
	protected String valueToString(T value) {
		// Plain toString of the value: for example, Integer 42 gives "42" and Boolean true gives
		// "true".
		return value.toString();
	}
}
