/*
 * Wraps a response body kept verbatim as text. It uses the no-argument superclass constructor
 * because there is no JSON to read.
 */
package com.dravizo.studentlifemobileapi.resource;

/**
 * A response body that is kept as plain text instead of being read as JSON
 */
public final class PlainTextResource extends AbstractResource {

	public final String text;

	/**
	 * @param _text the response body
	 */
	public PlainTextResource(String _text) {
		super();
		this.text = _text;
	}
}
