package com.dravizo.view.uicomponents.timetable.weekview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewAdapter.TimeSlot;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * implementation of the week view of the Timetable component
 */
@SuppressLint("ClickableViewAccessibility")
public class WeekView extends FrameLayout{



	// constants
	
	private static final double INITIALLY_SELECTED_HOUR = 7;


	
	/**
	 * View holder to show special events
	 */
	public static final class DayHeaderSpecialEventViewHolder extends AbstractOLLViewHolder<TimeSlot>{
		
		private final View backgroundView = this.rootView.findViewById(R.id.component_day_header_special_event_view_background);
		private final View colorView = this.rootView.findViewById(R.id.component_day_header_special_event_view_color_view);
		private final TextView textView = (TextView) this.rootView.findViewById(R.id.component_day_header_special_event_view_textview);

		public DayHeaderSpecialEventViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);
		}
		
		public static View getViewHolderRootView(MainView mainView, ViewGroup parent, View convertView, TimeSlot ts) {
			return AbstractOLLViewHolder.getViewHolderRootView(
					DayHeaderSpecialEventViewHolder.class,
					mainView,
					parent,
					convertView,
					ts
			);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_day_header_special_event_view;
		}
		
		@Override
		protected void setViewHolderContent(TimeSlot ts) {
			this.backgroundView.setBackgroundColor(AndroidUtils.colorToAlpha(ts.backgroundColor, 0.5f));
			this.colorView.setBackgroundColor(ts.backgroundColor);
			this.textView.setTextColor(ts.backgroundColor);
			this.textView.setText(ts.name);
		}
		
	}



	private WeekViewListener listener;
	
	private FrameLayout specialEventsContainer;
	private BiDirectionScrollView biDirectionScrollView;
	private WeekViewResources res;
	
	private final Map<RectF, TimeSlot> coordToTimeslotsMap = new HashMap<>();
	private final Map<RectF, Day> coordToDayHeadersMap = new HashMap<>();
	private final Map<Integer, List<List<Tuple2<TimeSlot, Integer>>>> tsColumnSplitCacheMap = new HashMap<>();
	
	@Nullable
	private WeekViewAdapter adapter = null;
	
	private int currentDayIndex = 0;
	private int currentMinuteIndex = 0;
	
	private RectF lastClickedRectangle;
	
	private Integer pressStartX = null;
	private Integer pressStartY = null;
	
	private long lastTouchEventTimeMillis = 0;
	
	private final List<ListView> recyclableDayHeaderListViews = new ArrayList<>();

	public WeekView(Context context) {
		super(context);
		initComponents();
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public WeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents();
	}
	
	/**
	 * initializes all the components of this week view
	 */
	private void initComponents(){
		
		this.biDirectionScrollView = new BiDirectionScrollView(this.getContext()){
			
			/**
			 * @param dayIndex
			 * @return a List of TimeSlot's columns for the given day.
			 * The list of Tuples contains the time slot and the number of columns its day width is split into
			 * for display
			 */
			private List<List<Tuple2<TimeSlot, Integer>>> computeTSColumnsSplit(int dayIndex){

				List<List<Tuple2<TimeSlot, Integer>>> tsColumnGroups;
				
				//use cache to not compute the columns of each day everytime
				synchronized (WeekView.this.tsColumnSplitCacheMap) {
					tsColumnGroups = WeekView.this.tsColumnSplitCacheMap.get(dayIndex);
				}

				//if no cache available, we must compute the split
				if(tsColumnGroups == null || tsColumnGroups.isEmpty()){
					
					tsColumnGroups = new ArrayList<>();
					
					//get all the TimeSlot for this day and build columns (if they intersect they need to be in different columns)
					List<TimeSlot> timeSlots = (WeekView.this.adapter == null)? new ArrayList<TimeSlot>() : WeekView.this.adapter.getTimeSlotsForDay(dayIndex);
					for(TimeSlot tsFromDay : timeSlots){
						
						List<Tuple2<TimeSlot,Integer>> firstFreeColumn = null; 
						for(List<Tuple2<TimeSlot, Integer>> column : tsColumnGroups){
							
							boolean intersectsSomethingOnThisColumn = false;
							for(Tuple2<TimeSlot, Integer> intersectionTest : column){
								if(tsFromDay.intersects(intersectionTest.get1())){
									intersectsSomethingOnThisColumn = true;
									break;
								}
							}
							
							if(!intersectsSomethingOnThisColumn){
								firstFreeColumn = column;
								break;
							}
							
						}
						
						if(firstFreeColumn == null){
							firstFreeColumn = new ArrayList<>();
							tsColumnGroups.add(firstFreeColumn);
						}
						
						// Order matters: slots are packed in the order the adapter returns them,
						// so a different order can change which column each slot lands in.
						firstFreeColumn.add(new Tuple2<>(tsFromDay,null));
					}

					
					
					//we go through each column starting from the last
					for(int i=tsColumnGroups.size()-1; i>=0 ; i--){
						
						//we assume for each timeslot in this column that the column split is this column (without the previous timeslot)
						for(Tuple2<TimeSlot, Integer> tuple : tsColumnGroups.get(i)){
							if(tuple.get2() == null){
								tuple.set2(i+1);
							}

							//now we go through every previous column and find if we have to increase the size (the % of width taken) of any previous timeslot before this one
							for(int j=i-1; j >=0; j--){
								for(Tuple2<TimeSlot, Integer> previousTSTuple : tsColumnGroups.get(j)){
									if(previousTSTuple.get1() != null && previousTSTuple.get2() == null && previousTSTuple.get1().intersects(tuple.get1())){
										previousTSTuple.set2(i+1);	
									}
								}
							}
						}
					}
					
					
					//populate cache with our computation
					WeekView.this.tsColumnSplitCacheMap.put(dayIndex, tsColumnGroups);
				}
				
				
				return tsColumnGroups;
			}
			
			
			/**
			 * Draws the clicked or pressed timeslot or day header (if any).
			 * The preDrawScrollX is the x coordinate where the drawing of the days starts, used as left bound
			 * of the area where the pressed background is drawn
			 * 
			 * @param canvas
			 * @param preDrawScrollX 
			 */
			private void drawPressedUIElements(Canvas canvas, float preDrawScrollX){
				
				long currentTimeMillis = System.currentTimeMillis();
				// Right after a tap on a time slot, its highlight stays visible for the switch
				// delay. The view then keeps re-invalidating itself until the delay runs out.
				if(WeekView.this.lastClickedRectangle != null && currentTimeMillis - WeekView.this.lastTouchEventTimeMillis < WeekView.this.res.getPressedBackgroundSwitchDelay()){
					
					//if we have clicked recently, show the clicked UI elements for a slight delay (Minimum showing time) to
					//make them appear to the user, before it is replaced by another.

					Paint paint = new Paint();
					
					//draw the background color
					paint.setColor(WeekView.this.res.getTimeSlotPressedBackgroundColor());
					
					//slight funky thing to get the top point to draw the rectangle to stop just at the bottom border of the 
					//top-most day header
					float topPointY = 0;
					for(RectF rectangle : WeekView.this.coordToDayHeadersMap.keySet()){
						// RectF.intersect modifies the day-header rectangle in place when the two
						// overlap. Because that rectangle is also a key in coordToDayHeadersMap,
						// its hash changes. topPointY ends up as the bottom of the last
						// overlapping header found, not necessarily the top-most one.
						if(rectangle.intersect(WeekView.this.lastClickedRectangle)){
							topPointY = rectangle.bottom;
						}
					}
					//restrict the area we can draw in
					canvas.clipRect(preDrawScrollX, topPointY, WeekView.this.lastClickedRectangle.right, WeekView.this.lastClickedRectangle.bottom);
					
					canvas.drawRoundRect(WeekView.this.lastClickedRectangle, WeekView.this.res.getTimeSlotRoundRectRadius(), WeekView.this.res.getTimeSlotRoundRectRadius(), paint);
					
					//enqueue another redraw of the view to check if we need to change the pressed UI elements
					this.postInvalidate();
				}else if(WeekView.this.pressStartX != null && WeekView.this.pressStartY != null){

					RectF dayHeaderPressedRectangle = this.getDayHeaderRectangle(WeekView.this.pressStartX, WeekView.this.pressStartY);
					if(dayHeaderPressedRectangle == null){
						//here, we may have pressed on a timeslot
						
						RectF timeSlotPressedRectangle = this.getTimeslotRectangle(WeekView.this.pressStartX, WeekView.this.pressStartY);
						if(timeSlotPressedRectangle != null){
							
							// While the finger is down, the press highlight waits for the switch
							// delay after the last touch before it appears. This avoids flashing a
							// new highlight during the tail end of the previous tap's highlight.
							if(currentTimeMillis - WeekView.this.lastTouchEventTimeMillis < WeekView.this.res.getPressedBackgroundSwitchDelay()){
								//we have a pressed timeslot, but it was pressed recently so we have to show it for a little before showing
								//the new pressed rectangle
								
								//re-enqueue a redraw so that we can check again after
								this.postInvalidate();
							}else{
								
								Paint paint = new Paint();
								
								//draw the background color
								paint.setColor(WeekView.this.res.getTimeSlotPressedBackgroundColor());
								
								//slight funky thing to get the top point to draw the rectangle to stop just at the bottom border of the 
								//top-most day header
								float topPointY = 0;
								for(RectF rectangle : WeekView.this.coordToDayHeadersMap.keySet()){
									if(rectangle.intersect(timeSlotPressedRectangle)){
										topPointY = rectangle.bottom;
									}
								}
								//restrict the area we can draw in
								canvas.clipRect(preDrawScrollX, topPointY, timeSlotPressedRectangle.right, timeSlotPressedRectangle.bottom);
								
								canvas.drawRoundRect(timeSlotPressedRectangle, WeekView.this.res.getTimeSlotRoundRectRadius(), WeekView.this.res.getTimeSlotRoundRectRadius(), paint);
							}
							
						}
						
					}else{
						//here, we pressed on a day header
						if(currentTimeMillis - WeekView.this.lastTouchEventTimeMillis < WeekView.this.res.getPressedBackgroundSwitchDelay()){
							//we have a pressed day header, but it was pressed recently so we have to show it for a little before showing
							//the new pressed rectangle
							
							//re-enqueue a redraw so that we can check again after
							this.postInvalidate();
						}else{
							
							//draw the background color the day header that has been pressed
							Paint paint = new Paint();
							paint.setColor(WeekView.this.res.getDayHeaderPressedBackgroundColor());
							canvas.drawRect(dayHeaderPressedRectangle, paint);
						}
					}
				}
			}
			
			/**
			 * Fires the listener when the current dayIndex changes, and keeps track of the current minute
			 */
			private void fireScrollEvents(){
				// currentMinuteIndex is updated here but never reported to the listener. Both
				// indices only advance while a listener is set.
				if(WeekView.this.listener != null){
					
					//check if the current day changed and fire event
					int tmp = WeekView.this.getCurrentDayIndex();
					if(WeekView.this.currentDayIndex != tmp){
						
						if(WeekView.this.listener != null){
							WeekView.this.currentDayIndex = tmp;
							WeekView.this.listener.currentDayIndexChanged(tmp);
						}
						
					}
					
					//check if the current Minute changed
					tmp = WeekView.this.getCurrentMinuteIndex();
					if(WeekView.this.currentMinuteIndex != tmp){
						
						if(WeekView.this.listener != null){
							WeekView.this.currentMinuteIndex = tmp;
						}
					}
				}
			}
			
			/**
			 * @param x
			 * @param y
			 * @return the day header rectangle if the x and y point is in one. null if not
			 */
			private RectF getDayHeaderRectangle(int x, int y){
				
				// Touch coordinates are relative to the viewport. Adding the scroll offset and
				// subtracting the special-events header height converts them into the same space
				// the rectangles were recorded in during draw, which the canvas translates down by
				// that header height.
				int realX = this.getScrollX() + x;
				int realY = (int) (this.getScrollY() + y - WeekView.this.res.getSpecialEventsHeaderHeight());
				
				for(RectF rect : WeekView.this.coordToDayHeadersMap.keySet()){
					if(rect.contains(realX, realY)){
						return rect;
					}
				}
				
				return null;
			}
			
			/**
			 * @param x
			 * @param y
			 * @return the timeslot rectangle if the x and y point is in one. null if not
			 */
			private RectF getTimeslotRectangle(int x, int y){
				
				int realX = this.getScrollX() + x;
				int realY = (int) (this.getScrollY() + y - WeekView.this.res.getSpecialEventsHeaderHeight());
				
				for(RectF rect : WeekView.this.coordToTimeslotsMap.keySet()){
					if(rect.contains(realX, realY)){
						return rect;
					}
				}
				
				return null;
			}
			
			
			@SuppressLint("MissingSuperCall")
			@Override
			public void draw(Canvas canvas) {

				WeekView.this.updateSpecialEventsHeaders();
				
				WeekView.this.coordToDayHeadersMap.clear();
				WeekView.this.coordToTimeslotsMap.clear();

				final float hourLabelsWidth = WeekView.this.res.getHourLabelsWidth();
				final float specialEventsHeaderHeight = WeekView.this.res.getSpecialEventsHeaderHeight();
				final float bottomMarginPixels = AndroidUtils.dipToPixels(this.getContext(), 8f);


				//values used to start the drawing of elements
				float preDrawScrollX = this.getScrollX() + hourLabelsWidth;

				// All y values are in canvas space after the translate below. Subtracting the
				// header height keeps content under the special events aligned with the scroll
				// position.
				float preDrawScrollY = this.getScrollY() - specialEventsHeaderHeight;
				
				//translate the canvas to draw things below the special events
				canvas.translate(0, specialEventsHeaderHeight);
				
				
				//compute the first hour and last hour that have to be drawn given the view's bounds
				final double hourHeight = WeekView.this.res.getHourHeight();
				// firstHour and lastHour are fractional hours bounding the visible band. For
				// example, with scrollY minus header height equal to 420 px and an hour height of
				// 60 px, the view starts at 7.0h.
				final double firstHour = Math.max(0, preDrawScrollY / hourHeight);
				
				final float dayHeaderTotalHeight = WeekView.this.res.getDayHeaderTotalHeight();
				double lastHour = firstHour + (this.getHeight()-dayHeaderTotalHeight)/hourHeight;
				
				TextPaint paint = new TextPaint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTypeface(Fonts.getLatoRegular(this.getContext()));
				paint.setTextSize(WeekView.this.res.getHourLabelTextSize());
				
				//draw background colors of the hours rectangles
				
				//the hours before the first hours of the day background color
				paint.setColor(WeekView.this.res.getFaintedHourBackgroundColor());
				// Hours before getFaintedBackgroundEndHour and after getFaintedBackgroundStartHour
				// are painted with the faded color. The normal band is drawn between them only
				// when it is visible.
				if(WeekView.this.res.getFaintedBackgroundEndHour()-firstHour > 0){
					canvas.drawRect(preDrawScrollX, dayHeaderTotalHeight + (float) (firstHour * hourHeight), preDrawScrollX - hourLabelsWidth + this.getWidth(), dayHeaderTotalHeight + (float) (WeekView.this.res.getFaintedBackgroundEndHour() * hourHeight), paint);
				}
				
				//the rectangle to draw with the hour background color is in the middle
				paint.setColor(WeekView.this.res.getHourBackgroundColor());
				float middleTop = dayHeaderTotalHeight + ((float) (Math.max(firstHour, WeekView.this.res.getFaintedBackgroundEndHour()) * hourHeight));
				float middleBottom = dayHeaderTotalHeight + ((float)(Math.min(lastHour, WeekView.this.res.getFaintedBackgroundStartHour()) * hourHeight));
				if(middleTop < middleBottom){
					canvas.drawRect(preDrawScrollX, middleTop, preDrawScrollX - hourLabelsWidth + this.getWidth(), middleBottom, paint);
				}
				
				//the hours after the last hours of the day background color
				paint.setColor(WeekView.this.res.getFaintedHourBackgroundColor());
				if(lastHour-WeekView.this.res.getFaintedBackgroundStartHour()> 0){
					canvas.drawRect(preDrawScrollX, dayHeaderTotalHeight + (float) (WeekView.this.res.getFaintedBackgroundStartHour() * hourHeight), preDrawScrollX - hourLabelsWidth + this.getWidth(), dayHeaderTotalHeight + (float)(lastHour * hourHeight), paint);
				}

				//draw the vertical line separating the days from the hour labels
				paint.setColor(WeekView.this.res.getHourLineColor());
				paint.setStrokeWidth(WeekView.this.res.getHourLineWidth());
				canvas.drawLine(preDrawScrollX, preDrawScrollY+dayHeaderTotalHeight, preDrawScrollX, preDrawScrollY+this.getHeight(), paint);
				
				//draw the hours labels on the side
				canvas.save();
				canvas.clipRect(preDrawScrollX - hourLabelsWidth, preDrawScrollY+dayHeaderTotalHeight, preDrawScrollX + this.getWidth(), preDrawScrollY+this.getHeight());
				// Lines start at the first half-hour mark at or after firstHour. For example,
				// firstHour 7.3 gives 7.5, which is a half hour and is drawn as a line only.
				double hour = Math.ceil(2*firstHour)/2;
				boolean isHalfHour = (int)hour != hour;
				int endPoint = (int)(hour * hourHeight+dayHeaderTotalHeight);
				
				//for each hour displayed vertically in the view, we draw a horizontal line
				while(endPoint-preDrawScrollY < this.getHeight()){
					
					if(isHalfHour){
						//half hours are only drawn as lines
						paint.setColor(WeekView.this.res.getHalfHourLineColor());
						paint.setStrokeWidth(WeekView.this.res.getHalfHourLineWidth());
					}else{
						//draw a label to the hour labels view
						paint.setColor(WeekView.this.res.getHourTextColor());
						paint.setStrokeWidth(WeekView.this.res.getHourLineWidth());
						// hour%24 keeps the index within a 24-entry label table, even if the grid
						// runs past midnight.
						String hourText = TimetableResources.HOURS_STRINGS[(int) (hour%24)];
						Rect bounds = new Rect(0,0,0,0);
						paint.getTextBounds(hourText, 0, hourText.length(), bounds);
						canvas.drawText(hourText, 
								preDrawScrollX - hourLabelsWidth + Math.max(0,(hourLabelsWidth-bounds.right)/2), 
								endPoint + WeekView.this.res.getHourLabelTextSize()/2, paint);
						
						paint.setColor(WeekView.this.res.getHourLineColor());
					}
					
					canvas.drawLine(preDrawScrollX, endPoint, preDrawScrollX + this.getWidth(), endPoint, paint);

					hour += 0.5;
					isHalfHour =!isHalfHour;
					endPoint = (int)(hour * hourHeight+dayHeaderTotalHeight);
				}
				canvas.restore();
				
				final float dayWidth = WeekView.this.res.getDayWidth();
				final float dayLineHalfWidth = WeekView.this.res.getDayLineWidth() / 2;
				
				paint.setStrokeWidth(WeekView.this.res.getDayLineWidth());	
				
				//compute the first day of week to drawn according to the horizontal scroll position
				int currentDayOfWeek = (int) ((preDrawScrollX - hourLabelsWidth)/dayWidth)-1;
				float startPoint = currentDayOfWeek *dayWidth + hourLabelsWidth;
				
				//for each day to draw
				while(startPoint-preDrawScrollX < this.getWidth()){

					//get the column split for this day
					final List<List<Tuple2<TimeSlot, Integer>>> tsColumnGroups = this.computeTSColumnsSplit(currentDayOfWeek);

					canvas.save();
					// The clip top sits just under the special-events band. When scrolled fewer
					// than 8 dp from the top, the margin shrinks by that amount, so content is not
					// cut short there.
					float clipTop = preDrawScrollY + dayHeaderTotalHeight + specialEventsHeaderHeight - (bottomMarginPixels - Math.max(0, bottomMarginPixels - (preDrawScrollY + specialEventsHeaderHeight)));
					//restrict the drawing of the TimeSlot column groups of this day
					canvas.clipRect(preDrawScrollX, clipTop, preDrawScrollX + this.getWidth(), preDrawScrollY + this.getHeight());
					for(int i=0;i<tsColumnGroups.size();i++){
						
						//and for each TimeSlot of the column
						for(Tuple2<TimeSlot, Integer> tuple : tsColumnGroups.get(i)){
							TimeSlot ts = tuple.get1();

							if(ts == null){
								continue;
							}
							
							Integer columnSplit = tuple.get2();
							if(columnSplit == null){
								continue;
							}
							
							//we compute the width of that column given the column split for that day
							final float colWidth = (dayWidth-dayLineHalfWidth)/columnSplit;

							//if the TimeSlot is invisible, do not draw it
							if(ts.endHour < firstHour || ts.startHour > lastHour){
								continue;
							}


							float topPoint =(float) (dayHeaderTotalHeight+ts.startHour*hourHeight);
							//let the rounded corners extend above the visible area
							if(topPoint < (dayHeaderTotalHeight + preDrawScrollY - WeekView.this.res.getTimeSlotRoundRectRadius())){
								topPoint = dayHeaderTotalHeight + preDrawScrollY - WeekView.this.res.getTimeSlotRoundRectRadius();
							}
							
							float bottomPoint =(float) (dayHeaderTotalHeight+ts.endHour*hourHeight);
							if(bottomPoint > (preDrawScrollY + this.getHeight() + WeekView.this.res.getTimeSlotRoundRectRadius())){
								bottomPoint = preDrawScrollY + this.getHeight() + WeekView.this.res.getTimeSlotRoundRectRadius();
							}

							float startX = startPoint + dayLineHalfWidth + i*colWidth;
							float stopX = startX+colWidth;

							
							// The corner radius is limited to half the rectangle's width and half
							// its height, so small slots still form a valid rounded rectangle.
							int faintingRadius = (int) Math.min(Math.min(WeekView.this.res.getTimeSlotRoundRectRadius(), (stopX-startX)/2), Math.min(WeekView.this.res.getTimeSlotRoundRectRadius(), (bottomPoint-topPoint)/2));
							
							paint.setColor(Color.WHITE);
							RectF currentTsRectangle = new RectF(startX, topPoint, stopX, bottomPoint);
							// Recorded before drawing so that taps can map the visible rectangle
							// back to this time slot.
							WeekView.this.coordToTimeslotsMap.put(currentTsRectangle, ts);
							
							canvas.drawRoundRect(currentTsRectangle, faintingRadius, faintingRadius, paint);

							// A translucent fill is drawn over the white base, then an opaque
							// stripe one radius wide along the left edge.
							paint.setColor(ts.backgroundColor);
							paint.setAlpha(125);
							canvas.drawRect(1 + startX, 1 + topPoint, stopX - 1, bottomPoint - 1, paint);
							paint.setAlpha(255);
							canvas.drawRect(1 + startX, 1 + topPoint, Math.min((1 + startX) + faintingRadius, stopX - 1), bottomPoint - 1, paint);


							//restrict the area we can drawn in
							if(topPoint < clipTop){
								topPoint = clipTop;
							}
							if(bottomPoint > preDrawScrollY + this.getHeight()){
								bottomPoint = preDrawScrollY + this.getHeight();
							}

							paint.setColor(ts.backgroundColor);	
							AndroidUtils.drawMultiLineEllipsizedText(canvas, paint, Math.min((1 + startX) + faintingRadius, stopX - 1), 1 + topPoint, stopX - 1, bottomPoint - 1, ts.name);
						}
					}
					
					canvas.restore();
					
					//draw the day header
					
					//draw a horizontal line at the top to draw the day rectangles
					paint.setColor(WeekView.this.res.getHourLineColor());
					paint.setStrokeWidth(WeekView.this.res.getHourLineWidth());
					canvas.drawLine(startPoint, preDrawScrollY + dayHeaderTotalHeight-1, startPoint + dayWidth, preDrawScrollY + dayHeaderTotalHeight-1, paint);
					
					//and draw the rectangle
					paint.setColor(WeekView.this.res.getDayHeaderBackgroundColor());
					canvas.drawRect(startPoint+1, preDrawScrollY, startPoint+dayWidth-2, preDrawScrollY + dayHeaderTotalHeight - 1, paint);
					
					
					// With no adapter set, the day header labels are not drawn.
					if(WeekView.this.adapter == null){
						currentDayOfWeek++;
						startPoint = currentDayOfWeek*dayWidth + hourLabelsWidth;
						continue;
					}
					Day day = WeekView.this.adapter.getDay(currentDayOfWeek);
					if(WeekView.this.adapter.isToday(currentDayOfWeek)){
						paint.setColor(WeekView.this.res.getDayHeaderTodayTextColor());
					}else{
						paint.setColor(WeekView.this.res.getDayHeaderTextColor());
					}

					GregorianCalendar cal = day.getGregorianCalendar();
					
					paint.setTypeface(Fonts.getLatoBold(this.getContext()));
					paint.setTextSize(WeekView.this.res.getDayHeaderDayNumberTextSize());
					String dayNumberText = Integer.toString(cal.get(GregorianCalendar.DAY_OF_MONTH));
					Rect bounds = new Rect(0,0,0,0);
					paint.getTextBounds(dayNumberText, 0, dayNumberText.length(), bounds);
					canvas.drawText(dayNumberText, startPoint + Math.max(0, (dayWidth-bounds.right))/2, preDrawScrollY + WeekView.this.res.getDayHeaderDayNumberTextSize(), paint);


					paint.setTextSize(WeekView.this.res.getDayHeaderDayNameTextSize());
					paint.setTypeface(Fonts.getLatoRegular(this.getContext()));
					
					String dayLabelText = TimetableResources.getDayOfWeekShortStringFromGregorianIndex(this.getResources(),cal.get(GregorianCalendar.DAY_OF_WEEK));
					paint.getTextBounds(dayLabelText, 0, dayLabelText.length(), bounds);
					canvas.drawText(dayLabelText, startPoint+ Math.max(0, (dayWidth-bounds.right))/2, preDrawScrollY + WeekView.this.res.getDayHeaderDayNumberTextSize() + WeekView.this.res.getDayHeaderDayNameTextSize() + WeekView.this.res.getDayHeaderNumberToNamePadding(), paint);
					
					// This rectangle is the hit area for day-header taps, and it uses the same
					// coordinates that the touch handlers compute.
					WeekView.this.coordToDayHeadersMap.put(new RectF(startPoint, preDrawScrollY, startPoint+dayWidth, preDrawScrollY + dayHeaderTotalHeight), day);
					
					currentDayOfWeek++;
					startPoint = currentDayOfWeek*dayWidth + hourLabelsWidth;
				}
				

				//draw the vertical lines between the days
				currentDayOfWeek = (int) ((preDrawScrollX-hourLabelsWidth)/dayWidth)-1;
    			startPoint = currentDayOfWeek*dayWidth + hourLabelsWidth;
				paint.setStrokeWidth(WeekView.this.res.getDayLineWidth());
				paint.setColor(WeekView.this.res.getHalfHourLineColor());
				
				while(startPoint - preDrawScrollX < this.getWidth()){

					// The day line to the left of the hour-label column only runs through the
					// header height. Further right it spans the full view height.
					canvas.drawLine(startPoint, preDrawScrollY, startPoint, preDrawScrollY +((startPoint < preDrawScrollX)? dayHeaderTotalHeight : this.getHeight()), paint);

					if(WeekView.this.adapter != null && WeekView.this.adapter.isToday(currentDayOfWeek)){
						
						//draw the current hour horizontal line that appears circled in the current day
						double currentHourOfDay = WeekView.this.adapter.getCurrentHourOfDay();
						
						// The current-time marker is drawn only when today's current hour is
						// strictly inside the visible hour range.
						if(firstHour<currentHourOfDay && lastHour>currentHourOfDay){

							canvas.save();
							canvas.clipRect(preDrawScrollX+1, preDrawScrollY, preDrawScrollX + this.getWidth(), preDrawScrollY + this.getHeight());
							
							float topPoint = (float) (currentHourOfDay *hourHeight+dayHeaderTotalHeight);

							paint.setColor(WeekView.this.res.getDayHeaderTodayTextColor());	
							canvas.drawCircle(startPoint, topPoint, WeekView.this.res.getTimeSlotRoundRectRadius(), paint);
							paint.setStrokeWidth(WeekView.this.res.getDayLineWidth() * 3);
							canvas.drawLine(startPoint, topPoint, startPoint + dayWidth, topPoint, paint);
							paint.setColor(WeekView.this.res.getHalfHourLineColor());
							paint.setStrokeWidth(WeekView.this.res.getDayLineWidth());
							
							canvas.restore();
						}
					}
					
					currentDayOfWeek++;
	    			startPoint = currentDayOfWeek*dayWidth + hourLabelsWidth;
				}
				
				//draw the clicked timeslot (if any)
				this.drawPressedUIElements(canvas, preDrawScrollX);
				
				//execute event to fire listener if needed
				this.fireScrollEvents();
			}
			
			
			@Override
			protected int getScrollableHeight() {
				// With no adapter, the scrollable size equals the viewport, so nothing scrolls.
				return (WeekView.this.adapter == null)? this.getHeight() : (int)(WeekView.this.res.getHoursNumber() * WeekView.this.res.getHourHeight() + WeekView.this.res.getDayHeaderTotalHeight() + WeekView.this.res.getSpecialEventsHeaderHeight());
			}

			@Override
			protected int getScrollableWidth() {
				return (WeekView.this.adapter == null)? this.getWidth(): (int)(WeekView.this.adapter.getDayCount() * WeekView.this.res.getDayWidth() + WeekView.this.res.getHourLabelsWidth());
			}
			
			/**
			 * Reinitialize the startX and startY in case of scrolling
			 */
			@Override
			protected void onScrollChanged(int scrollX, int scrollY,
					int oldScrollX, int oldScrollY) {
				super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
				
				//reinitialize the press rectangle
				WeekView.this.pressStartX = null;
				WeekView.this.pressStartY = null;
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				
				//detect a tap on the week view to fill the startX and startY fields
				Integer lastStartX = WeekView.this.pressStartX;
				Integer lastStartY = WeekView.this.pressStartY;
				if(ev.getAction() == MotionEvent.ACTION_DOWN){
					
					WeekView.this.lastClickedRectangle = null;

					//we put the clicked time to show the animation
					WeekView.this.lastTouchEventTimeMillis = System.currentTimeMillis();
					WeekView.this.pressStartX = (int) ev.getX();
					WeekView.this.pressStartY = (int) ev.getY();
					
					//invalidate the view so that it is redrawn and show the animation (if showing the clicked rectangle)
					this.invalidate();
					
				}else if(ev.getAction() == MotionEvent.ACTION_UP && lastStartX != null && lastStartY != null){
					//this condition will detect clicks only if the view is not scrolling
					//if it is scrolling, the startX and startY are reinitialized to null by the onScrollChanged event
					
					WeekView.this.lastTouchEventTimeMillis = System.currentTimeMillis();
					// Day headers take priority over time slots. A tap on a header clears the slot
					// highlight and fires nothing.
					RectF timeslotRectangle = this.getDayHeaderRectangle(lastStartX, lastStartY);
					
					if(timeslotRectangle == null){
						//day header was not clicked
						
						timeslotRectangle = this.getTimeslotRectangle(lastStartX, lastStartY);
						WeekView.this.lastClickedRectangle = timeslotRectangle;
					}else{
						//day header was clicked
						
						WeekView.this.lastClickedRectangle = null;
						timeslotRectangle = null;
					}

					WeekView.this.pressStartX = null;
					WeekView.this.pressStartY = null;
					//invalidate the view so that it is redrawn and show the animation (if showing the clicked rectangle)
					this.invalidate();
					
					if(timeslotRectangle != null){
						
						//the rectangle clicked is not a day header rectangle
						final TimeSlot ts = WeekView.this.coordToTimeslotsMap.get(timeslotRectangle);
						// The click callback is posted to run after the current touch dispatch
						// finishes. It is skipped if the adapter has been removed by then.
						this.post(new Runnable() {
							
							@Override
							public void run() {
								if(ts != null){
									//only fire if valid
									if(WeekView.this.adapter != null){
										WeekView.this.adapter.timeslotClicked(ts);
									}
								}
							}
						});
					}
				}
				

				//default implementation
				return super.onTouchEvent(ev);
			}
		};
		this.biDirectionScrollView.setWillNotDraw(false);
		// The empty child stretches to fill the scroll view. All content is painted directly in
		// draw.
		this.biDirectionScrollView.addView(new FrameLayout(this.getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.getContext());
		inflater.inflate(R.layout.component_weekview, this, true);
		
		this.specialEventsContainer = (FrameLayout) this.findViewById(R.id.component_weekview_special_events_container);
		
		//add the bi-directional scroll view behind the other children
		this.addView(this.biDirectionScrollView,0,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.res = new WeekViewResources(this.getContext().getResources());
		
		// The view opens with the grid scrolled to hour 7.
		this.biDirectionScrollView.scrollTo(this.getScrollX(), (int) (INITIALLY_SELECTED_HOUR*this.res.getHourHeight()));
	}
	
	
	
	
	/**
	 * Get the special event row list view and set it up
	 * 
	 */
	private void updateSpecialEventsHeaders(){
		
		final OLLController controller = OLLController.getController(this.getContext());
		if(controller != null){

			//update special events list views of each days
			final float hourLabelsWidth = this.res.getHourLabelsWidth();
			final float currentScrollX = this.biDirectionScrollView.getScrollX();
			
			final float dayWidth = this.res.getDayWidth();
			// The scroll position within the current day sets the horizontal shift of the
			// special-event lists. For example, scrollX 250, label width 50 and day width 100 give
			// a remainder of 0.
			final float remainderWidth = (currentScrollX-hourLabelsWidth) % dayWidth;
			
			int currentDayOfWeek = (int) ((currentScrollX-hourLabelsWidth)/dayWidth)-1;
			final int firstDayOfWeek = currentDayOfWeek;
			float startPoint = currentDayOfWeek*dayWidth + hourLabelsWidth;
			
			int count = 0;
			while(startPoint-currentScrollX < this.getWidth()){

				LayoutParams layoutParams = new FrameLayout.LayoutParams((int)dayWidth, LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 8);
				// The margin uses the index offset minus one, plus the label width and remainder.
				// This follows the drawing loop, which starts one day before the first visible
				// day.
				layoutParams.leftMargin = (int) ((currentDayOfWeek-firstDayOfWeek-1)*dayWidth-hourLabelsWidth-remainderWidth);
				
				final ListView listView;
				// Existing children are reused by position. Missing ones are taken from the
				// recycle pool before new ones are created, so the number of list views stays
				// bounded by the visible day count.
				if(count > this.specialEventsContainer.getChildCount()-1){
					//list view does not exist, create it or recycle it
					
					if(this.recyclableDayHeaderListViews.isEmpty()){
						
						//list view does not exist yet, create it
						listView = new OLLAListView(getContext());
						listView.setBackgroundColor(Color.WHITE);
						listView.setAdapter(new OLLArrayAdapter<TimeSlot>(controller.getMainActivity(), android.R.layout.simple_list_item_1){

							@NonNull
							@Override
							public View ollGetView(int position, View convertView, ViewGroup parent) {
								TimeSlot ts = this.getItem(position);
								return DayHeaderSpecialEventViewHolder.getViewHolderRootView(controller.getMainView(), parent, convertView, ts);
							}

							@Override
							protected boolean ollIsEnabled(int position) {
								return true;
							}
							
						});
						
						final ListView currentListView = listView;
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if(WeekView.this.adapter != null){
									Object item = currentListView.getItemAtPosition(position);
									if(item instanceof TimeSlot){
										WeekView.this.adapter.timeslotClicked((TimeSlot)item);
									}
								}
							}

						});
					}else{
						//list view exist, but has no parent, get it and reuse it
						listView = this.recyclableDayHeaderListViews.remove(0);
					}

				}else{
					//list view exist and has parent, reuse it
					listView = (ListView) this.specialEventsContainer.getChildAt(count);
				}

				//add to the container
				if(listView.getParent() == this.specialEventsContainer){
					//only set layout params if needed
					listView.setLayoutParams(layoutParams);
				}else{
					this.specialEventsContainer.addView(listView, layoutParams);	
				}
				

				if(this.adapter!=null){
					//update the list view
					List<TimeSlot> specialEventsList = this.adapter.getSpecialHeaderTimeSlotsForDay(currentDayOfWeek);
					
					// This cast relies on every list view in this container being created with the
					// OLLArrayAdapter above.
					ArrayAdapter<Object> arrayAdapter = ((ArrayAdapter<Object>)listView.getAdapter());
					arrayAdapter.clear();
					for(TimeSlot ts: specialEventsList){
					    arrayAdapter.add(ts);
					}
					arrayAdapter.notifyDataSetChanged();
				}
				
				
				currentDayOfWeek++;
				startPoint = currentDayOfWeek*dayWidth + hourLabelsWidth;
				
				count++;
			}
			
			//remove all unnecessary lists in the container and put them in the recyclableDayHeaderListViews list for further use (instead of having to recreate an list)
			//imagine scrolling the view to grow infinitely if we didn't recycle them
			while(count < this.specialEventsContainer.getChildCount()){
				
				this.recyclableDayHeaderListViews.add((ListView) this.specialEventsContainer.getChildAt(count));
				this.specialEventsContainer.removeViewAt(count);
			}
		}
	
	}
	
	
	
	/**
	 * breaks the current scroll gesture currently executed by the user
	 */
	public void breakCurrentScrollGestureUntilNextPress(){
		this.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
	}
	
	
	
	/**
	 * Clears the cached column splits and redraws the view, to reflect any change.
	 */
	public void clearCache(){
		//clear the cache
		synchronized (this.tsColumnSplitCacheMap) {
			this.tsColumnSplitCacheMap.clear();
		}

		this.biDirectionScrollView.postInvalidate();
	}
	
	
	/**
	 * @return the index of the current day of the week being displayed on screen
	 */
	public int getCurrentDayIndex(){
			
		// Integer scroll divided by the day width gives the day under the left edge. The
		// hour-label column is not subtracted here.
		return this.biDirectionScrollView.getScrollX()/this.res.getDayWidth();
	}

	/**
	 *  @return the time in minutes of the current time being displayed on screen
	 */
	public int getCurrentMinuteIndex(){
		
		// Example: scrollY 450 with a 60 px hour height gives 7.5 h, which is 450 minutes.
		return (int)((this.biDirectionScrollView.getScrollY()/this.res.getHourHeight())*60);
	}
	
	/**
	 * Scroll the view to show the day corresponding to the given day of week index
	 * 
	 * @param dayIndex
	 */
	public void scrollToDayIndex(int dayIndex){
		this.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		this.biDirectionScrollView.scrollTo(dayIndex*this.res.getDayWidth(), this.biDirectionScrollView.getScrollY());
		// The indices are stored here so that the next draw does not report this programmatic
		// scroll as a day change.
		this.currentDayIndex = this.getCurrentDayIndex();
		this.currentMinuteIndex = this.getCurrentMinuteIndex();
	}
	
	
	/**
	 * Sets the adapter providing the days and time slots to display.
	 */
	public void setAdapter(@NonNull WeekViewAdapter adapter){
		this.adapter = adapter;

		this.adapter.setWeekView(this.biDirectionScrollView);
	}
	
	
	
	/**
	 * @param onScrollListener is the listener fired when the user scroll the view
	 */
	public void setOnScrollListener(BiDirectionScrollView.OnScrollListener onScrollListener){
		this.biDirectionScrollView.setOnScrollListener(onScrollListener);
	}
	
	/**
	 * Sets the week view listener for the WeekView
	 * @param listener
	 */
	public void setWeekViewListener(WeekViewListener listener){

		this.listener = listener;
		
		
	}

}
