/*
 * Turns a subclass's edit params into a JSON body for a POST or PUT. Each call to
 * getRequestJSONObject asks the subclass for a fresh list, keeps the params whose JSON value is
 * non-null and maps each name to its value. getRequestBody and toString both rebuild that object,
 * so the body reflects the params' current values. Path and query string lists stay empty unless a
 * subclass overrides them.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of a POST or PUT request: the edit params are sent as the fields of a JSON body,
 * the ones without a value are left out. No path or query string params unless a subclass adds
 * them.
 *
 * @param <T> the resource class, which gives the resource path
 */
public abstract class AbstractEditRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

	/**
	 * Add here every edit param to send
	 */
	protected abstract void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams);

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> pathParams) {
		// no path params by default
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> queryStringParams) {
		// no query string params by default
	}

	/**
	 * @return the JSON object holding the edit params that have a value
	 */
	public JSONObject getRequestJSONObject() {
		// A new list is made on every call, so the subclass adds its params each time and nothing
		// carries over between builds.
		List<AbstractHTTPRequestEditParam<?>> editParams = new ArrayList<>();
		this.fillListWithRequestEditParams(editParams);
		JSONObject json = new JSONObject();
		for (AbstractHTTPRequestEditParam<?> param : editParams) {
			PrimitiveObject value = param.getPrimitiveObjectValueForJSON();
			// A null value leaves the key out entirely instead of sending JSON null, so an unset
			// field is absent from the body.
			if (value != null) {
				try {
					json.put(param.getParamName(), value.getValue());
				} catch (JSONException e) {
					// A failing put skips only that param; the rest of the body is still built and
					// sent.
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * @return the request body: the JSON object of the edit params
	 */
	public RequestBody getRequestBody() {
		// The body is built from a freshly made JSON object, so edits to param values after
		// construction are included.
		return RequestBody.create(MEDIA_TYPE_JSON, this.getRequestJSONObject().toString());
	}

	@Override
	public String toString() {
		// The JSON is built again here just for the text form.
		return super.toString() + "\n| request body : " + this.getRequestJSONObject().toString();
	}
}
