/*
 * Builds a PUT on a campus service provider, with its id as a path param and five body params for
 * check-in verification, rating and feedback. The constructor only creates the params. Callers set
 * every value, the path id included, through public fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * PUT param set for CampusServiceProvider: check-in verification and feedback.
 */
public class CampusServiceProviderPutRequestParamSet extends AbstractPutRequestParamSet<CampusServiceProvider> {

	/**
	 * Public, unlike the id in AbstractPutByIntIdRequestParamSet, because no constructor takes the
	 * id: callers set its value on this field.
	 */
	public final HTTPRequestPathIntegerParam service_provider_id;
	public final HTTPRequestEditIntegerParam verified_checkin_id;
	/**
	 * An integer percentage param; this class applies no range check.
	 */
	public final HTTPRequestEditIntegerParam user_rating_percent;
	public final HTTPRequestEditStringParam user_feedback_text;
	/**
	 * checkin_verification_method and checkin_verification_data are separate params; nothing here
	 * ties one to the other.
	 */
	public final HTTPRequestEditIntegerParam checkin_verification_method;
	public final HTTPRequestEditStringParam checkin_verification_data;

	/**
	 * Creates the param set, no value set
	 */
	public CampusServiceProviderPutRequestParamSet() {
		// Created without a value, yet it is added to the path params on every call, set or not.
		this.service_provider_id = new HTTPRequestPathIntegerParam();
		this.verified_checkin_id = new HTTPRequestEditIntegerParam("verified_checkin_id");
		this.user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
		this.user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
		this.checkin_verification_method = new HTTPRequestEditIntegerParam("checkin_verification_method");
		this.checkin_verification_data = new HTTPRequestEditStringParam("checkin_verification_data");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The only path param contributed.
		result.add(this.service_provider_id);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// All five body params are added on each call, in declaration order.
		editParams.add(this.verified_checkin_id);
		editParams.add(this.user_rating_percent);
		editParams.add(this.user_feedback_text);
		editParams.add(this.checkin_verification_method);
		editParams.add(this.checkin_verification_data);
	}
}
