/*
 * Builds a PUT on a social group, with the group id in the path and four integer body params for
 * joining, leaving, membership visibility and notifications. Callers set the values through the
 * public fields after construction.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Social group membership update, with the group id in the path.
 */
public class SocialGroupPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroup> {

	/**
	 * join and leave are separate params; this class does not prevent both from being set in one
	 * request.
	 */
	public final HTTPRequestEditIntegerParam join;
	public final HTTPRequestEditIntegerParam leave;
	/**
	 * is_membership_visible and receive_notification are integer flags, set by number.
	 */
	public final HTTPRequestEditIntegerParam is_membership_visible;
	public final HTTPRequestEditIntegerParam receive_notification;

	/**
	 * @param id of the social group used in the request path
	 */
	public SocialGroupPutRequestParamSet(int id) {
		// Stores the group id as the path param before the body params are created.
		super(id);
		this.join = new HTTPRequestEditIntegerParam("join");
		this.leave = new HTTPRequestEditIntegerParam("leave");
		this.is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");
		this.receive_notification = new HTTPRequestEditIntegerParam("receive_notification");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// All four are added on each call, in declaration order, set or not.
		editParams.add(this.join);
		editParams.add(this.leave);
		editParams.add(this.is_membership_visible);
		editParams.add(this.receive_notification);
	}
}
