/*
 * Describes the body of a request that updates one user calendar. The id given to the constructor
 * goes to the by-int-id base class, and five edit params are built with no value for the caller to
 * fill. The override hands those same five objects, in a fixed order, to whatever list it is
 * given. Values set on the public fields before that list is filled are the ones it carries.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * User calendar update, with the calendar id in the path.
 */
public class UserCalendarPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<UserCalendar> {

	/**
	 * Each field is final and public, so callers set a value on the existing param object instead
	 * of replacing it; the string passed to each constructor names the param.
	 */
	public final HTTPRequestEditIntegerParam subscribe;
	public final HTTPRequestEditStringParam name;
	public final HTTPRequestEditLongParam active_from;
	public final HTTPRequestEditLongParam active_until;
	public final HTTPRequestEditStringParam color;

	/**
	 * @param id of the user calendar used in the request path
	 */
	public UserCalendarPutRequestParamSet(int id) {
		// Java requires the super call first, so the id reaches the base class before any of the
		// params exist.
		super(id);
		this.subscribe = new HTTPRequestEditIntegerParam("subscribe");
		this.name = new HTTPRequestEditStringParam("name");
		this.active_from = new HTTPRequestEditLongParam("active_from");
		this.active_until = new HTTPRequestEditLongParam("active_until");
		this.color = new HTTPRequestEditStringParam("color");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Only appends to the list it receives, in declaration order; it neither clears the list
		// nor checks what is already in it.
		editParams.add(this.subscribe);
		editParams.add(this.name);
		editParams.add(this.active_from);
		editParams.add(this.active_until);
		editParams.add(this.color);
	}
}
