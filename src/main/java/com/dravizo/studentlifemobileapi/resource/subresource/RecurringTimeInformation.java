/*
 * Holds one weekly occurrence of a recurring event, built either from values or from its JSON
 * form, where all three fields are required. The static helper turns a list of occurrences of one
 * event into reminder quadruplets. Each quadruplet pairs an occurrence's day and start time with
 * the event's own start and end.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly occurrence of a recurring user event: the day code (see
 * {@link UserEvent#getDayCodeFromGregorianCode(int)}) and the start and end times, in seconds from
 * the start of the day.
 */
public final class RecurringTimeInformation extends AbstractResource.AbstractSubResource {

	public final int recurring_day_of_week;
	public final long recurring_start_time;
	public final long recurring_end_time;

	/**
	 * @param _dayOfWeek the day code
	 * @param _startTime the start time, in seconds from the start of the day
	 * @param _endTime the end time, in seconds from the start of the day
	 */
	public RecurringTimeInformation(int _dayOfWeek, long _startTime, long _endTime) {
		super();
		this.recurring_day_of_week = _dayOfWeek;
		this.recurring_start_time = _startTime;
		this.recurring_end_time = _endTime;
	}

	public RecurringTimeInformation(JSONObject json) throws JSONException {
		super(json);
		this.recurring_day_of_week = json.getInt("recurring_day_of_week");
		// getLong throws JSONException when a time is missing, so a partial occurrence is never
		// built.
		this.recurring_start_time = json.getLong("recurring_start_time");
		this.recurring_end_time = json.getLong("recurring_end_time");
	}

	/**
	 * Gives the reminder times of a recurring user event, as read by the reminder manager: for each
	 * occurrence, [day code, start of the event (epoch seconds), end of the event (epoch seconds),
	 * reminder time in seconds from the start of the day].
	 *
	 * @param _userEvent the user event, whose start and end bound the occurrences
	 * @param _recurringTimeInformationList the occurrences of the event
	 * @param _alertTimeSeconds how long before each occurrence the reminder goes off
	 * @return the quadruplets, one per occurrence
	 */
	public static List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationListToQuadrupletList(UserEvent _userEvent, List<RecurringTimeInformation> _recurringTimeInformationList, long _alertTimeSeconds) {
		List<Tuple4NN<Integer, Long, Long, Long>> res = new ArrayList<>();
		for (RecurringTimeInformation rti : _recurringTimeInformationList) {
			// The reminder time is the occurrence start minus the alert delay: a start of 32400
			// (9:00) with a 900 second alert gives 31500 (8:45). Every quadruplet carries the same
			// event start and end, and an empty list gives an empty result.
			res.add(new Tuple4NN<>(rti.recurring_day_of_week, _userEvent.start, _userEvent.end, rti.recurring_start_time - _alertTimeSeconds));
		}
		return res;
	}
}
