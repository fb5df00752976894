package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends an array value as a JSON array, with nested arrays kept nested.
 */
public class HTTPRequestEditArrayParam extends AbstractHTTPRequestEditParam<PrimitiveObjectsArray> {
	
	public HTTPRequestEditArrayParam(String fieldName) {
		super(fieldName);
	}
	
	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		// paramToString yields the JSON text built by valueToString. It is parsed back so the body
		// carries a real array, not a quoted string. A parse failure gives null.
		try {
			String s = this.paramToString();
			return s == null ? null : new PrimitiveObject(new JSONArray(s));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Transforms an array of primitive object (nested arrays are also supported) into a JSONArray object.
	 * 
	 * @param a the array to translate
	 * @return the JSONArray representing the provided array
	 */
	public JSONArray primitiveArrayToJSONArray(PrimitiveObjectsArray a) {
		JSONArray ret = new JSONArray();
		// Recurses on nested PrimitiveObjectsArray entries; every other element is put as is.
		for (Object o : a) {
			if (o instanceof PrimitiveObjectsArray) {
				ret.put(this.primitiveArrayToJSONArray((PrimitiveObjectsArray) o));
			} else {
				ret.put(o);
			}
		}
		return ret;
	}
	
	@Override
	protected String valueToString(final PrimitiveObjectsArray s) {
		
		// Any failure during conversion yields "" instead of an exception.
		String ret = "";
		try {
			ret = this.primitiveArrayToJSONArray(s).toString();
		} catch (Throwable t) {
		}
		return ret;
	}
}
