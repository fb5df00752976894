/*
 * Describes the body of a PUT on one user event, whose integer id goes to the superclass to name
 * it in the request path. The constructor builds twenty-four edit params, each named by the body
 * field it fills, and fillListWithRequestEditParams appends all of them to the caller's list in
 * declaration order. Four of them are array params whose PrimitiveObjectsArray values are turned
 * into JSON array text, nested arrays included.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class UserEventPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<UserEvent> {
	
	
	public final HTTPRequestEditIntegerParam bulk_update_type;
	public final HTTPRequestEditIntegerParam bulk_update_cal_id;
	
	public final HTTPRequestEditStringParam title;
	/**
	 * start, end and alert_time are long params, so values beyond the int range fit.
	 */
	public final HTTPRequestEditLongParam start;
	public final HTTPRequestEditLongParam end;
	public final HTTPRequestEditStringParam description;
	public final HTTPRequestEditStringParam image_url;
	public final HTTPRequestEditStringParam location;
	/**
	 * Double params, so fractional coordinates keep their precision.
	 */
	public final HTTPRequestEditDoubleParam latitude;
	public final HTTPRequestEditDoubleParam longitude;
	public final HTTPRequestEditLongParam alert_time;
	public final HTTPRequestEditIntegerParam status;
	public final HTTPRequestEditIntegerParam type;
	public final HTTPRequestEditIntegerParam extra_id;
	public final HTTPRequestEditIntegerParam ref_id;
	public final HTTPRequestEditStringParam extra_str;
	public final HTTPRequestEditIntegerParam extra_status;
	public final HTTPRequestEditIntegerParam rank;
	/**
	 * An array param: HTTPRequestEditArrayParam turns its PrimitiveObjectsArray into a JSONArray,
	 * recursing into nested arrays, so a value holding [1, 2] followed by 3 is sent as the text
	 * [[1,2],3].
	 */
	public final HTTPRequestEditArrayParam rank_reorder;
	/**
	 * is_recurring and is_all_day are integer params, so these flags are sent as numbers.
	 */
	public final HTTPRequestEditIntegerParam is_recurring;
	public final HTTPRequestEditIntegerParam is_all_day;
	/**
	 * The three times_to_* fields are array params too, each serialized the same way as
	 * rank_reorder.
	 */
	public final HTTPRequestEditArrayParam times_to_add;
	public final HTTPRequestEditArrayParam times_to_remove;
	public final HTTPRequestEditArrayParam times_to_replace;
	
	
	/**
	 * @param eventId of the event used in the request path
	 */
	public UserEventPutRequestParamSet(int eventId) {
		// The event id must reach the superclass before the fields are built, since the super call
		// has to come first.
		super(eventId);
		
		this.bulk_update_type = new HTTPRequestEditIntegerParam("bulk_update_type");
		this.bulk_update_cal_id = new HTTPRequestEditIntegerParam("bulk_update_cal_id");
		
		this.title = new HTTPRequestEditStringParam("title");
		this.start = new HTTPRequestEditLongParam("start");
		this.end = new HTTPRequestEditLongParam("end");
		this.description = new HTTPRequestEditStringParam("description");
		this.image_url = new HTTPRequestEditStringParam("image_url");
		this.location = new HTTPRequestEditStringParam("location");
		this.latitude = new HTTPRequestEditDoubleParam("latitude");
		this.longitude = new HTTPRequestEditDoubleParam("longitude");
		this.alert_time = new HTTPRequestEditLongParam("alert_time");
		this.status = new HTTPRequestEditIntegerParam("status");
		this.type = new HTTPRequestEditIntegerParam("type");
		this.extra_id = new HTTPRequestEditIntegerParam("extra_id");
		this.ref_id = new HTTPRequestEditIntegerParam("ref_id");
		this.extra_str = new HTTPRequestEditStringParam("extra_str");
		this.extra_status = new HTTPRequestEditIntegerParam("extra_status");
		this.rank = new HTTPRequestEditIntegerParam("rank");
		this.rank_reorder = new HTTPRequestEditArrayParam("rank_reorder");
		this.is_recurring = new HTTPRequestEditIntegerParam("is_recurring");
		this.is_all_day = new HTTPRequestEditIntegerParam("is_all_day");
		this.times_to_add = new HTTPRequestEditArrayParam("times_to_add");
		this.times_to_remove = new HTTPRequestEditArrayParam("times_to_remove");
		this.times_to_replace = new HTTPRequestEditArrayParam("times_to_replace");
	}
	
	/**
	 * Appends all twenty-four params, each once. Adding a field means building it in the
	 * constructor, since a final field must be assigned there, and also adding it here, since an
	 * unlisted param is not supplied.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.bulk_update_type);
		editParams.add(this.bulk_update_cal_id);
		editParams.add(this.title);
		editParams.add(this.start);
		editParams.add(this.end);
		editParams.add(this.description);
		editParams.add(this.image_url);
		editParams.add(this.location);
		editParams.add(this.latitude);
		editParams.add(this.longitude);
		editParams.add(this.alert_time);
		editParams.add(this.status);
		editParams.add(this.type);
		editParams.add(this.extra_id);
		editParams.add(this.ref_id);
		editParams.add(this.extra_str);
		editParams.add(this.extra_status);
		editParams.add(this.rank);
		editParams.add(this.rank_reorder);
		editParams.add(this.is_recurring);
		editParams.add(this.is_all_day);
		editParams.add(this.times_to_add);
		editParams.add(this.times_to_remove);
		editParams.add(this.times_to_replace);
	}
}
