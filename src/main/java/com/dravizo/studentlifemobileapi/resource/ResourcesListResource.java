/*
 * Wraps a list of resources as a single resource. getList hands back the same list instance, so
 * ListableResource callers work on it directly.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.ListableResource;

import java.util.List;

/**
 * A list of resources, as returned by the list requests of the SLM API
 *
 * @param <R> the type of the resources in the list
 */
public class ResourcesListResource<R extends AbstractResource> extends AbstractResource implements ListableResource<R> {

	/**
	 * the resources, modifiable
	 */
	public final List<R> resourcesList;

	/**
	 * @param _resourcesList the resources list
	 */
	public ResourcesListResource(List<R> _resourcesList) {
		super();
		// The list is kept as passed, not copied, so the caller's later changes show through
		// getList.
		this.resourcesList = _resourcesList;
	}

	@Override
	public List<R> getList() {
		return this.resourcesList;
	}
}
