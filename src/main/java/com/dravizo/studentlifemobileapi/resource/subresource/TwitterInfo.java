/*
 * Reads a store's Twitter handle from JSON. twitter_handle is required, so getString throws
 * JSONException when it is absent.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter account of a store
 */
public final class TwitterInfo extends AbstractResource.AbstractSubResource {

	public final String twitter_handle;

	public TwitterInfo(JSONObject json) throws JSONException {
		super(json);
		this.twitter_handle = json.getString("twitter_handle");
	}
}
