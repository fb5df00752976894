/*
 * Shows a week timetable as a scrollable grid of seven day columns and eighteen hour rows starting
 * at 6:00, with course time slots placed as views inside a RelativeLayout that sits in a two-way
 * scroll view. The hour labels on the left and the day labels on top are drawn by hand from the
 * scroll offsets and redrawn on every scroll, so they stay lined up with the grid. This view
 * paints the horizontal grid lines itself before drawing its children. setTimetableTimeSlotList
 * resets the TimetableEditor and rebuilds every slot view; the editor supplies the touch listeners
 * and is queried for added and removed slots. Edit-state changes are forwarded to an optional
 * TimeTableUIListener, and createTimeTableBitmap renders a detached instance into a bitmap on the
 * UI thread.
 */
package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.uicomponents.ArrowTextView;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.timetable.TimeTableUIListener;
import com.dravizo.androidutils.view.uicomponents.timetable.TimeslotCircleHandleView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vertical positions follow one mapping: inside the day layout, y = timeSlotHandleOffset +
 * hourHeight × (hour − 6). Positions in this view also add daysTitleHeight and subtract the
 * vertical scroll.
 */
@SuppressLint("All")
public class TimetableUI extends FrameLayout {


	/**
	 * Caches the child views of one inflated timeslot layout, so listeners and the editor can
	 * reach them without repeated lookups.
	 */
	static class TimeSlotViewHolder {

		public final View rootView;

		public final View colorMarkerTop;
		public final View colorMarkerBottom;

		public final TextView nameTextView;
		public final TextView timeTextView;

		public final TimeslotCircleHandleView dragUpButton;
		public final TimeslotCircleHandleView dragDownButton;


		/**
		 * The casts throw ClassCastException if the timeslot layout gives these ids to views of
		 * another type.
		 */
		public TimeSlotViewHolder(View rootView) {
			this.rootView = rootView;

			this.colorMarkerTop = rootView.findViewById(R.id.timetable_timeslot_colormarker_top);
			this.colorMarkerBottom = rootView.findViewById(R.id.timetable_timeslot_colormarker_bottom);

			this.nameTextView = (TextView) rootView.findViewById(R.id.timetable_timeslot_name_textview);
			this.timeTextView = (TextView) rootView.findViewById(R.id.timetable_timeslot_time_textview);

			this.dragUpButton = (TimeslotCircleHandleView) rootView.findViewById(R.id.timetable_timeslot_drag_up_button);
			this.dragDownButton = (TimeslotCircleHandleView) rootView.findViewById(R.id.timetable_timeslot_drag_down_button);
		}

	}



	/**
	 * Holds the sizes and day/hour strings that every draw and layout method here reads, so one
	 * set of dimensions keeps the titles, grid lines and slot views aligned.
	 */
	TimetableResources resources;

	private View hoursTitleView;
	private View daysTitleView;
	BiDirectionScrollView biDirectionScrollView;
	RelativeLayout daysLayout;

	private TimetableEditor editor;

	/**
	 * Set by setTimetableTimeSlotList and used only as the outer key of the map built by
	 * getTimeSlotsRemoved.
	 */
	int calendarId = 0;

	//whether people can edit their timetable schedule
	private boolean timetableEditionEnabled = true;

	//side marker (arrow) for start/end time interval (start/end time picker)
	ArrowTextView startTimeSideMarker;
	ArrowTextView endTimeSideMarker;

	/**
	 * Dimmed overlay; it starts invisible and, being added first, draws beneath every later child.
	 */
	View shadowView;

	/**
	 * May be null; each notify method checks it first, so events with no listener are dropped.
	 */
	private TimeTableUIListener listener = null;


	/**
	 * All three constructors build the same child hierarchy through initComponents, so the context
	 * must be a MainActivity, because the side markers are inflated through that cast.
	 */
	public TimetableUI(Context context) {
		super(context);
		initComponents();
	}

