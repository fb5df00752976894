package com.dravizo.studentlifemobileapi;

import com.dravizo.studentlifemobileapi.resource.User;

/**
 * Receives session and connection events from the API layer and keeps the last connection state to
 * drop repeats.
 */
public abstract class SLMAPICallBack {



	/**
	 * Values stored in lastState and passed to connectionStateChanged.
	 */
	public class ConnectionState {

	    public static final byte NOT_CONNECTED = 0;
	    public static final byte CONNECTING = 1; // intermediate state
	    public static final byte CONNECTED = 2;

	}

	public class SessionErrorCodes {

		public static final int NETWORK_ERROR = 0;
		public static final int BAD_CREDENTIALS = 1;
		public static final int FORBIDDEN_ACCOUNT_SUSPENDED = 2;
		public static final int FORBIDDEN_ACCOUNT_INACTIVE = 3;
		public static final int FORBIDDEN_TRIAL_EXPIRED = 4;
		public static final int FORBIDDEN_WHITE_LABEL_BAD_SCHOOL = 5;
		public static final int FORBIDDEN_GENERIC_ENFORCE_WHITE_LABEL = 6;
		/**
		 * There is no code 7 in this list.
		 */
		public static final int ANY_OTHER_ERROR = 8;

	}

	/**
	 * Starts as NOT_CONNECTED, so a first change to NOT_CONNECTED is not reported.
	 */
	private byte lastState = ConnectionState.NOT_CONNECTED;


	public abstract void networkErrorOccurred();
	public abstract void userVerifyErrorOccurred();

	public abstract void connectionErrorOccurred(int connectionError, Object object);

	public abstract void connectionStateChanged(byte state, User user, boolean isCommetInLogOutMode);

	/**
	 * Maps an HTTP error response to one of the {@link SessionErrorCodes} and reports it
	 * through {@link #connectionErrorOccurred(int, Object)}.
	 * @param responseCode the HTTP response code
	 * @param responseBody the HTTP response body
	 */
	void connectionHttpErrorOccurred(int responseCode, String responseBody) {

		// Any other code, or a 403 with some other body, reports nothing.
		if (responseCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_UNAUTHORIZED) {
			//401: bad credentials
			connectionErrorOccurred(SLMAPICallBack.SessionErrorCodes.BAD_CREDENTIALS, null);
		}
		else if (responseCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_FORBIDDEN && "".equals(responseBody)) {
			//403 with an empty body: the account is suspended
			connectionErrorOccurred(SLMAPICallBack.SessionErrorCodes.FORBIDDEN_ACCOUNT_SUSPENDED, null);
		}
		else if (responseCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_FORBIDDEN && "inactive account".equals(responseBody)) {
			//403: the account was deactivated
			connectionErrorOccurred(SLMAPICallBack.SessionErrorCodes.FORBIDDEN_ACCOUNT_INACTIVE, null);
		}
		else if (responseCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_FORBIDDEN && "trial expired".equals(responseBody)) {
			//403: the account trial expired
			connectionErrorOccurred(SLMAPICallBack.SessionErrorCodes.FORBIDDEN_TRIAL_EXPIRED, null);
		}
	}

	void setConnectionState(byte newState, User user) {
		this.setConnectionState(newState, user, false);
	}

	/**
	 * Repeating the current state is ignored, so listeners see each change once.
	 */
	void setConnectionState(byte newState, User user, boolean isCommetInLogOutMode) {

		//only notify if the state changed
		if (newState != this.lastState) {
			this.lastState = newState;
			this.connectionStateChanged(this.lastState, user, isCommetInLogOutMode);
		}
	}

	/**
	 * Marks the session as already connected without firing connectionStateChanged, so a following
	 * CONNECTED is also silent.
	 */
	void setInitialConnectionState() {
		this.lastState = SLMAPICallBack.ConnectionState.CONNECTED;
	}


}
