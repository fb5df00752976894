/*
 * String body field whose value goes into the JSON body wrapped in a PrimitiveObject.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

/**
 * String field of the request body
 */
public class HTTPRequestEditStringParam extends AbstractHTTPRequestEditParam<String> {

	public HTTPRequestEditStringParam(String fieldName) {
		super(fieldName);
	}

	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		String value = this.getValue();
		// An unset value yields null instead of a wrapper, which keeps "not set" apart from any
		// set text.
		return value == null ? null : new PrimitiveObject(value);
	}
}
