/*
 * Stores the weekly schedule as a list of quadruplets and converts it to and from a JSON string so
 * it can be saved as text. getStartTimeMillis derives the reminder's start from the quadruplets.
 * The list is kept as given, not copied, and each getter reads it every time it is called.
 */
package com.dravizo.controller.service.reminder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple4NN;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A reminder that fires every week on the given days, while each day's time information is active.
 * Each quadruplet holds: the day code (as in UserEvent), the start and the end of the active
 * interval (seconds since epoch), and the reminder time of that day (seconds from midnight).
 */
public class RecurringReminderInfo extends AbstractReminderInfo {


    @NonNull
    public final List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationQuadrupletList;


    public RecurringReminderInfo(final int reminderId, final int reminderType, final String title, final String message, final long initialAlertTimeMillis, @NonNull final List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationQuadrupletList) {

        super(reminderId, reminderType, title, message, initialAlertTimeMillis);
        this.recurringTimeInformationQuadrupletList = recurringTimeInformationQuadrupletList;
    }


    /**
     * Reads the list written by {@link #getRecurringTimeInfoListString()}
     *
     * @return the quadruplets, an empty list if the string is empty or unreadable
     */
    @NonNull
    public static List<Tuple4NN<Integer, Long, Long, Long>> stringToRecurringTimeInformationQuadrupletList(@Nullable String recurringTimeInfoListString) {

        List<Tuple4NN<Integer, Long, Long, Long>> res = new ArrayList<>();
        if (Utils.isStringNullOrEmpty(recurringTimeInfoListString)) {
            return res;
        }
        try {
            JSONArray array = new JSONArray(recurringTimeInfoListString);
            for (int i = 0; i < array.length(); ++i) {
                JSONArray quadruplet = array.getJSONArray(i);
                // Each inner array must hold at least four numbers; a missing element or a
                // non-number throws JSONException.
                res.add(new Tuple4NN<>(quadruplet.getInt(0), quadruplet.getLong(1), quadruplet.getLong(2), quadruplet.getLong(3)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears what was already read, so a string whose third entry is bad gives an empty
            // list, not two quadruplets.
            res.clear();
        }
        return res;
    }


    @Override
    public boolean isRecurring() {
        return true;
    }


    /**
     * @return the earliest start of the active intervals, in millis, -1 if there is none
     */
    @Override
    public long getStartTimeMillis() {

        long res = -1;
        for (Tuple4NN<Integer, Long, Long, Long> t : this.recurringTimeInformationQuadrupletList) {
            // The second element is in seconds, so 1000 seconds becomes 1,000,000 millis. The
            // smallest start wins, and -1 only marks that no value has been seen yet.
            long startTimeMillis = t.get2() * 1000;
            if (res == -1 || startTimeMillis < res) {
                res = startTimeMillis;
            }
        }
        return res;
    }


    /**
     * @return the quadruplets as a JSON array of 4-element arrays
     */
    @Override
    public String getRecurringTimeInfoListString() {

        JSONArray array = new JSONArray();
        for (Tuple4NN<Integer, Long, Long, Long> t : this.recurringTimeInformationQuadrupletList) {
            JSONArray quadruplet = new JSONArray();
            // intValue and longValue unbox the tuple fields, so the JSON holds plain numbers in
            // day, start, end, reminder-time order, the same order the parser reads back.
            quadruplet.put(t.get1().intValue());
            quadruplet.put(t.get2().longValue());
            quadruplet.put(t.get3().longValue());
            quadruplet.put(t.get4().longValue());
            array.put(quadruplet);
        }
        return array.toString();
    }
}
