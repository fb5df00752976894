package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * State of a school course page shared by the page, its footer and its tabs (courses, syllabus,
 * grades). The page fills it as the course data loads; the tabs read it when they refresh.
 */
public class CoursePageCommonInfo {

	/** Id of the course on the web service */
	public int schoolCourseId;
	/** Id of the course in the local schedule database */
	public int schoolCourseLocalId;

	/** The course with its calendar, null until loaded */
	@Nullable
	public SchoolCourseInfo schoolCourseInfo = null;

	/** The user's semesters, sorted by the page */
	public final List<UserCalendar> semestersList = new ArrayList<UserCalendar>();
	/** The names of the semesters of semestersList */
	public final Set<String> semestersNameSet = new LinkedHashSet<String>();

	/** The course times offered by the school, one list per section, in section order */
	public final List<List<SchoolCourseTime>> sectionsList = new ArrayList<List<SchoolCourseTime>>();
	/** The course time codes of the sections of sectionsList, in the same order */
	public final Set<String> courseTimeCodeSet = new LinkedHashSet<String>();

	/** Local ids of the course times the user has in the schedule */
	public final Set<Integer> currentSchoolCourseTimeIdSet = new HashSet<Integer>();

	/** True when one of the user's course times is in an integration semester */
	public boolean hasIntegrationSemesterCourseTimes = false;
	/** True when all the user's course times are in ongoing semesters */
	public boolean hasOnlyOnGoingCourseTimes = true;
}
