/*
 * Double body field whose value goes into the JSON body wrapped in a PrimitiveObject.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

/**
 * Double field of the request body
 */
public class HTTPRequestEditDoubleParam extends AbstractHTTPRequestEditParam<Double> {

	public HTTPRequestEditDoubleParam(String fieldName) {
		super(fieldName);
	}

	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		Double value = this.getValue();
		// An unset value yields null instead of a wrapper, which keeps "not set" apart from 0.0.
		return value == null ? null : new PrimitiveObject(value);
	}
}
