/*
 * Builds a PUT on a school course, with the course id in the path from
 * AbstractPutByIntIdRequestParamSet and six body params. Two are array params for times and course
 * time ids. The rest are integer params for the calendar and timetable flags. Callers set them all
 * after construction.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * School course update (timetable and course times), with the school course id in the path.
 */
public class SchoolCoursePutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SchoolCourse> {

	public final HTTPRequestEditIntegerParam calendar_id;
	/**
	 * times and course_time_ids are array params; their element layout is not defined in this
	 * class.
	 */
	public final HTTPRequestEditArrayParam times;
	public final HTTPRequestEditArrayParam course_time_ids;
	/**
	 * add_to_timetable, remove_from_timetable and auto_leave_group are independent integer params;
	 * nothing here stops add and remove from both being set.
	 */
	public final HTTPRequestEditIntegerParam add_to_timetable;
	public final HTTPRequestEditIntegerParam remove_from_timetable;
	public final HTTPRequestEditIntegerParam auto_leave_group;

	/**
	 * @param id of the school course used in the request path
	 */
	public SchoolCoursePutRequestParamSet(int id) {
		// Stores the course id as the path param before the body params are created.
		super(id);
		this.calendar_id = new HTTPRequestEditIntegerParam("calendar_id");
		this.times = new HTTPRequestEditArrayParam("times");
		this.course_time_ids = new HTTPRequestEditArrayParam("course_time_ids");
		this.add_to_timetable = new HTTPRequestEditIntegerParam("add_to_timetable");
		this.remove_from_timetable = new HTTPRequestEditIntegerParam("remove_from_timetable");
		this.auto_leave_group = new HTTPRequestEditIntegerParam("auto_leave_group");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// All six are added on each call, in declaration order, set or not.
		editParams.add(this.calendar_id);
		editParams.add(this.times);
		editParams.add(this.course_time_ids);
		editParams.add(this.add_to_timetable);
		editParams.add(this.remove_from_timetable);
		editParams.add(this.auto_leave_group);
	}
}
