/*
 * Holds the signed-in user's credentials, server session and user record in memory, and converts
 * them to and from one JSON string for persistence. cacheUserInfos records the credentials after a
 * login, and the two setters store the server's session and user. getCacheContentToString
 * serialises everything, and setCacheContent restores it from a saved string. The stored app
 * version code decides whether a restored session is kept: a session saved by a different app
 * version is dropped, while credentials and user are still restored.
 */
package com.dravizo.studentlifemobileapi.cache;

import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCredentialsCache {
	private static final String APP_VERSION_CODE = "appVersionCode";

	private static final String USER_KEY = "user";
	private static final String SESSION_KEY = "session";

	private static final String USER_EMAIL_KEY = "userEmail";
	private static final String USER_PASSWORD_KEY = "userPassword";
	private static final String SCHOOL_ID_KEY = "schoolId";

	/**
	 * Version code of the app that wrote the cache. It stays 0 until setCacheContent runs, so a
	 * cache saved before any restore records 0.
	 */
	private int appVersionCode;

	@Nullable
	private String userEmail;//user email from caching
	@Nullable
	private String userPasswordMD5Hash;//user password from caching
	@Nullable
	private Session session;//session response
	@Nullable
	private User user;

	@Nullable
	private Integer enforcedSchoolId;//school id used to login


	/**
	 * Leaves session and user untouched. The school id may be null.
	 */
	public void cacheUserInfos(String userEmail, String userPasswordMD5Hash, Integer enforcedSchoolId) {
		this.userEmail = userEmail;
		this.userPasswordMD5Hash = userPasswordMD5Hash;
		this.enforcedSchoolId = enforcedSchoolId;
	}

	//to json
	public String getCacheContentToString() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(APP_VERSION_CODE, this.appVersionCode);
		// org.json drops a key whose value is null, so a null email or password is simply absent
		// from the output.
		json.put(USER_EMAIL_KEY, this.userEmail);
		json.put(USER_PASSWORD_KEY, this.userPasswordMD5Hash);

		if (this.enforcedSchoolId != null) {
			json.put(SCHOOL_ID_KEY, this.enforcedSchoolId);
		}

		if (this.user != null) {
			// Nested resources are stored as JSON strings rather than objects, which is why
			// setCacheContent reads them back with the string helper.
			json.put(USER_KEY, this.user.toJSONString());
		}

		if (this.session != null) {
			json.put(SESSION_KEY, this.session.toJSONString());
		}

		return json.toString();
	}

	//For login credentials
	@Nullable
	public Integer getEnforcedSchoolId() {
		return enforcedSchoolId;
	}

	//For cache credentials
	@Nullable
	public Session getSession() {
		return session;
	}

	@Nullable
	public User getUser() {
		return user;
	}

	//For cache credentials
	@Nullable
	public String getUserEmail() {
		return userEmail;
	}

	//For cache credentials
	@Nullable
	public String getUserPasswordMD5Hash() {
		return userPasswordMD5Hash;
	}

	//from json
	public void setCacheContent(String cacheContent, int appVersionCode) throws JSONException {
		// With no cached data, every field keeps its current value.
		if ((cacheContent == null) || "".equals(cacheContent)) {
			return;//cached data does not exists for the user
		}
		JSONObject json = new JSONObject(cacheContent);


		// A cache with no version key counts as version 0, so its session is kept only if the
		// current version is also 0.
		this.appVersionCode = Utils.getJSONOptionalInteger(json, APP_VERSION_CODE, 0);


		this.userEmail = Utils.getJSONOptionalString(json, USER_EMAIL_KEY);
		this.userPasswordMD5Hash = Utils.getJSONOptionalString(json, USER_PASSWORD_KEY);
		this.enforcedSchoolId = Utils.getJSONOptionalInteger(json, SCHOOL_ID_KEY);

		String userJson = Utils.getJSONOptionalString(json, USER_KEY);
		if (userJson != null) {
			setUser(new User(userJson));
		}


		// Example: a cache written by version 12 and read by version 13 sets the session to null
		// and appVersionCode to 13, so the next save records 13. The user is restored in both
		// cases.
		if (this.appVersionCode == appVersionCode) {
			String sessionJson = Utils.getJSONOptionalString(json, SESSION_KEY);
			if (sessionJson != null) {
				setSession(new Session(sessionJson));
			}
		} else {
			this.appVersionCode = appVersionCode;

			//session will be null
			setSession(null);
		}


	}

	/**
	 * Each change is logged with the session id, or with null when the session is cleared.
	 */
	public void setSession(@Nullable Session session) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_SESSION_CALLS, "Session ID : " + ((session == null ? "null" : session.id)));
		this.session = session;
	}

	public void setUser(@Nullable User user) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_SESSION_CALLS, "User ID : " + ((user == null ? "null" : user.id)));
		this.user = user;
	}

}
