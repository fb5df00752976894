/*
 * Holds the immutable settings the bridge reads: API key, app version and service URL. They are
 * set once in the constructor and handed out through getters. The development environment flag is
 * not a field: the base class always returns false, and only a subclass that overrides
 * isIntegrationDevEnv can switch it on.
 */
package com.dravizo.studentlifemobileapi;

/**
 * Settings the bridge and its web service caller read: the API key, the app version sent with
 * every request and the URL of the SLM API web service.
 */
public class SLMAPIBridgeProperties {

	/**
	 * the API key sent in the token authorization header, can be null
	 */
	private final String apiKey;

	/**
	 * the app version sent as the ver query parameter
	 */
	private final int appVersion;

	/**
	 * the web service URL, without a trailing "/" (the resource paths start with one)
	 */
	private final String serviceURL;

	/**
	 * @param _apiKey the API key, can be null
	 * @param _appVersion the app version code
	 * @param _serviceURL the web service URL
	 */
	public SLMAPIBridgeProperties(String _apiKey, int _appVersion, String _serviceURL) {
		this.apiKey = _apiKey;
		this.appVersion = _appVersion;
		// The URL is stored as given. Nothing here removes a trailing "/", so the caller must pass
		// it without one.
		this.serviceURL = _serviceURL;
	}

	/**
	 * @return the API key, can be null
	 */
	public String getAPIKey() {
		return this.apiKey;
	}

	/**
	 * @return the app version code
	 */
	public int getAppVersion() {
		return this.appVersion;
	}

	/**
	 * @return the web service URL
	 */
	public String getServiceURL() {
		return this.serviceURL;
	}

	/**
	 * Override to target the integration development environment
	 * @return true if the integration requests target the development environment
	 */
	public boolean isIntegrationDevEnv() {
		return false;
	}
}