	public TimetableUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public TimetableUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents();
	}


	/**
	 * super.draw paints the titlebar background drawable first, so the day names are drawn over
	 * it.
	 */
	private View createDaysTitleView() {
		// ~~~ Create/add the days title view ~~~
		View v = new View(this.getContext()) {
			@Override
			public void draw(final Canvas canvas) {
				super.draw(canvas);
				//draw text view
				drawDaysTitleView(canvas);
			}

		};

		v.setBackgroundResource(R.drawable.timetable_days_titlebar_background);
		return v;
	}

	/**
	 * Skips super.draw, so no background is painted; drawHoursTitleView fills white itself.
	 */
	@SuppressLint("MissingSuperCall")
	private View createHoursTitleView() {
		return new View(getContext()) {
			@Override
			public void draw(final Canvas canvas) {
				drawHoursTitleView(canvas);
			}
		};
	}

	private ArrowTextView createTimeSideMarkerView() {
		// Inflated with this as parent only to resolve layout params; initComponents attaches the
		// view later with its own params.
		return (ArrowTextView) ((MainActivity) getContext()).getLayoutInflater().inflate(R.layout.component_timetable_side_marker, this, false);
	}

	/**
	 * Builds a detached slot view with its name and colour applied and both drag handles hidden;
	 * the caller sets the position and adds it to daysLayout.
	 */
	private static TimeSlotViewHolder createTimeSlotViewHolder(TimetableUI timetableUI, String displayString, int color) {
		View rootView = AndroidUtils.getLayoutInflaterFromContext(timetableUI.getContext()).inflate(R.layout.component_timetable_timeslot, timetableUI.daysLayout, false);
		TimeSlotViewHolder viewHolder = new TimeSlotViewHolder(rootView);

		//set time slot name
		viewHolder.nameTextView.setText(displayString);

		//apply color
		viewHolder.colorMarkerTop.setBackgroundColor(color);
		viewHolder.colorMarkerBottom.setBackgroundColor(color);

		viewHolder.dragUpButton.setCircleEdgeColor(color);
		viewHolder.dragDownButton.setCircleEdgeColor(color);

		//hide handles by default
		viewHolder.dragUpButton.setVisibility(View.INVISIBLE);
		viewHolder.dragDownButton.setVisibility(View.INVISIBLE);

		return viewHolder;
	}

	/**
	 * Every listener comes from the editor, which gets the holder so it can move and resize this
	 * slot; the long-click listener also gets the course id and the TimeSlot.
	 */
	static void createTimeSlotViewHolderListeners(final TimetableUI timetableUI, final int schoolCourseId, final TimeSlot timeSlot, TimeSlotViewHolder viewHolder) {
		viewHolder.rootView.setOnLongClickListener(timetableUI.editor.createTimeSlotRootViewLongClickListener(viewHolder, schoolCourseId, timeSlot));
		viewHolder.rootView.setOnClickListener(timetableUI.editor.createTimeSlotRootViewClickListener(schoolCourseId));
		viewHolder.rootView.setOnTouchListener(timetableUI.editor.createTimeSlotRootViewTouchListener(viewHolder));

		viewHolder.dragUpButton.setOnTouchListener(timetableUI.editor.createTimeSlotDragUpButtonListener(viewHolder));
		viewHolder.dragDownButton.setOnTouchListener(timetableUI.editor.createTimeSlotDragDownButtonListener(viewHolder));
	}

	/**
	 * Blocks the calling thread until the UI thread has rendered; returns null if rendering threw,
	 * because res[0] is then never set.
	 */
	public static Bitmap createTimeTableBitmap(final OLLController _controller, final List<TimeSlot> _timeSlotsList) {
		final Bitmap[] res = new Bitmap[1];

		//on ui thread
		synchronized (res) {
			// The lock on res is held while the runnable is posted, so its synchronized notifyAll
			// can only run once this thread releases the monitor to wait.
			_controller.getMainActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						res[0] = createTimeTableBitmapRun(_controller, _timeSlotsList);
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					finally {
						// Notifies in finally so the waiting thread is released even when
						// rendering fails.
						synchronized (res) {
							res.notifyAll();
						}
					}
				}
			});
			Utils.waitOnObject(res);
		}

		return res[0];
	}

	/**
	 * Builds a throwaway instance with calendar id 0 and no available courses, then sizes it to
	 * show the whole week and all eighteen hours without scrolling.
	 */
	private static Bitmap createTimeTableBitmapRun(OLLController controller, List<TimeSlot> _timeSlotsList) {
		TimetableUI timetableUI = new TimetableUI(controller.getMainActivity());
		timetableUI.setTimetableTimeSlotList(0, new ArrayList<SchoolCourseInfo>(), _timeSlotsList);


		// For example, hoursTitleWidth 50, hourWidth 100, daysTitleHeight 40 and hourHeight 60
		// give 750 × 1120 pixels.
		int width = timetableUI.resources.hoursTitleWidth + 7 * timetableUI.resources.hourWidth;
		int height = (int)(timetableUI.resources.daysTitleHeight + 18 * timetableUI.resources.hourHeight);

		timetableUI.measure(width, height);
		timetableUI.layout(0, 0, width, height);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		//add background color
		Paint p = new Paint();
		// Fills the bitmap white first, because ARGB_8888 bitmaps start transparent and the hour
		// column paints only its own area.
		p.setColor(Color.WHITE);
		canvas.drawRect(new RectF(0, 0, width, height), p);

		timetableUI.draw(canvas);
		return bitmap;
	}


	private void drawDaysTitleView(final Canvas canvas) {
		//draw text view

		// Create text paint to draw title text "Mo, Tu, ..."
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Fonts.getLatoRegular(this.getContext()));
		textPaint.setTextSize(resources.daysTitleTextSize);

		//get horizontal scroll offset
		int scrollX = this.biDirectionScrollView.getScrollX();

		for (int i = 0; i < 7; i++) {
			//get x of start of column for day i + column width
			int xStart = resources.hoursTitleWidth + resources.hourWidth * i - scrollX;
			// Columns move left as the grid scrolls right. For example, with hoursTitleWidth 50,
			// hourWidth 100 and scrollX 30, day 1 spans 120 to 220 and is centred at 170.
			int xEnd = xStart + resources.hourWidth;

			//compute center of title day
			int centerX = xStart + (xEnd - xStart) / 2;
			//compute text x position (assuming we want it centered on centerX)
			String dayName = Utils.toUpperCase(resources.getDayOfWeekShortString(i));
			int textWidth = (int) textPaint.measureText(dayName);
			// The text baseline is daysTitleHeight minus the bottom spacing, so labels sit near
			// the bottom of the title bar.
			int textX = centerX - textWidth / 2;

			//draw text
			canvas.drawText(dayName, textX, resources.daysTitleHeight - resources.daysTitleTextBottomSpacing, textPaint);
		}
	}

	/**
	 * Labels use the same y formula as the grid lines in draw, and the baseline is lowered by half
	 * the text size so each label sits roughly centred on its line.
	 */
	private void drawHoursTitleView(final Canvas canvas) {
		//fill with white background
		Paint background = new Paint();
		background.setColor(Color.WHITE);
        canvas.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()), background);

		//Create text paint for drawing hours title "6AM", "7AM"
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Fonts.getLatoRegular(this.getContext()));
		textPaint.setTextSize(resources.hoursTitleTextSize);

		int scrollY = this.biDirectionScrollView.getScrollY();

		for (int i = 0; i < 18; i++) {
			//get Y of line label (use top part of view to draw line label)
			int yTop = resources.daysTitleHeight + resources.timeSlotHandleOffset - scrollY + resources.hourHeight * i;
			//hours start at 6h00
			String hourString = TimetableResources.HOURS_STRINGS[i + 6];
			int textWidth = (int) textPaint.measureText(hourString);
			canvas.drawText(hourString, resources.hoursTitleWidth - textWidth - resources.hoursTitleTextRightSpacing, yTop + resources.hoursTitleTextSize / 2, textPaint);
		}
	}

	private void initComponents() {
		resources = new TimetableResources(this.getResources());
		editor = new TimetableEditor(this);

		// A FrameLayout is marked as not drawing by default and may then skip draw(); clearing the
		// flag lets the grid-line override run.
		this.setWillNotDraw(false);

		shadowView = new View(getContext());
		shadowView.setBackgroundResource(R.color.transparent_gray);
		shadowView.setVisibility(View.INVISIBLE);
		addView(shadowView);


		//create scroll view
		this.biDirectionScrollView = new BiDirectionScrollView(this.getContext()) {
			@Override
			protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
				hoursTitleView.invalidate();
				daysTitleView.invalidate();
				super.onScrollChanged(l, t, oldl, oldt);
			}

		};

		//create layout for absolute positioning of time slots
		this.daysLayout = new RelativeLayout(this.getContext()) {
			@SuppressLint("MissingSuperCall")
			@Override
			public void draw(final Canvas canvas) {
				super.draw(canvas);
				//draws a line at current time
				GregorianCalendar calendar = new GregorianCalendar();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minutes = calendar.get(Calendar.MINUTE);

				//draw time line
				double currentHour = hour + minutes / 60.0;

				// The line is offset by 6 because the grid starts at 6:00. Before 6:00 the line
				// falls above that offset. For example, 8:30 with hourHeight 60 and
				// timeSlotHandleOffset 10 gives 10 + 150 = 160.
				int yPos = TimetableUI.this.resources.timeSlotHandleOffset + (int) ((currentHour - 6.0) * TimetableUI.this.resources.hourHeight);

				// yPos is in day layout coordinates, so the line scrolls with the slots, and it is
				// drawn after the children so it shows on top of them.
				Paint p = new Paint();
				p.setColor(Color.RED);
				canvas.drawLine(0, yPos, getWidth(), yPos, p);
			}
		};

		//create layout parameters
		FrameLayout.LayoutParams daysLayoutParams = new FrameLayout.LayoutParams(resources.hourWidth * 7, computeDaysLayoutHeight(0));
		//add days layout and set layout params to it
		this.biDirectionScrollView.addView(this.daysLayout, daysLayoutParams);


		//create ui component for handling title
		daysTitleView = createDaysTitleView();
		// Views added later draw on top.
		hoursTitleView = createHoursTitleView();

		//add views for titles
		addView(hoursTitleView, new FrameLayout.LayoutParams(resources.hoursTitleWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		// The day title bar is added after the hour column, so hour labels that scroll above the
		// grid are drawn under it.
		addView(daysTitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, resources.daysTitleHeight));

		//add scroll view
		FrameLayout.LayoutParams biDirectionScrollViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The margins place the scroll area below the day titles and to the right of the hour
		// labels, which is why raw x coordinates subtract the hour column width.
		biDirectionScrollViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		biDirectionScrollViewParams.topMargin = resources.daysTitleHeight;
		biDirectionScrollViewParams.leftMargin = resources.hoursTitleWidth;
		addView(this.biDirectionScrollView, biDirectionScrollViewParams);

		//add class picker layout
		View classPickerView = this.editor.createClassPickerView(this.getContext());
		// Added after the scroll view, so the class picker overlays the bottom of the grid.
		FrameLayout.LayoutParams classPickerViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_full_height));
		classPickerViewLayoutParams.gravity = Gravity.BOTTOM;
		addView(classPickerView, classPickerViewLayoutParams);

		// Add move event on parent class container layout
		this.biDirectionScrollView.setOnTouchListener(this.editor.createOnTouchListener(this.biDirectionScrollView));


		//add side markers for start/end time picker
		this.startTimeSideMarker = createTimeSideMarkerView();
		this.endTimeSideMarker = createTimeSideMarkerView();

		FrameLayout.LayoutParams startTimeSideMarkerLayoutParams = new FrameLayout.LayoutParams(resources.sideMarkerWidth, resources.sideMarkerHeight);
		startTimeSideMarkerLayoutParams.gravity = Gravity.LEFT;

		// Both markers use LEFT gravity with no offset; they begin at the top-left corner.
		addView(startTimeSideMarker, startTimeSideMarkerLayoutParams);


		FrameLayout.LayoutParams endTimeSideMarkerLayoutParams = new FrameLayout.LayoutParams(resources.sideMarkerWidth, resources.sideMarkerHeight);
		endTimeSideMarkerLayoutParams.gravity = Gravity.LEFT;

		addView(endTimeSideMarker, endTimeSideMarkerLayoutParams);
	}

	/**
	 * Forwards to the editor, which owns the list of courses the user can pick.
	 */
	public void addAvailableSchoolCourse(SchoolCourse schoolCourse) {
		this.editor.addAvailableSchoolCourse(schoolCourse);
	}

	/**
	 * For example, timeSlotHandleOffset 10, hourHeight 60 and extraHeight 0 give 20 + 1080 = 1100
	 * pixels.
	 */
	int computeDaysLayoutHeight(int extraHeight) {
		//hour*height = size of layout without handles
		//+ offset * 2 = handle radius
		//+ extraHeight pixels of additional space
		return (int) (resources.timeSlotHandleOffset * 2 + getHourHeight() * 18.0 + extraHeight);
	}

	/**
	 * The new view has no margins, so it sits at the top-left of the day layout and is one hour
	 * tall plus handle space; no listeners or time text are set here.
	 */
	TimeSlotViewHolder createAndAddTimeSlotViewHolder(String displayString, final int color) {
		TimeSlotViewHolder newViewHolder = TimetableUI.createTimeSlotViewHolder(this, displayString, color);

		RelativeLayout layout = this.daysLayout;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resources.hourWidth, this.getHourHeight() + resources.timeSlotHandleOffset * 2);
		layout.addView(newViewHolder.rootView, layoutParams);

		return newViewHolder;
	}

	/**
	 * Grid lines are drawn before super.draw, so children such as the hour column background and
	 * the scroll area paint over them.
	 */
	@Override
	public void draw(final Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.GRAY);

		int scrollY = this.biDirectionScrollView.getScrollY();

		//+1 because the last hour also needs its bottom line
		for (int i = 0; i < 18 + 1; i++) {
			//get line y position
			int yLine = resources.daysTitleHeight + resources.timeSlotHandleOffset - scrollY + resources.hourHeight * i;

			//only draw lines that are not overlapping "days header title"
			if (yLine > resources.daysTitleHeight) {
				canvas.drawLine(resources.hoursTitleWidth, yLine, this.getWidth(), yLine, p);
			}
		}

		//draw children (days titles, schedule view layout)
		super.draw(canvas);

	}

	public List<SchoolCourse> getAddedSchoolCourses() {
		return this.editor.getAddedSchoolCourses();
	}

	/**
	 * Rounds to twelfths of an hour. For example, y 158 with hourHeight 60 gives 31.6, rounded to
	 * 32, so 6 + 32/12 ≈ 8.667 (8:40); no handle offset is removed.
	 */
	public double getApproximateHourFromY(int y) {
		//round to the nearest 5 minutes
		return 6.0 + Math.round(y * 12.0 / this.getHourHeight()) / 12.0;
	}

	/**
	 * Integer division truncates toward zero, so x 250 with hourWidth 100 gives day 2, and any x
	 * from −99 to 99 gives day 0.
	 */
	int getDayIndexForX(final int xCoord) {
		return xCoord / resources.hourWidth;
	}

	public int getHourHeight() {
		return resources.hourHeight;
	}

	/**
	 * Inverse of getApproximateHourFromY apart from rounding: hour 8.5 with hourHeight 60 gives
	 * 150.
	 */
	public int getHourY(double hour) {
		return (int) (getHourHeight() * (hour - 6.0));
	}

	public List<SchoolCourseTime> getTimeSlotsAdded() {
		return this.editor.getTimeSlotsAdded();
	}

	/**
	 * Groups the removed slots' local ids by course id under a single key, the current calendarId;
	 * with nothing removed the map is empty, with no calendar key.
	 */
	public Map<Integer, Map<Integer, List<Integer>>> getTimeSlotsRemoved() {
		Map<Integer, Map<Integer, List<Integer>>> res = new HashMap<Integer, Map<Integer, List<Integer>>>();

		for (SchoolCourseTime obj : this.editor.getTimeSlotsRemoved()) {
			Map<Integer, List<Integer>> m = res.get(this.calendarId);

			if (m == null) {
				m = new HashMap<Integer, List<Integer>>();
				res.put(this.calendarId, m);
			}

			List<Integer> l = m.get(obj.school_course_id);
			if (l == null) {
				l = new ArrayList<Integer>();
				m.put(obj.school_course_id, l);
			}

			// Ids are appended in the editor's order; a repeated id would appear twice.
			l.add(Integer.valueOf(obj.local_id));
		}

		return res;
	}

	public boolean isEditionInProgress() {
		return this.editor.isEditionInProgress();
	}

	public boolean isTimetableEditionEnabled() {
		return this.timetableEditionEnabled;
	}

	/**
	 * Turns an x relative to this view into day layout space, for example scrollX 120, hour column
	 * 50 and xRaw 80 give 150.
	 */
	int rawXCoordToTimeSlotContainerXCoord(final int xRaw) {
		return this.biDirectionScrollView.getScrollX() - this.hoursTitleView.getWidth() + xRaw;
	}

	/**
	 * Only the vertical scroll is added; the day title height is not removed.
	 */
	int rawYCoordToTimeSlotContainerYCoord(final int yRaw) {
		return this.biDirectionScrollView.getScrollY() + yRaw;
	}

	public void setOnScrollListener(final BiDirectionScrollView.OnScrollListener onScrollListener) {
		this.biDirectionScrollView.setOnScrollListener(onScrollListener);
	}

	public void setTimeTableListener(final TimeTableUIListener listener) {
		this.listener = listener;
	}

	public void setTimetableEditionEnabled(boolean timetableEditionEnabled) {
		this.timetableEditionEnabled = timetableEditionEnabled;
	}

	/**
	 * The calendar id must be set and the editor cleared before slot views are rebuilt, since
	 * views added here get listeners from the editor.
	 */
	public void setTimetableTimeSlotList(int _calendar_local_id, List<SchoolCourseInfo> availableCoursesInfoList, List<TimeSlot> _timeSlotsList) {
		//clear
		this.calendarId = _calendar_local_id;
		this.editor.clear(availableCoursesInfoList);
		// Drops every child of the day layout, including any slot views added through
		// createAndAddTimeSlotViewHolder.
		daysLayout.removeAllViews();

		//group time slot by day
		SparseArray<List<TimeSlot>> groupedList = new SparseArray<List<TimeSlot>>();

		for (TimeSlot ts : _timeSlotsList) {
			// SparseArray keeps keys sorted, so days are laid out in ascending column order while
			// each day keeps the input order of its slots.
			int dayIndex = TimetableResources.gregorianCalendarDayOfWeekToDayUIIndex(ts.gregorianDayOfWeek);

			List<TimeSlot> dayList = groupedList.get(dayIndex);

			if (dayList == null) {
				dayList = new ArrayList<TimeSlot>();
				groupedList.put(dayIndex, dayList);
			}

			dayList.add(ts);
		}

		for (int i = 0; i < groupedList.size(); i++) {
			Integer key = groupedList.keyAt(i);
			setTimetableTimeSlotList(key.intValue(), this, groupedList.get(key.intValue()));
		}
	}

	/**
	 * Later slots in a day draw over earlier ones where they overlap.
	 */
	private static void setTimetableTimeSlotList(int dayId, TimetableUI timetableUI, List<TimeSlot> _timeSlotsList) {

		//add time slots to days layout
		for (TimeSlot ts : _timeSlotsList) {
			//create layout params for time slot containers
			int top = timetableUI.getHourY(ts.startHour);
			// The view extends timeSlotHandleOffset above and below the slot so the drag handles
			// fit. For example, 8.0 to 9.5 with hourHeight 60 and offset 10 gives top 120 and
			// height 110, so the body spans 130 to 220, matching the grid lines.
			int height = (int) (timetableUI.getHourHeight() * (ts.endHour - ts.startHour)) + timetableUI.resources.timeSlotHandleOffset * 2;

			//create view holder
			TimeSlotViewHolder timeSlotViewHolder = TimetableUI.createTimeSlotViewHolder(timetableUI, ts.name, ts.color);

			//set the time text
			timeSlotViewHolder.timeTextView.setText(TimetableResources.getTimeSlotIntervalToString(ts.startHour, ts.endHour));

			//create layout parameter for container
			RelativeLayout.LayoutParams timeSlotLayoutParams = new RelativeLayout.LayoutParams(timetableUI.resources.hourWidth, height);
			// The day index picks the column, for example day 3 with hourWidth 100 gives a left
			// margin of 300.
			timeSlotLayoutParams.leftMargin = timetableUI.resources.hourWidth * dayId;
			timeSlotLayoutParams.topMargin = top;

			//setup listener
			TimetableUI.createTimeSlotViewHolderListeners(timetableUI, ts.schoolCourseId, ts, timeSlotViewHolder);

			//add container
			timetableUI.daysLayout.addView(timeSlotViewHolder.rootView, timeSlotLayoutParams);
		}
	}

	/**
	 * The editor switches state before the listener is told, so the listener sees edit mode
	 * already active.
	 */
	public void startEdition() {
		this.editor.startEdition();
		if (this.listener != null) {
			this.listener.editionStarted();
		}
	}

	/**
	 * The listener is told only after the editor has finished stopping.
	 */
	public void stopEdition() {
		this.editor.stopEdition();
		if (this.listener != null) {
			this.listener.editionEnded();
		}
	}

	/**
	 * Forwards the editor's request to create a class; does nothing without a listener.
	 */
	void actionNewClass() {
		if (this.listener != null) {
			this.listener.actionNewClass();
		}
	}

	/**
	 * Passes the tapped slot's course id to the listener, if one is set.
	 */
	void actionCourseClicked(int schoolCourseId) {
		if (this.listener != null) {
			this.listener.actionCourseClicked(schoolCourseId);
		}
	}

}
