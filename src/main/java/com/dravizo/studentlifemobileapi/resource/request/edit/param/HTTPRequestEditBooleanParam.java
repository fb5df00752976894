/*
 * Boolean body field whose value goes into the JSON body wrapped in a PrimitiveObject.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

/**
 * Boolean field of the request body
 */
public class HTTPRequestEditBooleanParam extends AbstractHTTPRequestEditParam<Boolean> {

	public HTTPRequestEditBooleanParam(String fieldName) {
		super(fieldName);
	}

	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		Boolean value = this.getValue();
		// An unset value yields null instead of a wrapper, which keeps "not set" apart from false.
		return value == null ? null : new PrimitiveObject(value);
	}
}
