package com.dravizo.studentlifemobileapi;

/**
 * 
 * This class represents an HTTP response 
 *
 */
public class SLMAPIHTTPRequestResponse {

	/**
	 * Pseudo status code representing a network failure (no HTTP response received)
	 */
	public static final int HTTP_STATUS_CODE_NETWORK = -1;
	
	/**
	 * Pseudo status code representing a failure to parse the response
	 */
	public static final int HTTP_STATUS_CODE_PARSING = -2;
	
	/**
	 * Real HTTP codes; the negative codes above never come from a server.
	 */
	public static final int HTTP_STATUS_CODE_OK = 200;
	public static final int HTTP_STATUS_CODE_CREATED = 201;
	public static final int HTTP_STATUS_CODE_NO_CONTENT = 204;
	public static final int HTTP_STATUS_CODE_UNAUTHORIZED = 401;
	public static final int HTTP_STATUS_CODE_FORBIDDEN = 403;
	public static final int HTTP_STATUS_CODE_NOT_FOUND = 404;
	public static final int HTTP_STATUS_CODE_CONFLICT = 409;
	/**
	 * Despite the name this is 504, not 500.
	 */
	public static final int HTTP_STATUS_CODE_SERVER_ERROR = 504;
	public static final int HTTP_STATUS_CODE_SERVICE_UNAVAILABLE = 503;

	/**
	 * Known response body texts, compared against raw bodies elsewhere.
	 */
	public static final String HTTP_MESSAGE_BODY_FORBIDDEN = "Forbidden";
	public static final String HTTP_MESSAGE_BODY_USERNAME = "username";
	public static final String HTTP_MESSAGE_BODY_ACCOUNT_DATA = "account_data";
	
	/**
	 * The query URL used to retrieve this resource
	 */
	public final String initialQueryURL;
	
	/**
	 * 
	 * The HTTP response code
	 */
	public final int responseCode;
	
	/**
	 * the response body
	 */
	public final String responseBody;
			
			
	/**
	 * Constructor
	 * @param initialQueryURL The URL that was called to generate this response
	 * @param responseCode the HTTP response code
	 * @param responseBody the response body
	 */
	public SLMAPIHTTPRequestResponse(String initialQueryURL, int responseCode, String responseBody) {
		// The fields are final, so a response cannot change once built.
		this.initialQueryURL = initialQueryURL;
		this.responseCode = responseCode;
		this.responseBody = responseBody;
	}

}
