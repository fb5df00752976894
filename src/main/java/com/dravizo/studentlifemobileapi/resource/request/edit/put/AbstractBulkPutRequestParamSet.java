/*
 * Builds one PUT body from many per-resource PUT param sets. Subclasses call addParamSet once per
 * resource. getRequestBody then serialises the sets as a JSON array in insertion order. The class
 * contributes no edit params of its own, so the body comes only from the nested sets.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Parameters of a PUT request that updates several resources at once: the body is a JSON array
 * holding the JSON object of each added param set.
 *
 * @param <T> the resource class, which gives the resource path
 */
public abstract class AbstractBulkPutRequestParamSet<T extends AbstractResource> extends AbstractPutRequestParamSet<T> {

	/**
	 * Keeps insertion order and allows duplicates: the same set added twice appears twice in the
	 * array.
	 */
	private final List<AbstractPutRequestParamSet<T>> paramSets = new ArrayList<>();

	/**
	 * @param paramSet the param set of one resource to update
	 */
	protected final void addParamSet(AbstractPutRequestParamSet<T> paramSet) {
		// Not checked for null; a null entry would make getRequestJSONObject in getRequestBody
		// throw a NullPointerException.
		this.paramSets.add(paramSet);
	}

	/**
	 * The edit params are those of the added param sets
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// none of its own
	}

	@Override
	public RequestBody getRequestBody() {
		// Each nested set's getRequestJSONObject becomes one array element: with no sets added the
		// body is "[]", and with two sets it is a two-element array.
		JSONArray array = new JSONArray();
		for (AbstractPutRequestParamSet<T> paramSet : this.paramSets) {
			array.put(paramSet.getRequestJSONObject());
		}
		// Sent with the inherited MEDIA_TYPE_JSON constant as the content type.
		return RequestBody.create(MEDIA_TYPE_JSON, array.toString());
	}
}
