/*
 * Shows a pull-to-refresh list of one term's curricula, advisors and school courses, with a header
 * string before each group, and lets the user switch terms from the page title dropdown. The
 * adapter's refreshQuery starts a chain of asynchronous calls: getItemList fetches curricula, then
 * getItemListAdvisors fetches advisors, then getItemListCourses loads courses and merges all three
 * into one list; a null result at any step ends the chain with null. Each list element's row kind,
 * title, clickability and click action are chosen by its runtime type, and plain strings become
 * title-only header rows. Picking a term in the dropdown replaces currentSemester and refreshes,
 * and refreshUIRun clears the adapter and reloads for that term's calendar id.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;
import com.dravizo.view.page.userprofile.userpage.CurriculumDetailsSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class TermSubPage extends AbstractSubPage {
	
	/**
	 * The term whose id filters every fetch; the dropdown replaces it, so it is not final.
	 */
	@NonNull
	private UserCalendar currentSemester;
	
	/**
	 * Terms offered in the title dropdown, shown in this list's order.
	 */
	@NonNull
	private final List<UserCalendar> semestersList;
	
	
	
	
	/**
	 * The list adapter for the list view
	 */
	private AbstractFeedArrayAdapter<Object> listAdapter;
	
	
	public TermSubPage(MainView mainView, @NonNull UserCalendar currentSemester, @NonNull List<UserCalendar> semestersList) {
		super(mainView);
		this.currentSemester = currentSemester;
		this.semestersList = semestersList;
	}
	
	
	/**
	 * Gives the adapter a stable int per element. Advisors and courses use their own id, so an
	 * advisor and a course with equal ids get the same value. Header strings use String.hashCode.
	 */
	private int getItemId(@NonNull Object o) {
		if (o instanceof UserCurriculum){
			UserCurriculum c = (UserCurriculum)o;
			// Curricula are identified by combining these fields and hashing the result, so two
			// curricula equal in all of them get the same id.
			return (c.calendar_id + c.name + c.program_id + c.faculty_name + c.program_name + c.degree_name + c.academic_status + c.year_of_study + c.curriculum_type).hashCode();
		} else if ( o instanceof Advisor) {
			return ((Advisor) o).id;
		} else if (o instanceof SchoolCourse) {
			return ((SchoolCourse) o).id;
		} else {
			return o.hashCode();
		}
	}
	
	
	/**
	 * First step of the chain: curricula in the _start to _end range for _calendarId. Null ends
	 * the chain with null; otherwise the result is carried to the advisor step.
	 */
	private void getItemList(final int _start, final int _end, final int _calendarId, final Callback<List<Object>> _callback) {
		//get curriculum list
		this.controller.getWebserviceAPISubController().getUserCurriculum(_start, _end, _calendarId,
						new GetRequestCallBack<ResourcesListResource<UserCurriculum>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserCurriculum> userCurriculumListResult) {
						if (userCurriculumListResult == null) {
							_callback.result(null);
						} else {
							getItemListAdvisors(_start, _end, _calendarId, userCurriculumListResult, _callback);
						}
					}
				});
		
	}
	
	
	/**
	 * Second step: advisors for the same range and calendar, passing both results on to the course
	 * step.
	 */
	private void getItemListAdvisors(final int _start, final int _end, final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> _userCurriculumListResult, final Callback<List<Object>> _callback) {
		//get advisor list
		this.controller.getWebserviceAPISubController().getAdvisors(_start, _end, _calendarId, new GetRequestCallBack<ResourcesListResource<Advisor>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Advisor> advisorListResult) {
				if (advisorListResult == null) {
					_callback.result(null);
				} else {
					getItemListCourses(_calendarId, _userCurriculumListResult, advisorListResult, _callback);
				}
			}
		});
	}
	
	
	/**
	 * Last step: the schedule manager's course list is taken without range or calendar arguments,
	 * so it is filtered by _calendarId here. Groups appear in the order curricula, advisors,
	 * courses, and an empty group is left out along with its header. Example: 2 curricula, 0
	 * advisors and 1 matching course give ["Curricula" header, c1, c2, "Courses" header, k1], five
	 * entries.
	 */
	private void getItemListCourses(final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> _userCurriculumListResult, @NonNull final ResourcesListResource<Advisor> _advisorListResult, final Callback<List<Object>> _callback) {
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> _schoolCoursesInfo){
				if (_schoolCoursesInfo == null) {
					_callback.result(null);
				} else {
					// Build merged list
					final List<Object> items = new ArrayList<>();
					
					// curriculum
					if (!_userCurriculumListResult.resourcesList.isEmpty()) {
						items.add(TermSubPage.this.controller.getMainActivity().getString(R.string.curricula));
						items.addAll(_userCurriculumListResult.resourcesList);
					}
					
					// advisors
					if (!_advisorListResult.resourcesList.isEmpty()) {
						items.add(TermSubPage.this.controller.getMainActivity().getString(R.string.advisors));
						items.addAll(_advisorListResult.resourcesList);
					}
					
					// courses
					{
						final List<SchoolCourse> courses = new ArrayList<>();
						for (SchoolCourseInfo info : _schoolCoursesInfo) {
							// Entries missing a course or a calendar are dropped, as are those of
							// other calendars.
							if (info.course != null && info.calendar != null && info.calendar.id == _calendarId) {
								courses.add(info.course);
							}
						}
						
						if (!courses.isEmpty()) {
							items.add(TermSubPage.this.controller.getMainActivity().getString(R.string.courses));
							items.addAll(courses);
						}
					}
					
					_callback.result(items);
				}
			}
		});
	}
	
	
	/**
	 * Header strings reach the last line, where toString returns the string itself.
	 */
	private String getItemTitle(@NonNull Object o) {
		if (o instanceof UserCurriculum){
			return ((UserCurriculum) o).degree_name;
		} else if (o instanceof Advisor) {
			return ((Advisor) o).name;
		} else if (o instanceof SchoolCourse) {
			return ((SchoolCourse) o).course_code;
		}
		return o.toString();
	}
	
	
	/**
	 * Header strings and any other type return false, so they never react to taps.
	 */
	private boolean isItemClickable(Object _o) {
		if (_o instanceof UserCurriculum) {
			return true;
		} else if (_o instanceof Advisor) {
			Advisor advisor = (Advisor)_o;
			// An advisor row is enabled when a phone or an email is present. Missing both makes
			// the row not clickable.
			return !Utils.isStringNullOrEmpty(advisor.phone) || !Utils.isStringNullOrEmpty(advisor.email);
		} else if (_o instanceof SchoolCourse) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Anything that is not one of the three resource types is drawn as a header row, which for the
	 * merged list means the group titles.
	 */
	private boolean isItemTitleOnly(Object _o) {
		if (_o instanceof UserCurriculum) {
			return false;
		} else if (_o instanceof Advisor) {
			return false;
		} else if (_o instanceof SchoolCourse) {
			return false;
		}
		return true;
	}
	
	
	
	
	/**
	 * Curricula open their details page and courses open the course page by id; advisors use the
	 * advisors page's shared click action. Advisor and course completions report the element id.
	 * Other types do not call _callback.
	 */
	private void onItemClickImpl(Object _o, OLLAUIActionListenerCallback _callback) {
		if (_o instanceof UserCurriculum) {
			UserCurriculum userCurriculum = (UserCurriculum)_o;
			this.openPage(new CurriculumDetailsSubPage(this.mainView, userCurriculum));
			_callback.onUIActionCompleted();
		} else if (_o instanceof Advisor) {
			Advisor advisor = (Advisor) _o;
			AdvisorsSubPage.advisorClickedAction(this.controller, advisor);
			_callback.onUIActionCompleted(advisor.id);
		} else if (_o instanceof SchoolCourse) {
			SchoolCourse schoolCourse = (SchoolCourse) _o;
			this.openPage(new SchoolCourseSubPage(this.mainView, schoolCourse.id));
			_callback.onUIActionCompleted(schoolCourse.id);
		}
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CURRICULUM;
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_term;
	}
	
	
	@Override
	protected void initComponents(View view) {
		// The container wraps the list view; the adapter is built around it and then attached to
		// it.
		final PullToRefreshListViewContainer listViewContainer = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_term_listview);

		this.listAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listViewContainer) {
			
			// Maps an element to view type 0 for headers and 1 for other rows; values must stay
			// below getViewTypeCount.
			private int getItemViewType(Object _item) {
				return TermSubPage.this.isItemTitleOnly(_item) ? 0 : 1;
			}
			
			
			@Override
			public int getItemViewType(int position) {
				return this.getItemViewType(this.getItem(position));
			}

			@Override
			public int getViewTypeCount(){
				return 2; // title only / normal
			}
			
			
			@Override
			protected View createView(int position, Object object, ViewGroup parent, View reuseableView) {
				final Object item = this.getItem(position);
				// Every merged list entry is non-null, since only resources and header strings are
				// added.
				assert item != null;
				
				final String title = TermSubPage.this.getItemTitle(item);
				// Header rows reuse the title view holder, so only the text is set on them.
				if (this.getItemViewType(item) == 0) {
					SimpleListElementDisplay.SimpleListTitleViewHolder vh = OLLListElementDisplay.getTitleViewHolderForListAdapter(TermSubPage.this.controller, reuseableView, parent);
					vh.titleTextView.setText(title);
					return vh.rootView;
				} else {

					SimpleListElementDisplay.SLEDParams.Builder slp = new SimpleListElementDisplay.SLEDParams.Builder();
					// Course rows get their fields from the shared course-list helper; curricula
					// and advisors show only their title in the big round layout.
					if (item instanceof SchoolCourse){
						AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(slp, (SchoolCourse)item);
					} else {
						slp.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND).setTitle(title);
					}

					return OLLListElementDisplay.getViewForListAdapter(TermSubPage.this.controller, reuseableView, parent, slp);
				}
			}
			
			
			@Override
			protected boolean ollIsEnabled(int _position) {
				// Feeds per-row enabled state from isItemClickable, so advisors without phone and
				// email appear disabled.
				return TermSubPage.this.isItemClickable(this.getItem(_position));
			}
			
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Reads currentSemester when the query runs, so a term chosen in the dropdown
				// applies from the next refresh.
				TermSubPage.this.getItemList(_start, _end, TermSubPage.this.currentSemester.id, new Callback<List<Object>>() {
					@Override
					public void result(@Nullable List<Object> _items) {
						// The list, possibly null when a fetch failed, is passed straight to the
						// adapter's result handling.
						queryResult(_start, _end, _preRunnable, _postRunnable, _items);
					}
				});
			}
			
			@Override
			protected int getObjectId(Object _object) {
				return TermSubPage.this.getItemId(_object);
			}
		};
		listViewContainer.setAdapter(this.listAdapter);
		listViewContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				// The element is looked up through the list view, and a null there skips the
				// click.
				Object clickedElement = listViewContainer.getListView().getItemAtPosition(_position);
				if (clickedElement != null) {
					TermSubPage.this.onItemClickImpl(clickedElement, _callback);
				}
			}
		});
		
		CategorySelectionSubPage.setTitleDropDownClickListener(this.mainView, this, new OLLAOnClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
			@Override
			public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _callback) {
				// Builds a choice dialog with one entry per term; each entry's runnable captures
				// its own UserCalendar.
				AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(TermSubPage.this.controller.getMainActivity(), 0);
				params.setTitle(R.string.select_term);
				for (final UserCalendar uc : TermSubPage.this.semestersList) {
					params.addChoice(OLLAAppAction.ROW_SELECTION).setName(uc.name).setRunnable(new Runnable() {
						@Override
						public void run() {
							// Replacing the field before refreshing makes the next query and the
							// page title use the chosen term.
							TermSubPage.this.currentSemester = uc;
							TermSubPage.this.refreshUI();
						}
					});
				}
				AndroidUtils.showMultiChoiceDialog(params);
			}
		});
		
		// First load once the adapter and listeners are in place.
		this.refreshUI();
	}
	
	
	/**
	 * Uses listAdapter, which initComponents creates, so it depends on initComponents having run.
	 */
	@Override
	protected void refreshUIRun() {
		this.setTitleComponentText(this.currentSemester.name);
		// Clearing first keeps rows from the previous term from showing while the new query runs.
		this.listAdapter.clear();
		this.listAdapter.notifyDataSetChanged();
		this.listAdapter.refreshMostRecent();
	}

}
