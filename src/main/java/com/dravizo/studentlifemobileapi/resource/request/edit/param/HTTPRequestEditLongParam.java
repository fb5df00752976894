/*
 * Long body field whose value goes into the JSON body wrapped in a PrimitiveObject.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

/**
 * Long field of the request body
 */
public class HTTPRequestEditLongParam extends AbstractHTTPRequestEditParam<Long> {

	public HTTPRequestEditLongParam(String fieldName) {
		super(fieldName);
	}

	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		Long value = this.getValue();
		// An unset value yields null instead of a wrapper, which keeps "not set" apart from 0L.
		return value == null ? null : new PrimitiveObject(value);
	}
}
