package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AbstractPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AbstractGetRequestParamSet;
import com.dravizo.utils.Utils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SLMAPIWebServiceCaller {

	/**
	 * the HTTP header name to use to send authorization
	 */
	private final static String AUTHORIZATION_HEADER_NAME = "Authorization";

	/**
	 * SLMAPI bridge properties
	 */
	private final SLMAPIBridgeProperties bridgeProperties;

	/**
	 * the OKHTTP client used to do the queries
	 */
	final OkHttpClient okHttpClient;

	/**
	 * Default constructor
	 *
	 * @param bridgeProperties
	 */
	protected SLMAPIWebServiceCaller(SLMAPIBridgeProperties bridgeProperties) {
		this.bridgeProperties = bridgeProperties;
		// Each caller creates its own OkHttpClient, which every request made through this instance
		// then uses.
		this.okHttpClient = new OkHttpClient();
	}

	/**
	 *
	 * @param username
	 * @param password
	 * @param schoolId
	 * @return the request response
	 */
	private SLMAPIRequestResponse<Session> authenticateRun(String username, String password, Integer schoolId) {

		//build the authentication query URL
		StringBuilder queryURLBuilder = new StringBuilder();
		queryURLBuilder.append(this.bridgeProperties.getServiceURL());
		queryURLBuilder.append(ResourceFactory.getResourcePath(Session.class));
		queryURLBuilder.append("?ver=");
		queryURLBuilder.append(this.bridgeProperties.getAppVersion());
		// school_id is added only when a value is given. A null schoolId leaves just the ver
		// parameter in the query.
		if (schoolId != null){
			queryURLBuilder.append("&school_id=");
			queryURLBuilder.append(schoolId);
		}
		String queryURL = queryURLBuilder.toString();

		//create the builder and add the request headers
		Request.Builder httpRequestBuilder = new Request.Builder().url(queryURL);
		// Login sends the API key, username and password together in one header, separated by
		// colons. The session-based and token-only headers are built by the helper methods further
		// down.
		try {
			httpRequestBuilder.header(AUTHORIZATION_HEADER_NAME, "OToke " + this.bridgeProperties.getAPIKey() + ":" + username + ":" + password);
		} catch (IllegalArgumentException e) {
			//the header value could not be sent, considered as an error response code
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, "SLMAPIWebServiceCaller.authenticateRun - Invalid Authorization header value: " + e.getMessage(), true);
			return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(queryURL, -1, null));
		}

		//POST request with an empty body (OkHttp refuses a POST without one)
		httpRequestBuilder.post(RequestBody.create(null, new byte[0]));

		SLMAPIRequestResponse<Session> requestResponse;

		//execute the query and read the results
		SLMAPIHTTPRequestResponse httpRequestResponse = this.buildAndExecuteHttpRequest(httpRequestBuilder);

		//if the request was successful, modify the response
		if (httpRequestResponse.responseCode == 201) {
			// The session is parsed only when the status is 201. Any other code, including -1 from
			// a failed call, is passed through unchanged with a null resource.
			try {
				//try to read a session form the JSON response body
				Session s = new Session(httpRequestResponse.responseBody);
				requestResponse = new SLMAPIRequestResponse<>(s, httpRequestResponse);

			} catch (Throwable e) {
				//the session from the response was invalid, create a fake HTTP response for -2 response code, to log the error
				//the response body will be the old one
				requestResponse = new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(httpRequestResponse.initialQueryURL, -2, httpRequestResponse.responseBody));

			}

		} else {
			//the httpRequestResponse is already in error state
			requestResponse = new SLMAPIRequestResponse<>(null, httpRequestResponse);
		}

		return requestResponse;
	}

	/**
	 * Executes the HTTP request with okhttp and return the HTTP response
	 *
	 * @param httpRequestBuilder
	 * @return an HTTP response, can't be null
	 */
	private SLMAPIHTTPRequestResponse buildAndExecuteHttpRequest(Request.Builder httpRequestBuilder) {
		//build the request
		Request httpRequest = httpRequestBuilder.build();

		SLMAPIHTTPRequestResponse resourceQueryResponse;
		// Stays -1 when the call throws before a status is read, for example on a network failure
		// or timeout. Callers then see -1 with a null body. The parse-failure paths use -2, so the
		// two failure kinds can be told apart.
		int responseCode = -1; //default error response code
		String responseBody = null;

		// DO THE QUERY
		try {

			//do the query and read the response code and string
			Response okhttpResponse = this.okHttpClient.newCall(httpRequest).execute();
			responseCode = okhttpResponse.code();

			// The status code is stored before the body is read. If reading the body throws, the
			// real HTTP code is kept and only the body stays null.
			responseBody = okhttpResponse.body().string();

		} catch (Throwable e) {
			//exception occurred when doing the query, considered as an error response code
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, "SLMAPIHTTPRequestResponse.executeHttpQuery - Exception occurred in HTTP Query: " + e.getMessage(), true);
		}

		URL queryURL = httpRequest.url();
		// Falls back to an empty string so the response object always holds a non-null URL for
		// logging.
		String queryURLStr = queryURL == null ? "" : queryURL.toString();

		// A response object is built on every path, including after an exception, so callers never
		// receive null.
		resourceQueryResponse = new SLMAPIHTTPRequestResponse(queryURLStr, responseCode, responseBody);

		return resourceQueryResponse;
	}

	/**
	 * @param httpRequestParamSet
	 * @return the query string params for the given http request parameter set
	 */
	private <T extends AbstractResource> String buildQueryStringParams(AbstractHTTPRequestParamSet<T> httpRequestParamSet) {
		// Every query string begins with "?ver=", so the parameter set's own
		// getQueryStringParams() must return pairs that each start with "&". For example, with
		// version 3 and language en, a result of "&limit=10" gives "?ver=3&lang=en&limit=10".
		return "?ver=" + this.bridgeProperties.getAppVersion() + "&lang=" + Utils.getSystemLangage() + httpRequestParamSet.getQueryStringParams();
	}

	/**
	 *
	 * @param sessionID
	 *            A valid session ID
	 * @param deleteParamSet
	 * @return the response of the http request
	 */
	private <T extends AbstractResource> SLMAPIHTTPRequestResponse getDeleteQueryResponse(String sessionID, AbstractDeleteRequestParamSet<T> deleteParamSet) {

		// Path params and the query string are joined first, and the service URL and resource path
		// are put in front on the next line. The final order, service URL + resource path + path
		// params + query, matches the other request builders.
		String url = deleteParamSet.getPathParams() + buildQueryStringParams(deleteParamSet);
		url = this.bridgeProperties.getServiceURL() + deleteParamSet.getResourcePath() + url;

		Request.Builder requestBuilder = new Request.Builder().url(url);

		// If the parameter set asks for neither SESSION nor TOKEN authentication, the
		// Authorization header is still sent, but with an empty value.
		String authHeaderValue = "";
		if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(deleteParamSet.getAuthenticationType())) {
			authHeaderValue = sessionIdToAuthHeaderValue(sessionID);
		} else if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(deleteParamSet.getAuthenticationType())) {
			authHeaderValue = getTokenAuthHeaderValue();
		}

		requestBuilder.header(AUTHORIZATION_HEADER_NAME, authHeaderValue);

		requestBuilder.delete();

		SLMAPIHTTPRequestResponse httpQueryResult = buildAndExecuteHttpRequest(requestBuilder);

		return httpQueryResult;
	}

	/**
	 * @param sessionID
	 *            A valid session_id.
	 * @param getResourceParamSet
	 * @return the response of the http request
	 */
	private <T extends AbstractResource> SLMAPIHTTPRequestResponse getGetQueryResponse(String sessionID, AbstractGetRequestParamSet<T> getResourceParamSet) {
		String url = this.bridgeProperties.getServiceURL() + getResourceParamSet.getResourcePath() + getResourceParamSet.getPathParams() + buildQueryStringParams(getResourceParamSet);

		Request.Builder requestBuilder = new Request.Builder().url(url);

		String authHeaderValue = "";
		if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(getResourceParamSet.getAuthenticationType())) {
			authHeaderValue = sessionIdToAuthHeaderValue(sessionID);
		} else if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(getResourceParamSet.getAuthenticationType())) {
			authHeaderValue = getTokenAuthHeaderValue();
		}

		requestBuilder.header(AUTHORIZATION_HEADER_NAME, authHeaderValue);

		requestBuilder.get();

		SLMAPIHTTPRequestResponse httpQueryResult = buildAndExecuteHttpRequest(requestBuilder);

		return httpQueryResult;
	}

	/**
	 *
	 * @param sessionID
	 *            A valid session ID
	 * @param postParamSet
	 * @return the response of the http request
	 */
	private <T extends AbstractResource> SLMAPIHTTPRequestResponse getPostQueryResponse(String sessionID, AbstractPostRequestParamSet<T> postParamSet) {
		String url = this.bridgeProperties.getServiceURL() + postParamSet.getResourcePath() + postParamSet.getPathParams() + buildQueryStringParams(postParamSet);

		Request.Builder requestBuilder = new Request.Builder().url(url);

		String authHeaderValue = "";
		if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(postParamSet.getAuthenticationType())) {
			authHeaderValue = sessionIdToAuthHeaderValue(sessionID);
		} else if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(postParamSet.getAuthenticationType())) {
			authHeaderValue = getTokenAuthHeaderValue();
		}

		requestBuilder.header(AUTHORIZATION_HEADER_NAME, authHeaderValue);

		requestBuilder.post(postParamSet.getRequestBody());

		SLMAPIHTTPRequestResponse httpQueryResult = buildAndExecuteHttpRequest(requestBuilder);

		return httpQueryResult;

	}

	/**
	 *
	 * @param sessionID
	 *            A valid session ID
	 * @param updateResourceParamSet
	 * @return the response of the http request
	 */
	private <T extends AbstractResource> SLMAPIHTTPRequestResponse getPutQueryResponse(String sessionID, AbstractPutRequestParamSet<T> updateResourceParamSet) {

		String url = this.bridgeProperties.getServiceURL() + updateResourceParamSet.getResourcePath() + updateResourceParamSet.getPathParams() + buildQueryStringParams(updateResourceParamSet);

		Request.Builder requestBuilder = new Request.Builder().url(url);

		String authHeaderValue = "";
		if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(updateResourceParamSet.getAuthenticationType())) {
			authHeaderValue = sessionIdToAuthHeaderValue(sessionID);
		} else if (AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(updateResourceParamSet.getAuthenticationType())) {
			authHeaderValue = getTokenAuthHeaderValue();
		}

		requestBuilder.header(AUTHORIZATION_HEADER_NAME, authHeaderValue);

		requestBuilder.put(updateResourceParamSet.getRequestBody());

		SLMAPIHTTPRequestResponse httpQueryResult = buildAndExecuteHttpRequest(requestBuilder);

		return httpQueryResult;
	}

	/**
	 *
	 * @return the string for the Authorization header with the Token http authorization type
	 */
	private String getTokenAuthHeaderValue() {
		// Token authentication sends only the API key, with no user credentials.
		return "OToke " + this.bridgeProperties.getAPIKey();
	}

	/**
	 * converts a session ID to a valid Authorization header value
	 *
	 * @param sessionID
	 *            a SLM API Session ID
	 * @return the Authorization header value for the Session ID
	 */
	private static String sessionIdToAuthHeaderValue(String sessionID) {
		// Session authentication uses a different scheme prefix from the token and login headers.
		// The session ID is appended as given, so a null ID becomes the text "null".
		return "OSess " + sessionID;
	}

	/* ********************** API CALLS *********************** */

	/**
	 *
	 * @param username
	 * @param pass
	 * @param school_id
	 * @return the result the result of authentification request
	 */
	protected SLMAPIRequestResponse<Session> authenticate(String username, String pass, Integer school_id) {
		return this.authenticateRun(username, pass, school_id);
	}

	/**
	 *
	 * @param requestParamSet
	 *            the Delete paramSet
	 * @param sessionId
	 * @return the result of the DELETE request
	 */
	@NonNull
	protected <T extends AbstractResource> SLMAPIRequestResponse<T> deleteResource(String sessionId, AbstractDeleteRequestParamSet<T> requestParamSet) {
		SLMAPIHTTPRequestResponse deleteQueryResponse = this.getDeleteQueryResponse(sessionId, requestParamSet);
		// A DELETE never parses a resource, so the result's resource is always null. Callers must
		// check rawHttpResponse.responseCode to tell whether it succeeded.
		SLMAPIRequestResponse<T> requestResponse = new SLMAPIRequestResponse<>(null, deleteQueryResponse);

		return requestResponse;
	}

	/**
	 * Retrieve a resource
	 *
	 * @param requestParamSet
	 *            the get param set
	 * @param returnResourceClass
	 *            the class of the resource to return
	 * @param sessionId
	 * @return the response from the web service
	 */
	@NonNull
	protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<R> getResource(String sessionId, Class<R> returnResourceClass, AbstractGetRequestParamSet<T> requestParamSet) {
		SLMAPIHTTPRequestResponse getQueryResponse = this.getGetQueryResponse(sessionId, requestParamSet);
		SLMAPIRequestResponse<R> requestResponse;

		try {
			// Success depends on the exact code the parameter set expects, not on any 2xx range. A
			// different success code, for example 204 instead of 200, is treated as an error and
			// yields a null resource.
			if (getQueryResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
				R resource = ResourceFactory.createResourceFromJSON(returnResourceClass, getQueryResponse.responseBody);
				requestResponse = new SLMAPIRequestResponse<>(resource, getQueryResponse);
			} else {
				requestResponse = new SLMAPIRequestResponse<>(null, getQueryResponse);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			//the resource was invalid, create a fake HTTP response for -2 response code, to log the error
			//the response body will be the old one
			requestResponse = new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(getQueryResponse.initialQueryURL, -2, getQueryResponse.responseBody));
		}

		return requestResponse;
	}

	/**
	 * Retrieve a list of resources
	 *
	 * @param requestParamSet
	 *            the get param set
	 * @param returnResourceClass
	 *            the class of the resources to return
	 * @param sessionId
	 * @return the response from the web service
	 */
	@NonNull
	protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<ResourcesListResource<R>> getResourceList(String sessionId, Class<R> returnResourceClass, AbstractGetRequestParamSet<T> requestParamSet) {
		SLMAPIHTTPRequestResponse getQueryResponse = this.getGetQueryResponse(sessionId, requestParamSet);
		SLMAPIRequestResponse<ResourcesListResource<R>> requestResponse;

		try {
			// Same rule as getResource: only the exact expected code leads to parsing. The parsed
			// list is wrapped in a ResourcesListResource.
			if (getQueryResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
				ResourcesListResource<R> resourceList = new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(returnResourceClass, getQueryResponse.responseBody));
				requestResponse = new SLMAPIRequestResponse<>(resourceList, getQueryResponse);
			} else {
				requestResponse = new SLMAPIRequestResponse<>(null, getQueryResponse);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			//the resource was invalid, create a fake HTTP response for -2 response code, to log the error
			//the response body will be the old one
			requestResponse = new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(getQueryResponse.initialQueryURL, -2, getQueryResponse.responseBody));

		}

		return requestResponse;
	}

	/**
	 *
	 * @param requestParamSet
	 *            the post parameters set
	 * @param returnResourceClass
	 *            the return resource class
	 * @param sessionId
	 * @return the response from the web service
	 */
	@NonNull
	protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<R> postResource(String sessionId, Class<R> returnResourceClass, AbstractPostRequestParamSet<T> requestParamSet) {
		SLMAPIHTTPRequestResponse postQueryResponse = this.getPostQueryResponse(sessionId, requestParamSet);
		SLMAPIRequestResponse<R> requestResponse;

		try {
			// The response body is parsed into the requested return class, which may differ from
			// the type of the parameter set.
			if (postQueryResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
				R resource = ResourceFactory.createResourceFromJSON(returnResourceClass, postQueryResponse.responseBody);
				requestResponse = new SLMAPIRequestResponse<>(resource, postQueryResponse);
			} else {
				requestResponse = new SLMAPIRequestResponse<>(null, postQueryResponse);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			//the resource was invalid, create a fake HTTP response for -2 response code, to log the error
			//the response body will be the old one
			requestResponse = new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(postQueryResponse.initialQueryURL, -2, postQueryResponse.responseBody));

		}

		return requestResponse;
	}

	/**
	 *
	 * @param requestParamSet
	 *            the post parameters set
	 * @param returnResourceClass
	 *            the return resource class
	 * @param sessionId
	 * @return the response from the web service
	 */
	@NonNull
	protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<ResourcesListResource<R>> postResourceList(String sessionId, Class<R> returnResourceClass, AbstractPostRequestParamSet<T> requestParamSet) {
		SLMAPIHTTPRequestResponse postQueryResponse = this.getPostQueryResponse(sessionId, requestParamSet);
		SLMAPIRequestResponse<ResourcesListResource<R>> requestResponse;

		try {
			if (postQueryResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
				// A POST whose response is a list. It is parsed and wrapped like getResourceList.
				ResourcesListResource<R> resourceList = new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(returnResourceClass, postQueryResponse.responseBody));
				requestResponse = new SLMAPIRequestResponse<>(resourceList, postQueryResponse);
			} else {
				requestResponse = new SLMAPIRequestResponse<>(null, postQueryResponse);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			//the resource was invalid, create a fake HTTP response for -2 response code, to log the error
			//the response body will be the old one
			requestResponse = new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(postQueryResponse.initialQueryURL, -2, postQueryResponse.responseBody));

		}

		return requestResponse;
	}

	/**
	 *
	 * @param requestParamSet
	 *            the put parameters set
	 * @param returnResourceClass
	 *            the return resource class
	 * @param sessionId
	 * @return the response from the web service
	 */
	@NonNull
	protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<R> putResource(String sessionId, Class<R> returnResourceClass, AbstractPutRequestParamSet<T> requestParamSet) {
		SLMAPIHTTPRequestResponse putQueryResponse = this.getPutQueryResponse(sessionId, requestParamSet);
		SLMAPIRequestResponse<R> requestResponse;

		try {
			// Only the exact expected code leads to parsing. Any other code is passed through with
			// a null resource.
			if (putQueryResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
				R resource = ResourceFactory.createResourceFromJSON(returnResourceClass, putQueryResponse.responseBody);
				requestResponse = new SLMAPIRequestResponse<>(resource, putQueryResponse);
			} else {
				requestResponse = new SLMAPIRequestResponse<>(null, putQueryResponse);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			//the resource was invalid, create a fake HTTP response for -2 response code, to log the error
			//the response body will be the old one
			requestResponse = new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(putQueryResponse.initialQueryURL, -2, putQueryResponse.responseBody));

		}

		return requestResponse;
	}

	/**
	 *
	 * @param requestParamSet
	 *            the put parameters set
	 * @param returnResourceClass
	 *            the return resource class
	 * @param sessionId
	 * @return the response from the web service
	 */
	@NonNull
	protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<ResourcesListResource<R>> putResourceList(String sessionId, Class<R> returnResourceClass, AbstractPutRequestParamSet<T> requestParamSet) {
		SLMAPIHTTPRequestResponse putQueryResponse = this.getPutQueryResponse(sessionId, requestParamSet);
		SLMAPIRequestResponse<ResourcesListResource<R>> requestResponse;

		try {
			if (putQueryResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
				// A PUT whose response is a list. It is parsed and wrapped like getResourceList.
				ResourcesListResource<R> resourceList = new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(returnResourceClass, putQueryResponse.responseBody));
				requestResponse = new SLMAPIRequestResponse<>(resourceList, putQueryResponse);
			} else {
				requestResponse = new SLMAPIRequestResponse<>(null, putQueryResponse);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			//the resource was invalid, create a fake HTTP response for -2 response code, to log the error
			//the response body will be the old one
			requestResponse = new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(putQueryResponse.initialQueryURL, -2, putQueryResponse.responseBody));

		}

		return requestResponse;
	}

	/* *************** END API CALLS *************** */

	/**
	 * Simple class that holds the result of a resource request
	 */
	public final static class SLMAPIRequestResponse<R> {
		/**
		 * the resource returned from the request, can be null if the request was
		 * unsuccessful.
		 */
		public final R resource;

		/**
		 * the raw response got from the SLM API, is never <code>null</code> (bridge
		 * level error if it was <code>null</code>)
		 */
		public final SLMAPIHTTPRequestResponse rawHttpResponse;

		/**
		 * Default constructor
		 *
		 * @param resource
		 * @param rawHttpResponse
		 */
		public SLMAPIRequestResponse(R resource, SLMAPIHTTPRequestResponse rawHttpResponse) {
			this.resource = resource;
			this.rawHttpResponse = rawHttpResponse;
		}

		/**
		 * @return a log string of this result, empty when logs are disabled
		 */
		public String toLogString(AbstractHTTPRequestParamSet<?> requestParamSet, int remainingAttempts) {
			StringBuilder toString = new StringBuilder();
			// When the verbose level is 0, nothing is built and an empty string is returned.
			if (OLLLogsManager.LOGS_VERBOSE_LEVEL != 0) {
				try {
					toString.append("======================================\n");

					toString.append("| query URL: ");
					toString.append(this.rawHttpResponse.initialQueryURL);
					toString.append("\n");

					toString.append("| remaining attemps counts: ");
					toString.append(remainingAttempts);
					toString.append("\n");

					// The parameter set is optional here. Its description is printed only when one
					// is passed in.
					if (requestParamSet != null) {
						toString.append(requestParamSet.toString());
						toString.append("\n");
					}

					toString.append("| query HTTP response code: ");
					toString.append(this.rawHttpResponse.responseCode);
					toString.append("\n");

					if (this.resource == null) {
						toString.append("| resource null, could not be read\n");
					} else {
						toString.append("| resource not null, could be read properly\n");
					}

					String responseBody = this.rawHttpResponse.responseBody;
					// The body is parsed first as a JSON object and then as a JSON array, each
					// printed with an indent of 1. If both fail, the raw text is kept, and a null
					// body prints as "null".
					try {
						//try to create a JSON object from the string to beautifully print it
						//otherwise just print the string as is
						JSONObject responseBodyJSONObject = new JSONObject(responseBody);
						responseBody = responseBodyJSONObject.toString(1);
					} catch (Throwable e) {
						try {
							//try to convert from array
							JSONArray responseBodyJSONObject = new JSONArray(responseBody);
							responseBody = responseBodyJSONObject.toString(1);
						} catch (Throwable e2) {
							//could not create a JSON object or array from the response body, print it as it is
						}
					}

					toString.append("| query HTTP response body:");
					toString.append(responseBody);
					toString.append("\n");

				} catch (Throwable e) {
					toString.append("| query log exception : ");
					toString.append(e.getMessage());
					toString.append("\n");
				}
				toString.append("======================================\n");
			}

			return toString.toString();
		}

	}
}
