package com.dravizo.view.page.schedule;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.specialevents.UpcomingTodosSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uicomponents.timetable.weekview.WeekView;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewAdapter;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewListener;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Represents the main content of the page
 */
public final class SchedulePageContent {
    
    /**
     * Controller
     */
    private final OLLController controller;
    
    /**
     * MainView
     */
    private final MainView mainView;
    
    /**
     * The parent page
     */
    final AbstractPage parentPage;
    
    
    /* Component useful to keep a reference of */
    private Day currentlySelectedDay = new Day(0, 0, 0);
    
    private OLLArrayAdapter<Day> daysListAdapter;
    private SlidingTitleListViewContainer daysListViewContainer;
    
    private SchedulePageDrawer schedulePageDrawer;
    private SchedulePageLayerAdd layerAdd;
    
    private WeekView horizontalWeekView;
    
    /* Last day and minute indices of the horizontal week view, used for scroll analytics */
    private int currentDayIndex;
    private int currentMinuteIndex;
    
    private OLLArrayAdapter<Week> weeksListAdapter;
    private OLLAListView weeksListView;
    
    private View monthsHeaderView;
    
    /* Integration banner view components */
    private View integrationBannerContainer;
    private ViewWithFlatScaledBackground integrationBannerIcon;
    private TextView integrationBannerTitle;
    
    
    /* Keep a reference of the current month for faster update */
    private TextView monthTextView;
    
    /**
     * Creates a SchedulePageContent
     */
    public SchedulePageContent(OLLController controller, MainView mainView, AbstractPage parentPage){
        this.controller = controller;
        this.mainView = mainView;
        this.parentPage = parentPage;
    }
    

