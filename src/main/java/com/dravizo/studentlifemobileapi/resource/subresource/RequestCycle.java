package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created to handle a request cycle object (a request and its expected response),
 * usually received as an array of request cycles.
 */
public class RequestCycle extends AbstractResource.AbstractSubResource {

	/**
	 * Key path strings, not read inside this class.
	 */
	public static final String RESPONSE_URL = "response.url";
	public static final String COOKIES_PASSWORD_PREFIX = "response.headers.cookies.";
	
	public final JSONObject request;
	public final JSONObject response;
	
	public final String url;
	
	public final String request_method;
	public final String request_env;
	public final JSONObject body;
	public final JSONObject headers;
	
	public final String match_field;
	public final String match_str;
	public final String temp_password;
	
	
	/**
	 * Constructor of this request cycle object
	 * @param json_object the json object used to create this resource
	 */
	public RequestCycle(JSONObject json_object) throws JSONException {
		// Nested request and response objects must both be present, each with every key read
		// below.
		this.request = json_object.getJSONObject("request");
		this.response = json_object.getJSONObject("response");
		
		this.url = this.request.getString("url");
		
		this.request_method = this.request.getString("request_method");
		this.request_env = this.request.getString("request_env");
		this.body = this.request.getJSONObject("body");
		this.headers = this.request.getJSONObject("headers");
		
		this.match_field = this.response.getString("match_field");
		this.match_str = this.response.getString("match_str");
		
		// The key is read literally with its leading "$".
		this.temp_password = this.response.getString("$temp_password");
	}
	
	
	/**
	 * Method to create an array of request cycle objects from a json object array
	 * @param json_array the json array which corresponds to an array of json objects 
	 * each corresponding to a request cycle object
	 * @return the list of request cycle objects from the given json array
	 */
	public static List<RequestCycle> createListFromJSON(JSONArray json_array) throws JSONException {
		List<RequestCycle> result_list = new ArrayList<RequestCycle>();
		int length = json_array.length();
		for (int i = 0; i < length; i++) {
			JSONObject json_object = json_array.getJSONObject(i);
			RequestCycle request_cycle = new RequestCycle(json_object);
			result_list.add(request_cycle);
		}
		
		return result_list;
	}

}
