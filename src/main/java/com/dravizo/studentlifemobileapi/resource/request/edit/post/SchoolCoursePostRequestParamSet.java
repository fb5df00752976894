/*
 * Describes a POST creating a course. The program passed to the constructor fills a private field
 * named program, course_name and program_name are public for the caller, and all three go in that
 * order to the list given to fillListWithRequestEditParams.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for SchoolCourse: a new course of a program.
 */
public class SchoolCoursePostRequestParamSet extends AbstractPostRequestParamSet<SchoolCourse> {

	private final HTTPRequestEditStringParam program;
	public final HTTPRequestEditStringParam course_name;
	public final HTTPRequestEditStringParam program_name;

	/**
	 * @param program the program of the course
	 */
	public SchoolCoursePostRequestParamSet(String program) {
		this.program = new HTTPRequestEditStringParam("program");
		this.course_name = new HTTPRequestEditStringParam("course_name");
		this.program_name = new HTTPRequestEditStringParam("program_name");
		// A null program leaves the field unset, so its getPrimitiveObjectValueForJSON returns
		// null.
		this.program.setValue(program);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.program);
		editParams.add(this.course_name);
		editParams.add(this.program_name);
	}
}
