/*
 * Integer body field whose value goes into the JSON body wrapped in a PrimitiveObject.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

/**
 * Integer field of the request body
 */
public class HTTPRequestEditIntegerParam extends AbstractHTTPRequestEditParam<Integer> {

	public HTTPRequestEditIntegerParam(String fieldName) {
		super(fieldName);
	}

	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		Integer value = this.getValue();
		// An unset value yields null instead of a wrapper, which keeps "not set" apart from 0.
		return value == null ? null : new PrimitiveObject(value);
	}
}
