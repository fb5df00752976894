package com.dravizo.view.uidatainfo.time;

import android.text.format.DateUtils;

import java.util.GregorianCalendar;

/**
 * Defines an interval stored in 2 times that are "synchronized"
 * 
 * If someone alters the date so that the start if is changed to be after the end
 * then the end will be update to be after the start.
 *
 */
public class UIDateIntervalInfo{
	
	/**
	 * One hour: when an edit makes the interval empty or reversed, the other end is moved to this
	 * distance.
	 */
	private static final long DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED = DateUtils.HOUR_IN_MILLIS;
	
	private final UIDateStartTimeInfo startInfo;
	private final UIDateEndTimeInfo endInfo;
	
	private final long timeIntervalWhenAdjusted;
	
	private UIDateIntervalInfoListener uiDateIntervalInfoListener;
	
	/**
	 * Uses a default time update interval when adjusting dates
	 */
	public UIDateIntervalInfo(UIDateStartTimeInfo startInfo, UIDateEndTimeInfo endInfo){
		this(startInfo, endInfo, UIDateIntervalInfo.DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED);
	}
	
	/**
	 * allows to customize time interval when adjusting dates
	 * then one of the dates needs to be adjusted
	 * @param timeIntervalWhenAdjusted
	 */
	public UIDateIntervalInfo(UIDateStartTimeInfo startInfo, UIDateEndTimeInfo endInfo, long timeIntervalWhenAdjusted){
		this.startInfo = startInfo;
		this.endInfo = endInfo;
		
		this.timeIntervalWhenAdjusted = timeIntervalWhenAdjusted;
		
		//WHEN START DATE IS MODIFIED
		this.startInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener(){
			
			@Override
			public void selectedDateChanged() {
				// Consistency is fixed before the outside listener is told, so it observes both
				// ends already adjusted.
				UIDateIntervalInfo.this.ensureConsistency(UIDateIntervalInfo.this.startInfo);
				if(UIDateIntervalInfo.this.uiDateIntervalInfoListener != null){
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.startDateChanged();
				}
			}
		});
		
		//WHEN END DATE IS MODIFIED
		this.endInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener(){
			
			@Override
			public void selectedDateChanged() {
				UIDateIntervalInfo.this.ensureConsistency(UIDateIntervalInfo.this.endInfo);
				if(UIDateIntervalInfo.this.uiDateIntervalInfoListener != null){
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.endDateChanged();
				}
			}
		});
	}
	
	/**
	 * Makes sure that one date can't be before the other one
	 * @param infoThatWasModified
	 */
	private void ensureConsistency(AbstractUIDateTimeInfo infoThatWasModified){
		// Equal times also count as inconsistent and get adjusted; an ongoing end, whose time is
		// -1, never needs adjustment.
		if(this.endInfo.isOnGoing() || (!this.startInfo.isOnGoing() && this.startInfo.getTimeInMillis() < this.endInfo.getTimeInMillis())){
			//do nothing everything is fine
			return;
		}
		
		GregorianCalendar temp = new GregorianCalendar();
		// The end that was just edited is kept and the other one moves, so the user's choice is
		// never overwritten.
		if(infoThatWasModified == this.startInfo){
			//update end so that it is after the start
			temp.setTimeInMillis(this.startInfo.getTimeInMillis() + this.timeIntervalWhenAdjusted);
			this.endInfo.setTime(temp);
		}else if(infoThatWasModified == this.endInfo){
			//update start so that it is before the end
			temp.setTimeInMillis(this.endInfo.getTimeInMillis() - this.timeIntervalWhenAdjusted);
			this.startInfo.setTime(temp);
		}
	}
	
	/**
	 * Used to be notified of changes of dates and times
	 */
	public static interface UIDateIntervalInfoListener{
		
		public void startDateChanged();
		public void endDateChanged();
	}

	/**
	 * @param uiDateIntervalInfoListener the uiDateIntervalInfoListener to set
	 */
	public void setUiDateIntervalInfoListener(UIDateIntervalInfoListener uiDateIntervalInfoListener) {
		this.uiDateIntervalInfoListener = uiDateIntervalInfoListener;
	}
}
