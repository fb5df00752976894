/*
 * Base for PUT param sets whose path carries one integer id. The constructor stores the id in a
 * path param, and the override adds it as the only path param. Subclasses then add only edit
 * params.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Parameters of a PUT request on the resource with the given id, sent in the path.
 *
 * @param <T> the resource class, which gives the resource path
 */
public abstract class AbstractPutByIntIdRequestParamSet<T extends AbstractResource> extends AbstractPutRequestParamSet<T> {

	/**
	 * Private and final, so subclasses cannot change the id; it is fixed for the life of the
	 * instance.
	 */
	private final HTTPRequestPathIntegerParam id;

	/**
	 * @param _id the id of the resource to update
	 */
	public AbstractPutByIntIdRequestParamSet(int _id) {
		// Runs inside super(id) in subclasses, so the id is set before any subclass field is
		// created.
		this.id = new HTTPRequestPathIntegerParam();
		this.id.setValue(_id);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> pathParams) {
		// Adds only the id; a subclass that overrides this again without calling super would drop
		// it from the path.
		pathParams.add(this.id);
	}
}
