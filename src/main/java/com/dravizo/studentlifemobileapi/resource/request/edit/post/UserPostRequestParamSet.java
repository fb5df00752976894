/*
 * Describes the body of a token-authenticated POST that creates a user. The constructor builds
 * twenty edit params, each named by the string it is given. fillListWithRequestEditParams appends
 * all of them to the list the caller supplies, and the path param list is left empty. Only gender
 * gets a value here, so every other value comes from callers through the public final fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class UserPostRequestParamSet extends AbstractPostRequestParamSet<User> {
	
	public static final String ERROR_EMAIL_BODY = "email";
	public static final String ERROR_AGE_BODY = "age";
	public static final String ERROR_INTEGRATION_BODY = "integration";
	
	
	
	
	/**
	 * Each param field is final and assigned in the constructor, so callers change values through
	 * the param objects rather than by replacing them. A new field must be assigned in the
	 * constructor and also added in fillListWithRequestEditParams, or it will not be among the
	 * params this set supplies.
	 */
	public final HTTPRequestEditStringParam email;
	public final HTTPRequestEditStringParam firstname;
	public final HTTPRequestEditStringParam lastname;
	
	/**
	 * Private, unlike its siblings, so code outside this class cannot reach it; its value is set
	 * in the constructor and nowhere else in this class.
	 */
	private final HTTPRequestEditStringParam gender;
	public final HTTPRequestEditStringParam birthdate;
	
	public final HTTPRequestEditIntegerParam school_id;
	
	public final HTTPRequestEditStringParam password;
	
	public final HTTPRequestEditIntegerParam year_of_graduation;
	public final HTTPRequestEditStringParam academic_status;
	public final HTTPRequestEditIntegerParam relationship_status;
	
	public final HTTPRequestEditStringParam device_identifier;
	
	/**
	 * These flag-like fields are integer params, so callers pass numbers rather than booleans.
	 */
	public final HTTPRequestEditIntegerParam is_permanent_account;
	public final HTTPRequestEditIntegerParam is_freshman;
	
	public final HTTPRequestEditStringParam programs_of_study;
	
	public final HTTPRequestEditStringParam twitter_handler;
	public final HTTPRequestEditStringParam instagram_handler;
	
	/**
	 * The only long-typed param in this set, so a uid beyond the int range still fits.
	 */
	public final HTTPRequestEditLongParam instagram_uid;
	public final HTTPRequestEditIntegerParam integration_data_id;
	public final HTTPRequestEditStringParam academic_account_username;
	public final HTTPRequestEditStringParam academic_account_password;
	
	
	/**
	 * Creates the request with the fields used for registering
	 */
	public UserPostRequestParamSet(boolean isIntegrationDevEnv) {
		// The superclass is set up first, as Java requires, and the integration flag is handed to
		// setIntegrationDevEnv before any param is built.
		super();
		
		this.setIntegrationDevEnv(isIntegrationDevEnv);
		
		this.email = new HTTPRequestEditStringParam("email");
		this.firstname = new HTTPRequestEditStringParam("firstname");
		this.lastname = new HTTPRequestEditStringParam("lastname");
		this.gender = new HTTPRequestEditStringParam("gender");
		this.gender.setValue("O"); // gender will always be O
		this.birthdate = new HTTPRequestEditStringParam("birthdate");
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		
		// password
		this.password = new HTTPRequestEditStringParam("password");
		
		this.year_of_graduation = new HTTPRequestEditIntegerParam("year_of_graduation");
		this.academic_status = new HTTPRequestEditStringParam("academic_status");
		this.relationship_status = new HTTPRequestEditIntegerParam("relationship_status");
		
		this.device_identifier = new HTTPRequestEditStringParam("device_identifier");
		
		this.is_permanent_account = new HTTPRequestEditIntegerParam("is_permanent_account");
		this.is_freshman = new HTTPRequestEditIntegerParam("is_freshman");
		
		this.programs_of_study = new HTTPRequestEditStringParam("programs_of_study");
		this.twitter_handler = new HTTPRequestEditStringParam("twitter_handler");
		this.instagram_handler = new HTTPRequestEditStringParam("instagram_handler");
		this.instagram_uid = new HTTPRequestEditLongParam("instagram_uid");
		
		this.integration_data_id = new HTTPRequestEditIntegerParam("integration_data_id");
		
		this.academic_account_username = new HTTPRequestEditStringParam("academic_account_username");
		this.academic_account_password = new HTTPRequestEditStringParam("academic_account_password");
	}
	
	
	
	
	
	/**
	 * Requests built from this set ask for token authentication.
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}
	
	/**
	 * Appends the twenty edit params to the given non-null list, one entry each and in a fixed
	 * order that matches the constructor.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		
		editParams.add(this.email);
		editParams.add(this.firstname);
		editParams.add(this.lastname);
		editParams.add(this.gender);
		editParams.add(this.birthdate);
		editParams.add(this.school_id);
		
		editParams.add(this.password);
		
		editParams.add(this.year_of_graduation);
		editParams.add(this.academic_status);
		editParams.add(this.relationship_status);
		
		editParams.add(this.device_identifier);
		
		editParams.add(this.is_permanent_account);
		editParams.add(this.is_freshman);
		editParams.add(this.programs_of_study);
		
		editParams.add(this.twitter_handler);
		editParams.add(this.instagram_handler);
		editParams.add(this.instagram_uid);
		
		editParams.add(this.integration_data_id);
		editParams.add(this.academic_account_username);
		editParams.add(this.academic_account_password);
	}
	
	/**
	 * Adds nothing, so this request carries no path params and the list is left as the caller
	 * passed it.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> pathParams) {
		// no path params
	}
}
