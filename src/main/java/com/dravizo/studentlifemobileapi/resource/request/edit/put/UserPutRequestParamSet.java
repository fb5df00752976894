/*
 * Collects the parameters for a PUT request that edits a User. There is one unnamed integer path
 * parameter for the user id and a fixed set of named edit parameters, each created with the key
 * string it is sent under. The constructor builds every parameter object once and stores it in a
 * final public field, so callers set values on those fields instead of replacing them. The two
 * overrides hand the objects to AbstractPutRequestParamSet as separate lists. The path list
 * carries only id, and every other field goes into the edit list.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditBooleanParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class UserPutRequestParamSet extends AbstractPutRequestParamSet<User> {

	/**
	 * Built with no name, unlike the edit parameters, and kept out of the edit list; it receives a
	 * value in the constructor only when a non-null user id is given.
	 */
	public final HTTPRequestPathIntegerParam id;
	/**
	 * The only array-typed edit parameter. Each field's wrapper type (string, integer, long,
	 * double, boolean or array) fixes the kind of value carried under that key.
	 */
	public final HTTPRequestEditArrayParam fb_uids;

	public final HTTPRequestEditStringParam firstname;
	public final HTTPRequestEditStringParam lastname;
	public final HTTPRequestEditStringParam secondary_email;
	/**
	 * Yes/no style fields such as this one, is_freshman, nearby_online, block and unfriend are
	 * integer parameters, while global_notify and campus_group_notify use the boolean type, so
	 * values must be given in the matching type.
	 */
	public final HTTPRequestEditIntegerParam is_remove_secondary_email;
	public final HTTPRequestEditIntegerParam school_id;

	public final HTTPRequestEditStringParam avatar_url;
	public final HTTPRequestEditStringParam avatar_thumb_url;
	public final HTTPRequestEditStringParam cover_photo_url;

	public final HTTPRequestEditStringParam looking_for;
	public final HTTPRequestEditIntegerParam relationship_status;
	public final HTTPRequestEditStringParam birthdate;

	public final HTTPRequestEditStringParam academic_status;
	public final HTTPRequestEditIntegerParam year_of_graduation;
	public final HTTPRequestEditIntegerParam is_freshman;
	public final HTTPRequestEditStringParam programs_of_study;

	public final HTTPRequestEditBooleanParam global_notify;
	public final HTTPRequestEditBooleanParam campus_group_notify;
	public final HTTPRequestEditIntegerParam user_cal_share;

	public final HTTPRequestEditStringParam new_password;
	public final HTTPRequestEditStringParam current_password;

	public final HTTPRequestEditLongParam facebook_uid;
	public final HTTPRequestEditDoubleParam latitude;
	public final HTTPRequestEditDoubleParam longitude;
	public final HTTPRequestEditIntegerParam nearby_online;

	public final HTTPRequestEditIntegerParam block;
	public final HTTPRequestEditIntegerParam unfriend;

	public final HTTPRequestEditStringParam twitter_handler;
	public final HTTPRequestEditStringParam instagram_handler;
	public final HTTPRequestEditLongParam instagram_uid;

	public final HTTPRequestEditIntegerParam is_membership_visible;
	public final HTTPRequestEditIntegerParam receive_app_social_emails;

	/**
	 * Delegates with a null user id, so the path id stays without a value unless the caller sets
	 * it on the field afterwards.
	 */
	public UserPutRequestParamSet(boolean dev) {
		this(dev, null);
	}

	public UserPutRequestParamSet(boolean dev, Integer userId) {
		this.id = new HTTPRequestPathIntegerParam();
		// A null userId skips setValue and leaves the path parameter in its initial state. For
		// example, (true, 42) gives id the value 42, while (true, null) gives it none.
		if(userId != null) {
			this.id.setValue(userId);
		}

		// Passes the dev flag to the inherited setter; the flag has no other use in this class.
		this.setIntegrationDevEnv(dev);

		// Each string literal below is the key the value is sent under. Renaming a field leaves
		// the request unchanged, but editing a literal changes it.
		this.fb_uids = new HTTPRequestEditArrayParam("fb_uids");

		this.firstname = new HTTPRequestEditStringParam("firstname");
		this.lastname = new HTTPRequestEditStringParam("lastname");
		this.secondary_email = new HTTPRequestEditStringParam("secondary_email");
		this.is_remove_secondary_email  = new HTTPRequestEditIntegerParam("is_remove_secondary_email");
		this.school_id = new HTTPRequestEditIntegerParam("school_id");

		this.avatar_url = new HTTPRequestEditStringParam("avatar_url");
		this.avatar_thumb_url = new HTTPRequestEditStringParam("avatar_thumb_url");
		this.cover_photo_url = new HTTPRequestEditStringParam("cover_photo_url");

		this.looking_for = new HTTPRequestEditStringParam("looking_for");
		this.relationship_status = new HTTPRequestEditIntegerParam("relationship_status");
		this.birthdate = new HTTPRequestEditStringParam("birthdate");

		this.academic_status = new HTTPRequestEditStringParam("academic_status");
		this.year_of_graduation = new HTTPRequestEditIntegerParam("year_of_graduation");
		this.is_freshman = new HTTPRequestEditIntegerParam("is_freshman");
		this.programs_of_study = new HTTPRequestEditStringParam("programs_of_study");

		this.global_notify = new HTTPRequestEditBooleanParam("global_notify");
		this.campus_group_notify = new HTTPRequestEditBooleanParam("campus_group_notify");
		this.user_cal_share = new HTTPRequestEditIntegerParam("user_cal_share");

		this.new_password = new HTTPRequestEditStringParam("new_password");
		this.current_password = new HTTPRequestEditStringParam("current_password");

		this.facebook_uid = new HTTPRequestEditLongParam("facebook_uid");
		this.latitude = new HTTPRequestEditDoubleParam("latitude");
		this.longitude = new HTTPRequestEditDoubleParam("longitude");
		this.nearby_online = new HTTPRequestEditIntegerParam("nearby_online");

		this.block = new HTTPRequestEditIntegerParam("block");
		this.unfriend = new HTTPRequestEditIntegerParam("unfriend");

		this.twitter_handler = new HTTPRequestEditStringParam("twitter_handler");
		this.instagram_handler = new HTTPRequestEditStringParam("instagram_handler");
		this.instagram_uid = new HTTPRequestEditLongParam("instagram_uid");


		this.is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");
		this.receive_app_social_emails = new HTTPRequestEditIntegerParam("receive_app_social_emails");


	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> result) {

		// Adds all 32 edit parameters to the caller-supplied list in declaration order. A field
		// created in the constructor but not added here would be missing from the list the
		// superclass receives.
		result.add(this.fb_uids);
		result.add(this.firstname);
		result.add(this.lastname);
		result.add(this.secondary_email);
		result.add(this.is_remove_secondary_email);
		result.add(this.school_id);
		result.add(this.avatar_url);
		result.add(this.avatar_thumb_url);
		result.add(this.cover_photo_url);
		result.add(this.looking_for);
		result.add(this.relationship_status);
		result.add(this.birthdate);
		result.add(this.academic_status);
		result.add(this.year_of_graduation);
		result.add(this.is_freshman);
		result.add(this.programs_of_study);
		result.add(this.global_notify);
		result.add(this.campus_group_notify);
		result.add(this.user_cal_share);
		result.add(this.new_password);
		result.add(this.current_password);
		result.add(this.facebook_uid);
		result.add(this.latitude);
		result.add(this.longitude);
		result.add(this.nearby_online);
		result.add(this.block);
		result.add(this.unfriend);

		result.add(this.twitter_handler);
		result.add(this.instagram_handler);
		result.add(this.instagram_uid);

		result.add(this.is_membership_visible);
		result.add(this.receive_app_social_emails);

	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// id is the only path parameter, so this list always gets exactly one entry, whether or
		// not id has a value.
		result.add(this.id);
	}

}
