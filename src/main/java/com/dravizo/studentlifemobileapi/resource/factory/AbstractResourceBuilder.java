/*
 * Base class for the builders that turn one resource class's JSON into instances. A subclass
 * supplies the path and overrides the JSON object reader. The string reader parses the text and
 * then delegates to that reader. A builder that overrides neither reader returns null.
 */
package com.dravizo.studentlifemobileapi.resource.factory;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the resources of one class from their JSON representation, and gives their path on the
 * SLM API web service.
 *
 * @param <T> the resource class
 */
abstract class AbstractResourceBuilder<T extends AbstractResource> {

	/**
	 * @return the resource path (for instance /user/), null if the resource has no end point
	 */
	protected abstract String getResourcePath();

	/**
	 * @return the resource read from the JSON object, null if this builder can't read one
	 */
	protected T createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
		return null;
	}

	/**
	 * Reads the string as a JSON object by default
	 * @return the resource read from the string, null if this builder can't read one
	 */
	protected T createResourceFromJSONString(String resourceRepresentation) throws JSONException {
		// new JSONObject throws JSONException on text that is not a JSON object, before the object
		// reader is reached. A subclass reading another body format must override this method.
		return this.createResourceFromJSONObject(new JSONObject(resourceRepresentation));
	}
}
