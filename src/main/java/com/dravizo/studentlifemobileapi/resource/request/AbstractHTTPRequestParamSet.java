/*
 * Base for the parameters of one API request, typed by the resource class the request returns.
 * Subclasses add path and query parameters through the two fill methods, which run afresh on every
 * getPathParams or getQueryStringParams call. The base adds integration_env_status when it is set
 * and derives the resource path from T through ResourceFactory. It also uses the ns flag both to
 * choose session or token authentication and to prefix the path with ns_.
 */
package com.dravizo.studentlifemobileapi.resource.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.squareup.okhttp.MediaType;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHTTPRequestParamSet<T extends AbstractResource> {
	
	protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	
	/**
	 * Stays null until setIntegrationDevEnv is called; while it is null, no integration_env_status
	 * parameter is added.
	 */
	@Nullable
	private Integer integrationEnvStatus = null;
	
	//whether to use ns vs a regular request
	protected boolean nsRequest = false;
	
	private List<AbstractHTTPRequestPathParam<?>> getPathParamsList() {
		List<AbstractHTTPRequestPathParam<?>> ret = new ArrayList<>();
		this.fillListWithRequestPathParams(ret);
		return ret;
	}
	
	private List<AbstractHTTPRequestQueryStringParam<?>> getQueryStringParamsList() {
		List<AbstractHTTPRequestQueryStringParam<?>> ret = new ArrayList<>();
		this.fillListWithRequestQueryStringParams(ret);
		if (this.integrationEnvStatus != null) {
			HTTPRequestQueryStringIntegerParam p = new HTTPRequestQueryStringIntegerParam("integration_env_status");
			p.setValue(this.integrationEnvStatus);
			ret.add(p);
		}
		return ret;
	}
	
	public abstract int getExpectedHttpResponseCodeForSuccess();
	
	protected abstract void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list);

	protected abstract void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list);
	
	@SuppressWarnings("unchecked")
	private Class<T> getResultingResourceClass() {
		// Reads T from the generic superclass, so this works only when the runtime class directly
		// extends this one with a concrete type argument; otherwise a cast fails with
		// ClassCastException.
		return (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
	
	public final String getResourcePath() {
		String path = ResourceFactory.getResourcePath(this.getResultingResourceClass());
		
		// A resource class that ResourceFactory does not know yields an empty path instead of
		// null.
		if (path == null) {
			return "";
		}
		
		// For example, "/users" becomes "/ns_users".
		if (this.isNSRequest()) {
			//remove first "/" replace it with "/ns_"
			path = "/ns_" + path.substring(1, path.length());
		}
		return path;
	}
	
	/**
	 * Returns what type of authentication this request requires, based on {@link #isNSRequest()}.
	 */
	public RequiredAuthenticationType getAuthenticationType() {
		return this.isNSRequest() ? RequiredAuthenticationType.TOKEN : RequiredAuthenticationType.SESSION;
	}
	
	/**
	 * True only for SESSION; because getAuthenticationType can be overridden, this follows the
	 * override, while getResourcePath still follows the private nsRequest flag.
	 */
	public final boolean isAuthenticationNeeded() {
		return RequiredAuthenticationType.SESSION.equals(this.getAuthenticationType());
	}
		
	private boolean isNSRequest() {
		return this.nsRequest;
	}
	
	public String getPathParams() {
		StringBuilder res = new StringBuilder();
		for (AbstractHTTPRequestPathParam<?> tmp : this.getPathParamsList()) {
			String param = tmp.paramToString();
			
			if (param != null) {
				res.append(param);
				// Only the first parameter whose text is non-null is used; any later path
				// parameters are ignored.
				break;
			}
		}
		
		return res.toString();
	}
	
	public String getQueryStringParams() {
		StringBuilder res = new StringBuilder();
		for (AbstractHTTPRequestQueryStringParam<?> tmp : this.getQueryStringParamsList()) {
			
			String param = tmp.paramToString();
			if (param != null) {
				// Each non-null parameter text is concatenated in list order, with
				// integration_env_status last; this method adds no separators of its own.
				res.append(param);
			}
		}
		
		return res.toString();
	}
	
	/**
	 * Sets the integrationEnvStatus
	 * @param isDevelopment whether the integration targets the development environment
	 */
	protected final void setIntegrationDevEnv(@NonNull Boolean isDevelopment) {
		// true maps to 0 and false maps to 1.
		this.integrationEnvStatus = Boolean.TRUE.equals(isDevelopment) ? 0 : 1;
	}
	
	@Override
	public String toString() {
		return "| request path params : " + this.getPathParams() + "\n" +
				"| request query params : " + this.getQueryStringParams();
	}
	
	public enum RequiredAuthenticationType {
		SESSION,
		TOKEN
	}
	
}