    /**
     * Creates the schedule listener to refresh
     */
    private OLLScheduleListener createScheduleListener() {
        return new OLLScheduleAdapter(){
            @Override
            public void scheduleDBCacheInvalidated() {
                // The week view caches events per day, so its cache must be cleared before the
                // redraw, or else the stale events would be shown again.
                SchedulePageContent.this.horizontalWeekView.clearCache();
                SchedulePageContent.this.refreshAllDataSet();
            }

            @Override
            public void userCalendarRemoved(int calendarId) {
                SchedulePageContent.this.refreshAllDataSet();
            }
            
            @Override
            public void schoolCoursesChanged() {
                SchedulePageContent.this.refreshAllDataSet();
            }

            @Override
            public void userEventChanged(UserEvent _userEvent) {
                SchedulePageContent.this.refreshAllDataSet();
            }
            
            @Override
            public void userEventRemoved(int eventId) {
                SchedulePageContent.this.refreshAllDataSet();
            }
            
            @Override
            public void userCalendarChanged(@NonNull UserCalendar calendar) {
                SchedulePageContent.this.refreshAllDataSet();
            }
            
            @Override
            public void userCalendarAdded(UserCalendar calendar) {
                SchedulePageContent.this.refreshAllDataSet();
            }
        };
    }
    
    
    /**
     * refresh the content by notifying the ListView that
     * the models have changed
     */
    private void refreshAllDataSet() {
    	// Schedule callbacks may arrive off the UI thread; adapter notifications have to run on
    	// it.
    	this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SchedulePageContent.this.daysListAdapter.notifyDataSetChanged();
				SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
				
			}
		});
    }
    
    
    
    /**
     * The view the user last started scrolling
     */
    private View lastScrollingListView = null;

    /**
     * Updates the elements of the timetable when a day is selected,
     * either by tapping on the month view or scrolling with the
     * background list view
     * @param clickedDay
     */
    private void selectDay(Day clickedDay, Object originatingViewObject){
        
        //Update the selected day index
        this.currentlySelectedDay = clickedDay;
        //Update the month TextView
        this.updateMonthTextView();
        //Notify the weeks models have changed, to update
        //the currently selected day
        this.weeksListAdapter.notifyDataSetChanged();
        
        
        
        //Update the weeks list view
        
        //Get the week index
        int weekIndex = this.controller.getScheduleManager().getWeekIndex(clickedDay);
        
        //Get the first and last visible week indices
        int firstVisibleWeekIndex = this.weeksListView.getFirstVisiblePosition();
        int lastVisibleWeekIndex = this.weeksListView.getLastVisiblePosition();
        
        //Scroll the weeks list view to display the selected day month
        if(firstVisibleWeekIndex >= weekIndex){
            //Selected week is at or above the first visible row
            this.weeksListView.setSelection(weekIndex);
        }
        else if(lastVisibleWeekIndex < weekIndex){
            //Selected week is below the last visible row
            this.weeksListView.setSelection(weekIndex - Math.max(lastVisibleWeekIndex - firstVisibleWeekIndex - 1, 1));
        }
        else if(lastVisibleWeekIndex == weekIndex && (lastVisibleWeekIndex - firstVisibleWeekIndex) % 2 == 0){
            //Selected week is on the last visible row: shift the list by one row
            this.weeksListView.setSelection(weekIndex + 1 - (lastVisibleWeekIndex - firstVisibleWeekIndex));
        }
        
        
        
        
        //Get the index of the day
        int dayIndex = this.controller.getScheduleManager().getDayIndex(clickedDay);
        
        
        //Update the horizontal weekview
        if(originatingViewObject != this.horizontalWeekView){
            this.horizontalWeekView.scrollToDayIndex(dayIndex);
            this.currentDayIndex = this.horizontalWeekView.getCurrentDayIndex();
            this.currentMinuteIndex = this.horizontalWeekView.getCurrentMinuteIndex();
        }
        
        //Scroll to the beginning of the day
        if(originatingViewObject != this.daysListViewContainer && this.daysListViewContainer.getListView().getFirstVisiblePosition() != dayIndex){
            //Stop the current scrolling animation if any
        	AndroidUtils.stopFlingOnListView(this.daysListViewContainer.getListView());
            //Scroll to the new position
        	this.daysListViewContainer.getListView().setSelection(dayIndex);
        }
        

    }
    
    
    private static final int EXPAND_STATE_FOLDED =  0;
    private static final int EXPAND_STATE_SEMI_EXPANDED = 1;
    private static final int EXPAND_STATE_FULLY_EXPANDED = 2;
    
    private int monthViewExpandState = EXPAND_STATE_FOLDED;
    
    /**
     * Sets the state for the month view.
     * @param state
     */
    private void setMonthViewExpandState(int state){
        // The layout is rebuilt only on a real change, because scroll callbacks call this method
        // repeatedly.
        if(this.monthViewExpandState != state){
            this.monthViewExpandState = state;
            this.updateLayout();
        }
    }
    
    
    /**
     * Updates the timetable integration banner display
     */
    private void updateIntegrationBanner(){
    	this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SchedulePageContent.this.updateIntegrationBannerRun();
			}
		});
    }
    
    /**
     * Updates the timetable integration banner display. WARNING: Must be run on UI thread!
     */
    private void updateIntegrationBannerRun(){
    	
        AcademicAccount academicAccount = null;
        AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
    	IntegrationData integrationData =  (eventsAcademicAccountInfo == null) ? null : eventsAcademicAccountInfo.getIntegrationData();
        if(eventsAcademicAccountInfo != null){
            academicAccount = eventsAcademicAccountInfo.getAcademicAccount();
        }
        
        if(
            integrationData == null
            // No banner if the account is working
            ||
            (
        		eventsAcademicAccountInfo.getAccountStatus() == 4
                &&
                (
            		academicAccount == null
                    ||
                    academicAccount.auto_auth_status > 0)
    		)
    	){
    		//If there is no integration configured or if the academic account is connected,
    		//Do not show the banner
    		this.integrationBannerContainer.setVisibility(View.GONE);
        }
        else{
        	//Otherwise, show the banner
        	this.integrationBannerContainer.setVisibility(View.VISIBLE);
        	
        	this.integrationBannerIcon.setPaintColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
        	this.integrationBannerIcon.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
        	this.integrationBannerTitle.setText(this.controller.getMainActivity().getString(R.string.connect_x, integrationData.integration_short_name));
            
            // The background is rebuilt each time the banner is shown.
            OLLRFBGDrawable.createSquareLightBgBorder(this.integrationBannerContainer);
            
            // A final copy is made so the click listener keeps the integration data that was
            // current when the banner was built.
            final IntegrationData eventsIntegrationData = integrationData; 
            
            this.integrationBannerContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TIMETABLE_INTEGRATION_BANNER) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                	//Open Integration Config Page
                	SchedulePageContent.this.mainView.openPage(new IntegrationConfigPage(SchedulePageContent.this.mainView, eventsAcademicAccountInfo, eventsIntegrationData));
                	callback.onUIActionCompleted();
                }
			});
        }    	
    }
    
    
    /**
     * Updates the month text view with the currently selected month
     */
    private void updateMonthTextView(){
        GregorianCalendar monthToDisplay = SchedulePageContent.this.currentlySelectedDay.getGregorianCalendar();
        //Retrieve the month name
        String monthName = Utils.getMonthAndYearString(monthToDisplay);
        this.monthTextView.setText(monthName);
    }
    
    
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext(){
        // An open add layer takes priority over the display mode when the analytics context is
        // chosen.
        if(this.layerAdd.isOpen()){
            return OLLAAppContext.ADD_USER_EVENT;
        }
        if(this.schedulePageDrawer.isHorizontalDisplay()){
            return OLLAAppContext.TIMETABLE_WEEK_VIEW;
        }
        return OLLAAppContext.TIMETABLE_LIST_VIEW;
    }
    
    
    /**
     * Initializes the components of this page
     */
    public void initComponents() {
        
        //Init schedule page drawer
        this.schedulePageDrawer = new SchedulePageDrawer(this.mainView, this);
        
        //Init the integration banner view components
        this.integrationBannerContainer = this.parentPage.findViewById(R.id.schedule_page_integration_banner);
        this.integrationBannerIcon = (ViewWithFlatScaledBackground)this.parentPage.findViewById(R.id.schedule_page_integration_banner_icon);
        this.integrationBannerTitle = (TextView)this.parentPage.findViewById(R.id.schedule_page_integration_banner_title);
        
        //Init schedule page layer add
        this.layerAdd = new SchedulePageLayerAdd(this.controller, this.mainView, this.parentPage) {
            
            @Override
            protected Day getCurrentlySelectedDay() {
            	return SchedulePageContent.this.currentlySelectedDay;
            }
        };
        
        
        //Init the "expand" button on the left of the month TextView
        this.parentPage.findViewById(R.id.schedule_page_month_textview_container).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_HIDE_MONTH_BUTTON){

            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
            	//Stop the current scrolling animation if any
            	AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
            	SchedulePageContent.this.weekListViewIsScrolling = false;
                SchedulePageContent.this.lastScrollingListView = null;
            	
            	// The button toggles between folded and fully expanded only. The semi-expanded
            	// state is reached through scrolling and is treated like expanded here, so it
            	// folds.
            	if(SchedulePageContent.this.monthViewExpandState == EXPAND_STATE_FOLDED){
                    setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
                }
                else{
                    setMonthViewExpandState(EXPAND_STATE_FOLDED);
                }
            	callback.onUIActionCompleted();
            }
        });
        
        
        //Init the month header text view
        this.monthTextView = (TextView) this.parentPage.findViewById(R.id.schedule_page_month_textview);
		
        
		//Init the months panel
        this.monthsHeaderView = this.parentPage.findViewById(R.id.schedule_page_months_header);
        
        
        //Init the today button
        this.parentPage.findViewById(R.id.schedule_page_today_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JUMP_TO_TODAY_BUTTON) {
            
            @Override
            public void onClickImpl(View v, final OLLAUIActionListenerCallback _callback) {
            	//Stop the current scrolling animation if any
            	AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
            	SchedulePageContent.this.weekListViewIsScrolling = false;
            	// Posted, so that the stop-fling work has run before the selection is made;
            	// otherwise the fling could overwrite the jump to today.
            	SchedulePageContent.this.parentPage.getView().post(new Runnable() {
					
					@Override
					public void run() {
						//Select today
		                selectDay(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay(), null);
		                _callback.onUIActionCompleted();
					}
				});
            }
        });
        ((TextView) this.parentPage.findViewById(R.id.schedule_page_today_button_text)).setText(Integer.toString(this.controller.getScheduleManager().getTodaysDay().dayOfMonth));
        
        //Init the todos button
        this.parentPage.findViewById(R.id.schedule_page_todos_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TODOS_HEADER_BUTTON){
            
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
            	//Open upcoming todos sub page
            	SchedulePageContent.this.parentPage.openPage(new UpcomingTodosSubPage(SchedulePageContent.this.mainView));
                callback.onUIActionCompleted();
            }
        });
        
        
        //Init the weeks list view
        this.weeksListView = (OLLAListView)this.parentPage.findViewById(R.id.schedule_page_weeks_listview);
        
        //Bring views to the front
        this.parentPage.findViewById(R.id.schedule_page_top_container).bringToFront();
        this.parentPage.findViewById(R.id.schedule_page_lists_separator).bringToFront();
        
        //Init the weeks list adapter
        this.weeksListAdapter = new OLLArrayAdapter<Week>(controller.getMainActivity(), android.R.layout.simple_list_item_1){
            
            @Override
            public int getCount() {
                return SchedulePageContent.this.controller.getScheduleManager().getWeekCount();
            }
            
            @Override
            public Week getItem(int position) {
                return SchedulePageContent.this.controller.getScheduleManager().getWeek(position);
            }
            
            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                return Week.getView(SchedulePageContent.this.controller, getItem(position), convertView, parent, SchedulePageContent.this.currentlySelectedDay, weekListViewIsScrolling, new Week.OnDayClickListener() {
                    
                    @Override
                    public void dayClicked(GregorianCalendar date) {
                        //Handle get click, similar to swiping to that day
                        selectDay(new Day(date), null);
                    }
                });
            }
        };
        this.weeksListView.setAdapter(this.weeksListAdapter);
        
        
        //Init the day list view container
        this.daysListViewContainer = (SlidingTitleListViewContainer) this.parentPage.findViewById(R.id.schedule_page_days_listview_container);
        
        //Hide vertical scroll bar for days tasks list
        this.daysListViewContainer.getListView().setVerticalScrollBarEnabled(false);
        
        //Init the day list adapter
        this.daysListAdapter = new SlidingTitleListViewAdapter<Day>(controller.getMainActivity(), android.R.layout.simple_list_item_1){
            
            @Override
            public int getCount() {
                return SchedulePageContent.this.controller.getScheduleManager().getDayCount();
            }
            
            @Override
            public Day getItem(int position) {
                return SchedulePageContent.this.controller.getScheduleManager().getDay(position);
            }

            @Override
            protected boolean hasTitleView(int position) {
                return true;
            }

            @Override
            protected View getTitleView(int dayIndex, View convertView, ViewGroup parent) {
                Day day = getItem(dayIndex);
                
                //Get view
                String formatedDay = Day.getDayTitle(day);
                SlidingTitleListViewAdapter.DefaultTitleViewHolder vh = SlidingTitleListViewAdapter.getDefaultTitleViewHolder(SchedulePageContent.this.controller.getMainActivity(), convertView, parent, formatedDay);
                //Add a click listener to "grey out" the left part
                AndroidUtils.createDummyInterceptingClickListener(vh.rootView);
                
                return vh.rootView;
            }

            @Override
            protected View getViewWithoutTitle(int position, View convertView, ViewGroup parent) {
                return Day.getView(SchedulePageContent.this.controller, SchedulePageContent.this.mainView, SchedulePageContent.this.daysListViewContainer.getListView(), getItem(position), convertView, parent);
            }

            @Override
            public boolean ollIsEnabled(int position) {
                return true;
            }
        };
        
        //Set default adapter
        this.daysListViewContainer.getListView().setAdapter(this.daysListAdapter);
        
        //Add refresh listener
        this.parentPage.addScheduleListener(createScheduleListener());
        
        
        /* scroll listener */
        
        //Register the scroll listener to the weeks list view
        this.weeksListView.addOnScrollListener(new AbsListView.OnScrollListener() {
            
            
            //When the currently visible list view is scrolling, we expand it
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a scroll that the user started on the weeks list expands it. setSelection
                // calls from selectDay also fire onScroll, but lastScrollingListView then points
                // elsewhere. A folded view is never opened here.
                if(SchedulePageContent.this.lastScrollingListView == SchedulePageContent.this.weeksListView){
                    if(SchedulePageContent.this.monthViewExpandState != 0){
                        setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
                    }
                }
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            	// Week cells are drawn differently while the list is scrolling. The adapter is
            	// only redrawn when this flag actually changes, not on every state callback.
            	if(SchedulePageContent.this.weekListViewIsScrolling && scrollState == SCROLL_STATE_IDLE){
                	SchedulePageContent.this.weekListViewIsScrolling = false;
                	
                	SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
                }
                else if(!SchedulePageContent.this.weekListViewIsScrolling && scrollState != SCROLL_STATE_IDLE){
                	SchedulePageContent.this.weekListViewIsScrolling = true;
                	
                	SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
                }
                
                // A finger drag on the weeks list takes over: it stops the day list's fling and
                // blocks the week view's gesture so that the two views don't drive selectDay
                // against each other.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                	
                	//Stop the current scrolling animation of the other list view if any
                	AndroidUtils.stopFlingOnListView(SchedulePageContent.this.daysListViewContainer.getListView());
                	
                	//Break all current or future scroll gesture of the horizontal week view
                	SchedulePageContent.this.horizontalWeekView.breakCurrentScrollGestureUntilNextPress();
                	
                    //Register above list view as currently scrolling
                    SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.weeksListView;
                }
            }
        });
                
        
        
        
        //Register the scroll listener to the days list view
        this.daysListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
            
            //We keep a reference to the last firstVisibleItem
            private int lastFirstVisibleItem = -1;
            
            
            @Override
            public void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
                // Scrolling the day list while the month view is fully expanded shrinks it to
                // semi-expanded. A folded view stays folded.
                if(SchedulePageContent.this.lastScrollingListView == SchedulePageContent.this.daysListViewContainer.getListView()
                        && SchedulePageContent.this.monthViewExpandState == 2){
                    setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
                }
                
                //Called only if the view actually moved to a new day item
                if(this.lastFirstVisibleItem != _firstVisibleItem){
                    this.lastFirstVisibleItem = _firstVisibleItem;
                    
                    //Retrieve the selected day
                    Day selectedDay = SchedulePageContent.this.controller.getScheduleManager().getDay(_firstVisibleItem);
                    
                    //Select that day in the UI
                    selectDay(selectedDay, SchedulePageContent.this.daysListViewContainer);
                }
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                	
                    //Stop the current scrolling animation of the other list view if any
                	AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
                    SchedulePageContent.this.weekListViewIsScrolling = false;
                    
                    //Register above list view as currently scrolling
                    SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.daysListViewContainer.getListView();
                }
            }
        });
        
        /* init the horizontal week view */
        this.horizontalWeekView = (WeekView) this.parentPage.findViewById(R.id.schedule_page_horizontal_weekview);
        this.horizontalWeekView.setAdapter(new WeekViewAdapter() {
            
            //Helper function to request the events for a given day
            private List<ScheduledEventInfo> getEventsForDay(Day day){
                final List<ScheduledEventInfo> result = new ArrayList<>();
                SchedulePageContent.this.controller.getScheduleManager().getUserEvents(day, SchedulePageContent.this.horizontalWeekView, new CallbackNN<List<ScheduledEventInfo>>(){
                    
                    @Override
                    public void result(@NonNull List<ScheduledEventInfo> events) {
                        
                        // A result delivered synchronously on the UI thread is copied into the
                        // returned list. A result that arrives on another thread is dropped, and
                        // the adapter is asked to redraw so that a later call can pick it up,
                        // presumably from the schedule manager's cache.
                        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
                            result.addAll(events);
                        }
                        else{
                            //Means the request had to be asynchronous
                            notifyDataSetChanged();
                        }
                    }
                });
                // This list is empty when the events are still being fetched in the background;
                // the week view then draws nothing for that day until notifyDataSetChanged
                // triggers a second request.
                return result;
            }
            
            private boolean isAllDayEvent(long dayStart, long dayEnd, ScheduledEventInfo scheduledEventInfo){
                
                if(scheduledEventInfo == null){
                    return false;
                }
                
                //An event of type 1 also counts as all-day when it covers the whole day
                return scheduledEventInfo.isAllDay || (scheduledEventInfo.eventInfoType == 1 && scheduledEventInfo.eventStartTimeMillis <= dayStart && scheduledEventInfo.eventEndTimeMillis >= dayEnd);
            }
            
            private boolean isAllDayEvent(Day day, ScheduledEventInfo scheduledEventInfo){
                GregorianCalendar dayStartGC = day.getGregorianCalendar();
                // The next day's start is taken from dayOfMonth + 1; on the last day of a month
                // this relies on GregorianCalendar rolling the month over (e.g. Jan 31 + 1 gives
                // Feb 1). Using the next midnight rather than 24h keeps days that are 23 or 25
                // hours long correct.
                GregorianCalendar nextDayStartGC = new Day(day.year, day.month, day.dayOfMonth + 1).getGregorianCalendar();
                long dayStart = dayStartGC.getTimeInMillis();
                long dayEnd = nextDayStartGC.getTimeInMillis();
                return isAllDayEvent(dayStart, dayEnd, scheduledEventInfo);
            }
            
            @Override
            public double getCurrentHourOfDay() {
                return SchedulePageContent.this.controller.getScheduleManager().getCurrentHourOfDay();
            }
            
            @Override
            public boolean isToday(int dayIndex) {
                int todayDayIndex =  SchedulePageContent.this.controller.getScheduleManager().getDayIndex(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay());
                return dayIndex == todayDayIndex;
            }
            
            @Override
            public int getDayCount() {
                return SchedulePageContent.this.controller.getScheduleManager().getDayCount();
            }

            
            @Override
            public List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex) {
                List<TimeSlot> result = new ArrayList<>();
                
                Day day = getDay(dayIndex);
                List<ScheduledEventInfo> eventsList = getEventsForDay(day);
                
                //All day events
                for(ScheduledEventInfo scheduledEventInfo : eventsList){
                    if(isAllDayEvent(day, scheduledEventInfo)){
                        // A 0..0 time slot marks a header entry; its position in the grid is not
                        // used.
                        result.add(new TimeSlot(0, 0, scheduledEventInfo.eventName, scheduledEventInfo.color, scheduledEventInfo));
                    }
                }
                
                //Todos
                final List<TodoEventInfo> todos = new ArrayList<>();
                SchedulePageContent.this.controller.getScheduleManager().getTodos(day, new CallbackNN<List<TodoEventInfo>>(){
                    
                    @Override
                    public void result(@NonNull List<TodoEventInfo> _todos) {
                        
                        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
                            todos.addAll(_todos);
                        }
                        else{
                            //Means the request had to be asynchronous
                            notifyDataSetChanged();
                        }
                    }
                });
                for(TodoEventInfo todo : todos){
                    result.add(new TimeSlot(0, 0, todo.getTodoTitle(), AppBranding.getBrandingColorForUIControl(SchedulePageContent.this.controller.getMainActivity()), todo));
                }
                
                
                return result;
            }
            
            @Override
            public List<TimeSlot> getTimeSlotsForDay(int dayIndex) {
                Day day = getDay(dayIndex);
                List<ScheduledEventInfo> eventsList = getEventsForDay(day);
                
                List<TimeSlot> result = new ArrayList<>();

                //Get the first and last timestamps of the day
                GregorianCalendar dayStartGC = day.getGregorianCalendar();
                // The day boundaries are computed once here and passed to the long-based
                // isAllDayEvent, so they are not rebuilt for every event.
                GregorianCalendar nextDayStartGC = new Day(day.year, day.month, day.dayOfMonth + 1).getGregorianCalendar();
                long dayStart = dayStartGC.getTimeInMillis();
                long dayEnd = nextDayStartGC.getTimeInMillis();
                
                for(ScheduledEventInfo scheduledEventInfo : eventsList){
                    //Only process non all day events
                    if(!isAllDayEvent(dayStart, dayEnd, scheduledEventInfo) && !scheduledEventInfo.isTodo()){
                        
                        //Compute the event beginning according to the day
                        //This needs special care when the event extends over several days
                        double preceding = -1;
                        // An event starting exactly at dayStart is placed at hour 0 of this day
                        // instead of the -1 sentinel.
                        if(scheduledEventInfo.eventStartTimeMillis >= dayStart){
                            preceding = TimetableResources.epochTimeMillisToHourOfDay(scheduledEventInfo.eventStartTimeMillis);
                        }

                        //Compute the event end according to the day
                        double ending = 25;
                        // End time 25 means the event runs past midnight, so the slot is drawn
                        // below the bottom of the day; an end exactly at the next day's start also
                        // counts as running past, because the check is strictly less than dayEnd.
                        if(scheduledEventInfo.eventEndTimeMillis < dayEnd){
                            ending = TimetableResources.epochTimeMillisToHourOfDay(scheduledEventInfo.eventEndTimeMillis);
                        }

                        //Build the time slot
                        result.add(new TimeSlot(preceding, ending, scheduledEventInfo.eventName, scheduledEventInfo.color, scheduledEventInfo));
                    }
                }
                
                return result;
            }
            
            @Override
            public Day getDay(int dayIndex) {
                return SchedulePageContent.this.controller.getScheduleManager().getDay(dayIndex);
            }
            
            @Override
            public void timeslotClicked(TimeSlot timeSlot) {
                //Check if there is an associated object
                if(timeSlot == null || timeSlot.associatedObject == null){
                    //Nothing to do
                    return;
                }

                //Get the associated object
                if(timeSlot.associatedObject instanceof TodoEventInfo){
                    TodoEventInfo todo = (TodoEventInfo)timeSlot.associatedObject;
                    //open todo page
                    SchedulePageContent.this.mainView.getPagesContainer().openPage(new UserEventDisplaySubPage(SchedulePageContent.this.mainView, todo.getEventId(), 13));
                    
                }
                else if(timeSlot.associatedObject instanceof ScheduledEventInfo){
                    ScheduledEventInfo scheduledEventInfo = (ScheduledEventInfo)timeSlot.associatedObject;
                    
                    //get schedule click listener
                    Runnable action = Day.createScheduledEventInfoClickListener(SchedulePageContent.this.mainView, scheduledEventInfo);
                    
                    if(action != null){
                    	
                    	// The analytics context is read before the action runs, because the action
                    	// may open a page that changes the current context.
                    	OLLAAppContext currentContext = SchedulePageContent.this.controller.getCurrentAnalyticsContext(SchedulePageContent.this.horizontalWeekView);
                    	
                        //run click action
                        action.run();
                        
                        //record analytics event
                        AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, currentContext, OLLAAppAction.WEEKVIEW_ELEMENT_CLICK);
                    }
                    
                }
            }
        });
        
        
        this.horizontalWeekView.setOnScrollListener(new BiDirectionScrollView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int scrollState) {
            	
            	// State 1 is taken as the start of a touch scroll and state 0 as idle, the same
            	// roles as the list views' scroll states.
            	if(scrollState == 1){
                    //Stop the current scrolling animation of the other list view if any
                    AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
                    SchedulePageContent.this.weekListViewIsScrolling = false;
            	}
                
                //If a touch scroll on the horizontal weekview is started, contract the month view
                if(scrollState == 1 && SchedulePageContent.this.monthViewExpandState == 2){
                    SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.horizontalWeekView;
                    setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
                }
                else if(scrollState == 0){
                    // Analytics records the signed distance since the last idle position, e.g.
                    // moving from day 40 to day 43 records +3. The baselines are also reset by
                    // selectDay, so jumps the code makes itself are not counted.
                    int newDayIndex = SchedulePageContent.this.horizontalWeekView.getCurrentDayIndex();
                    int newMinuteIndex = SchedulePageContent.this.horizontalWeekView.getCurrentMinuteIndex();
                    if(newDayIndex != SchedulePageContent.this.currentDayIndex){                        
                        int diff = newDayIndex - SchedulePageContent.this.currentDayIndex;
                        
                        //record analytics action
                        AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, OLLAAppAction.HORIZONTAL_SCROLL, diff);
                        
                        SchedulePageContent.this.currentDayIndex = newDayIndex;
                    }
                    if(newMinuteIndex != SchedulePageContent.this.currentMinuteIndex){
                        int diff = newMinuteIndex - SchedulePageContent.this.currentMinuteIndex;
                        
                        //record analytics action
                        AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, OLLAAppAction.VERTICAL_SCROLL, diff);
                        
                        SchedulePageContent.this.currentMinuteIndex = newMinuteIndex;
                    }
                    
                }
                
            }
        });
        
        this.horizontalWeekView.setWeekViewListener(new WeekViewListener() {

            @Override
            public void currentDayIndexChanged(int dayIndex) {
                //Retrieve the selected day
                Day selectedDay = SchedulePageContent.this.controller.getScheduleManager().getDay(dayIndex);
                SchedulePageContent.this.selectDay(selectedDay, SchedulePageContent.this.horizontalWeekView);
            }
        });

        
        //model listener for LMS UI
        this.parentPage.addModelListener(new OLLModelAdapter(){
            
            @Override
            public void academicAccountChanged() {
                
                //the academic account changed: update the timetable banner
                updateIntegrationBanner();
            }
            
        });
        

        updateLayout();
        
        updateIntegrationBanner();
        
        //Scroll to and select the current day. Use post to delay to ensure all other loops are executed first
        //(e.g. loop in AndroidUtils.stopFlingOnListView...)
        this.weeksListView.post(new Runnable() {
            
            @Override
            public void run() {
                SchedulePageContent.this.selectDay(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay(), null);
            }
        });
        
    }
    
    public boolean interceptBackButtonAction(){
        // The drawer gets first chance at the back button; the add layer is only asked if the
        // drawer does not take it. The null check allows a call before initComponents.
        return (this.schedulePageDrawer.interceptBackButtonAction() || (this.layerAdd != null && this.layerAdd.interceptBackButtonAction()));
    }
    
    
    /**
     * This is true while the weeks list is moving; week cells use it to choose a lighter
     * rendering.
     */
    private boolean weekListViewIsScrolling = false;

    void updateLayout(){
        
        // Only one of the days list and the week view is visible at a time. The week view is
        // invalidated because its content may have changed while it was hidden.
        if(this.schedulePageDrawer.isHorizontalDisplay()){
            this.daysListViewContainer.setVisibility(View.GONE);
            this.horizontalWeekView.setVisibility(View.VISIBLE);
            this.horizontalWeekView.postInvalidate();
        }
        else{
            this.horizontalWeekView.setVisibility(View.GONE);
            this.daysListViewContainer.setVisibility(View.VISIBLE);
        }
        
        float listViewHeight = 0;
        if(this.monthViewExpandState == EXPAND_STATE_FOLDED){
            //Don't show the weeks view
            this.monthsHeaderView.setVisibility(View.GONE);
        }
        else if(this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED){
            //Expanded height
            this.monthsHeaderView.setVisibility(View.VISIBLE);
            listViewHeight = this.controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_expanded_size);
        }
        else{
            //Semi-expanded height
            this.monthsHeaderView.setVisibility(View.VISIBLE);
            listViewHeight = this.controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_not_expanded_size);
        }
        // A folded state sets a height of 0, which collapses the weeks list along with its hidden
        // header.
        this.weeksListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)listViewHeight));
    }


    
    /**
     * Called when the view is added to the main view window.
     * It will open the LMS SIS onboarding page if needed.
     */
    public void viewAdded() {
        if(this.controller.getAcademicAccountManager().shouldPromptForEventIntegration()){
            AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
            IntegrationData eventsAcademicAccountIntegrationData = (eventsAcademicAccountInfo == null) ? null : eventsAcademicAccountInfo.getIntegrationData();
            // The onboarding page is only opened when integration data exists, even if a prompt is
            // requested.
            if(eventsAcademicAccountIntegrationData != null){
                this.parentPage.openPage(new SISOnboardingSubPage(this.mainView, eventsAcademicAccountInfo, eventsAcademicAccountIntegrationData));
            }
        }
        
    }
    

    
}
