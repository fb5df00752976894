/*
 * Lets the user pick one section's set of course times for a single course time code, from section
 * lists supplied by a parent SchoolCourseSubPage. The constructor works on its own copy of those
 * lists, dropping ignored course times and any section that ends up empty or belongs to another
 * code. initComponents then fills a list adapter with header strings and section lists. The parent
 * page draws each section row, and tapping a row calls the parent's actionAddSection. The
 * filtering in the constructor must be done before initComponents reads sectionsList.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InflateParams")
public class SelectCourseSectionTimeSubPage extends AbstractSubPage {
	
	/**
	 * Parent SchoolCourseSubPage
	 */
	private final SchoolCourseSubPage parentPage;
	
	/**
	 * List of course time list for the current course/section
	 */
	private final List<List<SchoolCourseTime>> sectionsList;
	
	/**
	 * @param mainView
	 * @param parentPage
	 * @param course_time_code
	 * @param ignore_local_ids
	 * @param section_course_times
	 */
	public SelectCourseSectionTimeSubPage(MainView mainView, SchoolCourseSubPage parentPage, String course_time_code, Set<Integer> ignore_local_ids, List<List<SchoolCourseTime>> section_course_times) {
		super(mainView);
		this.parentPage = parentPage;
		
		// build a copy of section_course_times (the course time objects themselves are shared)
		// to not modify section_course_times
		this.sectionsList = new ArrayList<List<SchoolCourseTime>>();
		// Only the outer and inner lists are copied, so the removals below leave the caller's
		// lists unchanged; the SchoolCourseTime objects themselves are shared with the caller.
		for (List<SchoolCourseTime> temp_l : section_course_times) {
			List<SchoolCourseTime> temp_l2 = new ArrayList<SchoolCourseTime>();
			for (SchoolCourseTime sct : temp_l) {
				temp_l2.add(sct);
			}
			this.sectionsList.add(temp_l2);
		}
		
		// Remove ignored course times, and sections that are empty or not for the given course time code
		for (int i = this.sectionsList.size() - 1; i >= 0; i--) {
			List<SchoolCourseTime> ll = this.sectionsList.get(i);
			for (int y = ll.size() - 1; y >= 0; y--) {
				SchoolCourseTime ct = ll.get(y);
				if (ct.local_id > 0 && ignore_local_ids.contains(ct.local_id)) {
					ll.remove(y);
				}
			}
			if (ll.isEmpty() || !course_time_code.equals(ll.get(0).course_time_code)) {
				this.sectionsList.remove(i);
			}
		}
	}
	
	/**
	 * @param schoolCoursePage
	 * @return an array adapter for the given School Course page, that displays a list of course times
	 */
	private OLLArrayAdapter<Object> createSectionsListAdapter(final SchoolCourseSubPage schoolCoursePage) {
		return new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public int getItemViewType(int position) {
				// Header strings and section lists get separate view types so a recycled
				// convertView is only reused for a row of the same kind; this must agree with the
				// count of 2 below.
				return this.getItem(position) instanceof List<?> ? 0 : 1;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object o = this.getItem(position);
				assert o != null;
				
				View rowView;
				if (o instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<SchoolCourseTime> ll = (List<SchoolCourseTime>) this.getItem(position);
					// ct is null only for a null or empty list; the title is built either way,
					// while the code, section name and subtitle stay null.
					SchoolCourseTime ct = ll == null || ll.isEmpty() ? null : ll.get(0);
					
					CalendarEventDisplay.CalendarEventViewHolder eventViewHolder = CalendarEventDisplay.CalendarEventViewHolder.getViewHolder(mainView, parent, convertView);
					
					final String course_time_code = ct == null ? null : ct.course_time_code;
					final String sectionName = ct == null ? null : ct.section_name;
					final String title = controller.getMainActivity().getString(R.string.section) + " " + sectionName;
					final String subTitle = ct == null ? null : SchoolCourseTime.getSectionTypeString(ct.section_type);
					
					// The parent page fills the row from the section's times and attaches the
					// listener. The listener captures this row's code and section name for
					// actionAddSection.
					schoolCoursePage.updateCourseTimeView(eventViewHolder, title, subTitle, ll, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
						
						@Override
						public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
							schoolCoursePage.actionAddSection(course_time_code, sectionName);
							callback.onUIActionCompleted();
						}
					});
					rowView = eventViewHolder.rootView;
				}
				else {
					SimpleListElementDisplay.SimpleListTitleViewHolder viewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(controller, convertView, parent);
					viewHolder.titleTextView.setText(o.toString());
					
					rowView = viewHolder.rootView;
				}
				
				return rowView;
			}
			
			// Every position reports custom click listeners and none is enabled, so row taps rely
			// on the listeners attached in ollGetView.
			@Override
			protected boolean ollHasCustomClickListeners(int position) {
				return true;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
		};
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_section_time;
	}

	@Override
	public void initComponents(View subpage_view) {
		ListView selectClassSectionTimeListView = (ListView) subpage_view.findViewById(R.id.subpage_school_course_section_time_list);
		
		
		OLLArrayAdapter<Object> sectionTimeadapter = this.createSectionsListAdapter(this.parentPage);
		
		// Fill the sectionTimeadapter with a header for each course time code, followed by its sections
		String previous_date = null;
		for (List<SchoolCourseTime> sct_list : this.sectionsList) {
			SchoolCourseTime first = sct_list == null || sct_list.isEmpty() ? null : sct_list.get(0);
			String current_date = first == null ? null : first.course_time_code;
			// isObjectsEqual compares two possibly null strings; a section with a null code never
			// adds a header.
			if (current_date != null && !Utils.isObjectsEqual(previous_date, current_date)) {
				previous_date = current_date;
				sectionTimeadapter.add(current_date);
			}
			sectionTimeadapter.add(sct_list);
		}
		
		
		selectClassSectionTimeListView.setAdapter(sectionTimeadapter);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SECTION_CLASS_TIME;
	}
	
}
