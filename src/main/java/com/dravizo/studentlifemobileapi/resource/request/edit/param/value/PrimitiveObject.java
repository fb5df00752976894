/*
 * Immutable holder for one JSON-ready value. The overloaded constructors are the only way to set
 * it, so the stored Object is always a String, Integer, Long, Double, Boolean or JSONArray, or
 * null when a typed null is passed in.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

import org.json.JSONArray;

/**
 * A value that can be put in a JSON request body as is: a string, a number, a boolean or a JSON
 * array.
 */
public final class PrimitiveObject {

	private final Object value;

	public PrimitiveObject(String _value) {
		this.value = _value;
	}

	public PrimitiveObject(Integer _value) {
		this.value = _value;
	}

	public PrimitiveObject(Long _value) {
		this.value = _value;
	}

	public PrimitiveObject(Double _value) {
		this.value = _value;
	}

	public PrimitiveObject(Boolean _value) {
		this.value = _value;
	}

	public PrimitiveObject(JSONArray _value) {
		this.value = _value;
	}

	/**
	 * @return the value, to be put in a JSONObject
	 */
	public Object getValue() {
		return this.value;
	}
}
