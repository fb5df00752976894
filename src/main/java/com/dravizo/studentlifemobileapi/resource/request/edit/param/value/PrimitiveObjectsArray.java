/*
 * Ordered, growable list of array elements. The typed add methods append one element each, the
 * list constructor copies a whole list in, and iteration returns the elements in insertion order,
 * with nested PrimitiveObjectsArray values kept as single elements rather than flattened.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * An array value of a request body field: its elements are strings, numbers, JSON objects or
 * nested arrays.
 */
public final class PrimitiveObjectsArray implements Iterable<Object> {

	private final List<Object> elements = new ArrayList<>();

	public PrimitiveObjectsArray() {
	}

	/**
	 * @param _elements the elements to put in the array, none if null
	 */
	public PrimitiveObjectsArray(List<?> _elements) {
		// A null list gives an empty array. Elements of a non-null list are copied by reference
		// into this array's own list without type checks, so later changes to the passed list do
		// not show here.
		if (_elements != null) {
			this.elements.addAll(_elements);
		}
	}

	public void addInteger(Integer _value) {
		this.elements.add(_value);
	}

	public void addLong(Long _value) {
		this.elements.add(_value);
	}

	public void addDouble(Double _value) {
		this.elements.add(_value);
	}

	public void addString(String _value) {
		this.elements.add(_value);
	}

	public void addJSONObject(JSONObject _value) {
		this.elements.add(_value);
	}

	public void addArray(PrimitiveObjectsArray _value) {
		this.elements.add(_value);
	}

	@Override
	public Iterator<Object> iterator() {
		// Returns the internal list's iterator, so calling its remove() alters this array.
		return this.elements.iterator();
	}
}
