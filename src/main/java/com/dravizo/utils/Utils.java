package com.dravizo.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.tuple.Tuple2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic Java utility methods
 */
public class Utils {

    /**
     * Null is accepted and ignored. Any failure on close, including runtime errors, is printed and
     * swallowed, so callers can use this in finally blocks without hiding an earlier exception.
     */
    public static void attemptCloseCloseable(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulls sort before every non-null value, and two nulls (or the same reference) compare equal,
     * so callers can sort lists with null entries without extra checks.
     */
    public static <T> int compareObjects(Comparable<T> lhs, T rhs) {
        if (lhs == rhs) {
            return 0;
        }
        else if (lhs == null) {
            return -1;
        }
        else if (rhs == null) {
            return 1;
        }
        return lhs.compareTo(rhs);
    }

    public static Properties createPropertiesFromString(String str) {
        Properties properties = new Properties();
        try {
            // The bytes come from the platform default charset, while Properties.load reads ISO
            // 8859-1, so non-Latin-1 characters may not survive the round trip. A load failure is
            // printed and yields the properties read so far, possibly none.
            properties.load(new ByteArrayInputStream(str.getBytes()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    public static String fileContentToString(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        // The stream is closed by streamContentToString once reading ends or fails.
        return streamContentToString(fis);
    }

    public static String floatingNumberToStringWith2Decimal(float number) {
        // DecimalFormat uses the default locale with grouping and HALF_EVEN rounding, and drops
        // trailing zeros. For example, 1234.567f gives "1,234.57" in an English locale, and 2.5f
        // gives "2.5", not "2.50".
        NumberFormat f = new DecimalFormat();
        f.setMaximumFractionDigits(2);
        return f.format(number);
    }

    /**
     * Convert an array of strings to a string of these elements concatenated by "-"
     * Skip elements that are null or empty
     *
     * @param els the elements
     * @return the string containing the elements concatenated by "-". Return and empty string when there are no element.
     */
    public static String getDashSeparatedString(String... els) {
        // For example, ("a", null, "", "b") gives "a - b". The separator is space, dash, space,
        // and an all-null or all-empty input gives "".
        if (els == null || els.length == 0) {
            return "";
        }
        List<String> nonEmptyEls = new ArrayList<>();
        for (String el : els) {
            if (!isStringNullOrEmpty(el)) {
                nonEmptyEls.add(el);
            }
        }
        if (nonEmptyEls.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(nonEmptyEls.get(0));
        for (int i = 1; i < nonEmptyEls.size(); i++) {
            sb.append(" - ");
            sb.append(nonEmptyEls.get(i));
        }
        return sb.toString();
    }

    /**
     * @param thread the Thread to get the short description
     * @param throwable the throwable to get the short description from
     * @return a very short string description of the exception. Compared to toString, this method will not give any exception StackTraceElement and only
     *         the first to our core methods
     */
    public static String getExceptionShortDescriptionString(Thread thread, Throwable throwable) {
        StringBuilder toStringBuilder = new StringBuilder();
        if (throwable == null) {
            toStringBuilder.append("NULL THROWABLE");
        }
        else {
            toStringBuilder.append(throwable.toString());
            // The first non-null frame is always appended. If it is not a com.dravizo frame, later
            // frames are skipped until the first com.dravizo frame, which is appended before
            // stopping. At most two frames appear, as in "X: msg @frame0 @appFrame {main}".
            boolean shouldBreakNextIter = false;
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if (stackTraceElement == null) {
                        continue;
                    }
                    if (shouldBreakNextIter) {
                        String s = stackTraceElement.toString();
                        if (s.startsWith("com.dravizo")) {
                            toStringBuilder.append(" @");
                            toStringBuilder.append(s);
                            break;
                        }
                        continue;
                    }
                    shouldBreakNextIter = true;
                    String s = stackTraceElement.toString();
                    toStringBuilder.append(" @");
                    toStringBuilder.append(s);
                    if (s.startsWith("com.dravizo")) {
                        break;
                    }
                }
            }
        }
        toStringBuilder.append(" ");
        toStringBuilder.append("{");
        if (thread == null) {
            toStringBuilder.append("NULLTHREAD");
        }
        else {
            toStringBuilder.append(thread.getName());
        }
        toStringBuilder.append("}");
        return toStringBuilder.toString();
    }

    /**
     * Returns the location the URL is redirected to
     *
     * @param str the URL to search the first redirected location
     * @return the first redirected location, or the input itself if it has no redirection
     */
    public static String getFirstRedirectedURL(String str) {
        // A limit of 1 means only one HTTP request is made. The result is the Location of that
        // single response, or the input when there is none.
        return getFirstRedirectedURL(str, 1);
    }

    /**
     * @param str the URL to search the first redirected location
     * @param max the max redirection to go through
     * @return the last redirected location reached, or the input itself if it has no redirection
     */
    private static String getFirstRedirectedURL(String str, int max) {
        int i = 0;
        while (true) {
            // A missing Location header or any connection error returns null, which is treated as
            // "no redirect", so the loop ends on the current URL.
            String redirectedURL = getRedirectedLocation(str);
            if (redirectedURL == null) {
                redirectedURL = str;
            }
            i++;
            // The loop stops on no redirect, on a self-redirect, or once max requests have been
            // made, whichever comes first.
            if (redirectedURL == null || redirectedURL.equals(str) || i >= max) {
                return redirectedURL;
            }
            str = redirectedURL;
        }
    }

    /**
     * Gives a comparable integer value that reflects the order of the days of the week for each method that uses the returned value.
     *
     * @param dayOfWeek a value
     * @return the integer value
     */
    public static int getGregorianDayOfWeekComparableValue(int dayOfWeek) {
        // Monday maps to 0 and Sunday to 6, so the week sorts Monday first, unlike the Calendar
        // constants where Sunday is 1.
        switch (dayOfWeek) {
        case GregorianCalendar.MONDAY:
            return 0;
        case GregorianCalendar.TUESDAY:
            return 1;
        case GregorianCalendar.WEDNESDAY:
            return 2;
        case GregorianCalendar.THURSDAY:
            return 3;
        case GregorianCalendar.FRIDAY:
            return 4;
        case GregorianCalendar.SATURDAY:
            return 5;
        case GregorianCalendar.SUNDAY:
            return 6;
        default:
            // Any value that is not a Calendar day constant sorts after every real day.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * @param jo the JSONObject to get the boolean
     * @param key the key of the field
     * @return the Boolean found in the JSONObject
     * @throws JSONException if there is an error parsing the JSON
     */
    public static Boolean getJSONBoolean(JSONObject jo, String key) throws JSONException {
        // This throws JSONException when the key is absent.
        Object v = jo.get(key);
        Boolean vIsBoolean = null;

        if (v instanceof Boolean) {
            vIsBoolean = (Boolean) v;
        }
        else if (v instanceof Integer) {
            vIsBoolean = (Integer) v != 0;
        }

        if (vIsBoolean == null) {
            throw new JSONException("The field \"" + key + "\" could not be read as a Boolean");
        }
        return vIsBoolean;
    }

    /**
     * Helper to safely get a Integer ArrayList from a JSONArray
     *
     * @param jsonArray the jsonArray to get the arraylist from
     * @return the Integer ArrayList
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<Integer> getJSONIntegerArray(JSONArray jsonArray) throws JSONException {
        List<Integer> integerArray = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            integerArray.add(jsonArray.getInt(i));
        }
        return integerArray;
    }

    /**
     * Helper to safely get a Integer ArrayList from a JSONObject
     *
     * @param jo the jsonObject to get the arraylist from
     * @param key the key of the field
     * @return the Integer ArrayList
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<Integer> getJSONIntegerArray(JSONObject jo, String key) throws JSONException {
        // An absent key gives an empty list, but a present key whose value is not an array of ints
        // throws.
        if (!jo.has(key)) {
            return new ArrayList<>();
        }
        else {
            JSONArray intArrayJSONArray = jo.getJSONArray(key);
            return getJSONIntegerArray(intArrayJSONArray);
        }
    }

    /**
     * Helper to safely get a list of couples of Long from a JSONObject
     *
     * @param jo the jsonObject to get the list of couples from
     * @param key the key of the field
     * @return the Long ArrayList
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<Tuple2<Long, Long>> getJSONLongCoupleArray(JSONObject jo, String key) throws JSONException {
        if (!jo.has(key)) {
            return new ArrayList<>();
        }
        else {
            JSONArray coupleArrayJSONArray = jo.getJSONArray(key);
            List<Tuple2<Long, Long>> longArray = new ArrayList<>();

            for (int i = 0; i < coupleArrayJSONArray.length(); i++) {
                JSONArray couple = coupleArrayJSONArray.getJSONArray(i);
                // Each element must be an inner array of at least two values. They are read as
                // strings and parsed, so a non-numeric value throws NumberFormatException rather
                // than JSONException.
                longArray.add(new Tuple2<>(Long.valueOf(couple.getString(0)), Long.valueOf(couple.getString(1))));
            }
            return longArray;
        }
    }

    /**
     * Helper to safely get a JSONObject ArrayList from a JSONObject
     *
     * @param jo the jsonObject to get the arraylist from
     * @param key the key of the field
     * @return the JSONObject ArrayList
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<JSONObject> getJSONObjectsArray(JSONObject jo, String key) throws JSONException {
        if (!jo.has(key)) {
            return new ArrayList<>();
        }
        else {
            JSONArray jsonArray = jo.getJSONArray(key);

            List<JSONObject> jsonObjArray = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObjArray.add(jsonArray.getJSONObject(i));
            }
            return jsonObjArray;
        }
    }

    /**
     * Helper to safely get a Boolean from a JSONObject
     *
     * @param jo the JSONObject to get the boolean
     * @param key the key of the field
     * @return null if the key is not found or an exception is thrown. Else return the found Boolean.
     */
    public static Boolean getJSONOptionalBoolean(JSONObject jo, String key) {
        return getJSONOptionalBoolean(jo, key, null);
    }

    /**
     * Helper to safely get a Boolean from a JSONObject
     *
     * @param jo the JSONObject to get the boolean
     * @param key the key of the field
     * @param defaultReturnValue the default value to return when the key is not found or an exception is thrown.
     * @return the extracted value from the JSONObject
     */
    public static Boolean getJSONOptionalBoolean(JSONObject jo, String key, Boolean defaultReturnValue) {
        Boolean returnedValue = defaultReturnValue;
        try {
            // Only JSONException falls back to the default. A null jo still throws
            // NullPointerException.
            returnedValue = getJSONBoolean(jo, key);
        } catch (JSONException e) {
            // Do nothing (will use default return value)
        }
        return returnedValue;
    }

    /**
     * Helper to safely get an Integer from a JSONObject
     *
     * @param jo the JSONObject to get the integer
     * @param key the key of the field
     * @return null if the key is not found or an exception is thrown. Else return the found Integer.
     */
    public static Integer getJSONOptionalInteger(JSONObject jo, String key) {
        return getJSONOptionalInteger(jo, key, null);
    }

    /**
     * Helper to safely get an Integer from a JSONObject
     *
     * @param jo the JSONObject to get the integer
     * @param key the key of the field
     * @param defaultReturnValue the default value to return when the key is not found or an exception is thrown.
     * @return the extracted value from the JSONObject
     */
    public static Integer getJSONOptionalInteger(JSONObject jo, String key, Integer defaultReturnValue) {
        Integer returnedValue = defaultReturnValue;
        try {
            returnedValue = jo.getInt(key);
        } catch (JSONException e) {
            // Do nothing (will use default return value)
        }
        return returnedValue;
    }

    /**
     * Helper to safely get an Long from a JSONObject
     *
     * @param jo the JSONObject to get the integer
     * @param key the key of the field
     * @return null if the key is not found or an exception is thrown. Else return the found Long.
     */
    public static Long getJSONOptionalLong(JSONObject jo, String key) {
        return getJSONOptionalLong(jo, key, null);
    }

    /**
     * Helper to safely get a Long from a JSONObject
     *
     * @param jo the JSONObject to get the integer
     * @param key the key of the field
     * @param defaultReturnValue the default value to return when the key is not found or an exception is thrown.
     * @return the extracted value from the JSONObject
     */
    public static Long getJSONOptionalLong(JSONObject jo, String key, Long defaultReturnValue) {
        Long returnedValue = defaultReturnValue;
        try {
            returnedValue = jo.getLong(key);
        } catch (JSONException e) {
            // Do nothing (will use default return value)
        }
        return returnedValue;
    }

    /**
     * Helper to safely get a String from a JSONObject
     *
     * @param jo the JSONObject to get the string
     * @param key the key of the field
     * @return null if the key is not found or an exception is thrown. Else return the found String.
     */
    public static @Nullable String getJSONOptionalString(JSONObject jo, String key) {
        return getJSONOptionalString(jo, key, null);
    }

    /**
     * Helper to safely get a String from a JSONObject
     *
     * @param jo the JSONObject to get the string
     * @param key the key of the field
     * @param defaultReturnValue the default value to return when the key is not found or an exception is thrown.
     * @return the extracted value from the JSONObject
     */
    public static String getJSONOptionalString(JSONObject jo, String key, String defaultReturnValue) {
        String returnedValue = defaultReturnValue;
        try {
            // The default is used only when getString throws, for example on a missing key. The
            // returned value is never null after a successful read.
            returnedValue = String.valueOf(jo.getString(key));
        } catch (JSONException e) {
            // Do nothing (will use default return value)
        }
        return returnedValue;
    }

    /**
     * Helper to safely get a list of couples of String and Integer from a JSONObject
     *
     * @param jo the jsonObject to get the list of couples from
     * @param key the key of the field
     * @return the String and Integer
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<Tuple2<String, Integer>> getJSONStringAndIntegerArray(JSONObject jo, String key) throws JSONException {
        List<Tuple2<String, Integer>> stringAndIntegerArray;
        if (!jo.has(key)) {
            stringAndIntegerArray = new ArrayList<>();
        }
        else {
            JSONArray coupleArrayJSONArray = jo.getJSONArray(key);
            stringAndIntegerArray = new ArrayList<>();

            for (int i = 0; i < coupleArrayJSONArray.length(); i++) {
                JSONArray couple = coupleArrayJSONArray.getJSONArray(i);
                // Each couple is [string, int]. A couple shorter than two elements throws
                // JSONException.
                stringAndIntegerArray.add(new Tuple2<>(couple.getString(0), couple.getInt(1)));
            }
        }
        return stringAndIntegerArray;
    }

    /**
     * Helper to safely get a String ArrayList from a JSONArray
     *
     * @param jsonArray the jsonArray to get the arraylist from
     * @return the String ArrayList
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<String> getJSONStringArray(JSONArray jsonArray) throws JSONException {
        List<String> stringArray = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            stringArray.add(jsonArray.getString(i));
        }
        return stringArray;
    }

    /**
     * Helper to safely get a String ArrayList from a JSONObject
     *
     * @param jo the jsonObject to get the arraylist from
     * @param key the key of the field
     * @return the String ArrayList
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<String> getJSONStringArray(JSONObject jo, String key) throws JSONException {
        if (!jo.has(key)) {
            return new ArrayList<>();
        }
        else {
            JSONArray stringArrayJSONArray = jo.getJSONArray(key);
            return getJSONStringArray(stringArrayJSONArray);
        }
    }

    /**
     * Helper to safely get a list of couples of String from a JSONObject
     *
     * @param jo the jsonObject to get the list of couples from
     * @param key the key of the field
     * @return the String ArrayList
     * @throws JSONException if there is an error parsing the JSON
     */
    public static List<Tuple2<String, String>> getJSONStringCoupleArray(JSONObject jo, String key) throws JSONException {
        List<Tuple2<String, String>> stringCoupleArray;
        if (!jo.has(key)) {
            stringCoupleArray = new ArrayList<>();
        }
        else {
            JSONArray coupleArrayJSONArray = jo.getJSONArray(key);
            stringCoupleArray = new ArrayList<>();

            for (int i = 0; i < coupleArrayJSONArray.length(); i++) {
                JSONArray couple = coupleArrayJSONArray.getJSONArray(i);
                stringCoupleArray.add(new Tuple2<>(couple.getString(0), couple.getString(1)));
            }
        }
        return stringCoupleArray;
    }

    /**
     * Helper to safely get a list of couples of String from a JSONObject and convert the result as a Map
     *
     * @param jo the jsonObject to get the list of couples from
     * @param key the key of the field
     * @return the String couple array as a Map
     * @throws JSONException if there is an error parsing the JSON
     */
    public static Map<String, String> getJSONStringCoupleArrayAsMap(JSONObject jo, String key) throws JSONException {
        // Because this is a TreeMap, the keys come back sorted, and a duplicate key keeps the last
        // value read. A null key from a couple would throw.
        Map<String, String> mapArrayContent = new TreeMap<>();
        for (Tuple2<String, String> couple : getJSONStringCoupleArray(jo, key)) {
            mapArrayContent.put(couple.get1(), couple.get2());
        }
        return mapArrayContent;
    }

    /**
     * converts a java calendar to a string representing the month and the year.
     * The current implementation returns the string under the format: MonthName Year with the first letter of month to be in uppercase.
     * (ex: January 2012).
     *
     * @param cal the java GregorianCalendar to convert
     * @return the associated string
     */
    public static String getMonthAndYearString(GregorianCalendar cal) {
        DateFormatSymbols d = new DateFormatSymbols();
        String[] monthNames = d.getMonths();
        // Calendar.MONTH is 0-based, which matches the index into getMonths(). For example, MONTH
        // 0 in year 2012 gives "january 2012" before capitalization in locales that use lower-case
        // month names.
        String monthNameAndYear = monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
        // Only the first character is upper-cased, using the default locale. The rest keeps the
        // casing from DateFormatSymbols.
        monthNameAndYear = toUpperCase(monthNameAndYear.substring(0, 1)) + monthNameAndYear.substring(1, monthNameAndYear.length());
        return monthNameAndYear;
    }

    /**
     * Walk up the class hierarchy and returns the first class that is not anonymous
     *
     * @param clazz the class to search from
     * @return the first class (originating from the parameter) that is not anonymous
     */
    public static Class<?> getNonAnonymousClass(Class<?> clazz) {
        // Stops at the first named class. Null input returns null.
        while (clazz != null && clazz.isAnonymousClass()) {
            clazz = clazz.getSuperclass();
        }
        return clazz;
    }

    /**
     * converts a java calendar to a string representing the short month name,
     * with the first letter to be in uppercase (ex: Jan).
     *
     * @param cal the java GregorianCalendar to convert
     * @return the associated string
     */
    public static String getShortMonthString(GregorianCalendar cal) {
        DateFormatSymbols d = new DateFormatSymbols();
        String[] monthNames = d.getShortMonths();
        String shortMonthName = monthNames[cal.get(Calendar.MONTH)];
        // Same rules as getMonthAndYearString. For example, MONTH 0 gives "Jan" in English.
        shortMonthName = toUpperCase(shortMonthName.substring(0, 1)) + shortMonthName.substring(1, shortMonthName.length());
        return shortMonthName;
    }

    /**
     * @param e the stack trace element to describe
     * @param lineNumberOverride the line number to show instead of the element's one, or null
     * @param firstToStringElement1 the text shown between braces
     * @param firstToStringElement2 the text appended at the end
     * @return a short description of the stack trace element
     */
    private static String getStackTraceElementShortString(StackTraceElement e, Integer lineNumberOverride, String firstToStringElement1, String firstToStringElement2) {
        int lineNumber;
        // A null override keeps the element's own line number, which is negative when unknown.
        if (lineNumberOverride == null) {
            lineNumber = e.getLineNumber();
        }
        else {
            lineNumber = lineNumberOverride;
        }
        return "(@" + e.getFileName() + ":" + lineNumber + ")" + " {" + firstToStringElement1 + "} " + firstToStringElement2;
    }

    /**
     * @return the short language code of the system default language
     */
    public static String getSystemLangage() {
        String systemLanguage;
        try {
            // If the default locale cannot be read for any reason, "en" is returned instead.
            systemLanguage = java.util.Locale.getDefault().getLanguage();
        } catch (Throwable e) {
            e.printStackTrace();
            systemLanguage = "en";
        }
        return systemLanguage;
    }

    /**
     * @param videoUrl the url of the youtube video
     * @return the url containing the video thumbnail
     */
    public static String getYoutubeVideoImageUrl(String videoUrl) {
        final String baseUrl = "http://img.youtube.com/vi/";
        final String urlEnding = "/0.jpg";
        String videoId = videoUrl.replaceAll("http.*=", "");

        return baseUrl + videoId + urlEnding;
    }

    /**
     * @return true if the default locale of the system</br >
     *         is 24Hour
     */
    public static boolean is24HourLocale() {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        Date dateObj = new Date();
        // The current time is formatted in the default locale's short time style. Any output
        // without " AM" or " PM" counts as 24-hour.
        String string = dateFormat.format(dateObj);
        return !(string.contains(" AM") || string.contains(" PM"));
    }

    /**
     * @return true if the object e1 is equal to the object e2, handling nulls
     */
    public static boolean isObjectsEqual(@Nullable Object e1, @Nullable Object e2) {
        return (e1 == e2 || (e1 != null && e2 != null && e1.equals(e2)));
    }

    public static boolean isStringNullOrEmpty(String str) {
        return (str == null || "".equals(str));
    }

    public static boolean isTrimmedStringNullOrEmpty(String str) {
        return (str == null || isStringNullOrEmpty(str.trim()));
    }

    public static boolean isUSMonthFormat(@NonNull Locale locale) {
        GregorianCalendar gc = new GregorianCalendar();
        // Clearing first ensures fields not set below, such as the hour, start from their defaults
        // rather than from the current time.
        gc.clear();
        gc.set(Calendar.YEAR, 1970);
        gc.set(Calendar.MONTH, 0);
        gc.set(Calendar.DAY_OF_MONTH, 14); // January 14 1970 is a Wednesday
        DateFormat usaFormatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);

        // The calendar uses the default time zone, while the formatter's time zone is the
        // formatter's own default.
        String formattedDate = usaFormatter.format(new Date(gc.getTimeInMillis()));

        return formattedDate.matches("0?1/14/.*"); // month first, e.g. 1/14/70
    }

    public static boolean isUsingMetricSystem(Locale locale) {
        String country = locale.getCountry();
        // Only the US, Liberia and Myanmar count as non-metric. Any other country code, including
        // an empty one, counts as metric.
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return false;
        } // liberia and myanmar
        else {
            return true;
        }
    }

    /**
     * Check whether the string is a valid email address
     *
     * @param email the email to check
     * @return true if the input is a valid email
     */
    public static boolean isValidEmailString(String email) {
        return (email != null && email.length() > 2 && email.matches(".+@.+\\..+"));
    }

    public static int kelvinToCelsius(int kelvin) {
        // Integer offset of 273 with no rounding. For example, 300 K gives 27 °C.
        return kelvin - 273;
    }

    public static int kelvinToFahrenheit(int kelvin) {
        // The fractional part is truncated toward zero. For example, 300 K gives 27 °C, then 1.8 ×
        // 27 + 32 = 80.6, which becomes 80.
        return (int) (1.8 * kelvinToCelsius(kelvin) + 32);
    }

    /**
     * turns a searchable string into a normalized string, lowercased and
     * with accents removed
     *
     * @param searchableString the string to normalize
     * @return the normalized string, or null if the input is null
     */
    public static String normalizeString(String searchableString) {
        if (searchableString == null) {
            return null;
        }
        // first lowercase
        searchableString = toLowerCase(searchableString);
        // After NFD decomposition, accents become separate combining marks, and removing them
        // leaves the base letters. For example, "Éte" becomes "ete". Letters that do not
        // decompose, such as "ø", are kept.
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

        String temp = Normalizer.normalize(searchableString, Normalizer.Form.NFD);
        return pattern.matcher(temp).replaceAll("");
    }

    public static String numberToString(int number, int minStringSize) {
        String numberAsString = Integer.toString(number);
        // Zeros are added on the left until the length reaches minStringSize. For example, (7, 3)
        // gives "007", and a number already longer is returned unchanged.
        while (numberAsString.length() < minStringSize) {
            numberAsString = "0" + numberAsString;
        }
        return numberAsString;
    }

    /**
     * @param object the object to compute hashcode from
     * @return the object hashcode or 0 if it's null
     */
    public static int objHashCode(Object object) {
        return (object == null ? 0 : object.hashCode());
    }

    /**
     * @param objects the object collection to convert into a string
     * @return the object collection in String format, separated by a comma, or and empty string if the collection is empty
     */
    @NonNull
    public static <T> String objectCollectionToString(Collection<T> objects) {
        return objectCollectionToStringWithSeparator(objects, ",");
    }

    public static <T> String objectCollectionToString(T[] objects2) {
        List<T> objectsList = new ArrayList<>();
        // A null array makes addAll throw NullPointerException.
        Collections.addAll(objectsList, objects2);
        return objectCollectionToString(objectsList);
    }

    /**
     * @param objects the object collection to convert into a string
     * @param separator the separator string to use between elements
     * @return the object collection in String format, separated by the separator, or and empty string if the collection is empty
     */
    @NonNull
    public static <T> String objectCollectionToStringWithSeparator(Collection<T> objects, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        String returnString = "";
        // Null or empty input gives "". A null first element appears as "null", but a null later
        // element throws NullPointerException through toString().
        if (objects != null && !objects.isEmpty()) {
            Iterator<T> iter = objects.iterator();
            if (!iter.hasNext()) {
                returnString = "";
            }
            else {
                stringBuilder.append(iter.next());
                while (iter.hasNext()) {
                    T el = iter.next();
                    stringBuilder.append(separator);
                    stringBuilder.append(el.toString());
                }
                returnString = stringBuilder.toString();
            }
        }
        return returnString;
    }

    /**
     * @param properties the properties to be converted to a string
     * @return the properties as a formatted string
     */
    public static String propertiesToString(Properties properties) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            // The output starts with a "#" comment line for the empty comment, then a timestamp
            // comment, then the entries. The bytes are decoded with the platform default charset.
            properties.store(byteStream, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(byteStream.toByteArray());
    }

    private static String getRedirectedLocation(String str) {
        String ret = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(str).openConnection();
            // Automatic redirect following is turned off so that the 3xx response's own Location
            // header can be read instead of the final target's.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            // This forces the response to be read before headers are queried. The code itself is
            // not used.
            connection.getResponseCode();
            ret = connection.getHeaderField("Location");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void sleep(long miliseconds) {
        try {
            // An interrupt is printed and swallowed. The thread's interrupted flag stays cleared,
            // so callers cannot see it.
            Thread.sleep(miliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param inputStream the input stream containing text data to convert to a string
     * @return the string corresponding to the text contained in the input stream
     */
    public static String streamContentToString(InputStream inputStream) throws IOException {
        StringBuilder resultStringBuilder = new StringBuilder();
        // This decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = br.readLine();
            while (line != null) {
                resultStringBuilder.append(line);
                line = br.readLine();
                // Line terminators are normalized to "\n" and no trailing newline is kept. For
                // example, "a\r\nb\n" gives "a\nb".
                if (line != null) {
                    resultStringBuilder.append("\n");
                }
            }
        } finally {
            br.close();
        }
        return resultStringBuilder.toString();
    }

    @NonNull
    public static List<Integer> stringToIntegersList(String str) {
        List<Integer> integers = new ArrayList<>();
        if (str == null || "".equals(str)) {
            return integers;
        }
        try {
            // Parsing stops at the first bad token and keeps the integers read so far. For
            // example, "1,2,x,4" gives [1, 2]. Spaces are not trimmed, so "1, 2" yields [1].
            String[] array = str.split(",");
            for (String toInt : array) {
                integers.add(Integer.valueOf(toInt));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return integers;
    }

    public static List<Long> stringToLongsList(String str) {
        List<Long> longs = new ArrayList<>();
        if (str == null || "".equals(str)) {
            return longs;
        }
        try {
            // Same partial-result rule as stringToIntegersList: elements before the first
            // unparsable token are kept.
            String[] array = str.split(",");
            for (String toInt : array) {
                longs.add(Long.valueOf(toInt));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return longs;
    }

    public static String stringToMD5(String toConvert) {
        if (toConvert == null) {
            return "";
        }
        else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // The string is hashed as UTF-8, and each byte becomes two lower-case hex digits,
                // giving 32 characters. The 0xff mask makes a negative byte such as -1 print as
                // "ff" rather than a sign-extended value.
                byte[] array = md.digest(toConvert.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder(array.length * 2);
                for (byte anArray : array) {
                    sb.append(String.format("%02x", anArray & 0xff));
                }
                return sb.toString();

            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                // An unavailable algorithm or charset yields "", the same result as for null
                // input.
                return "";
            }
        }
    }

    public static String stringToMaxLengthString(String string, int maxLength) {
        // A negative maxLength on a non-null string throws StringIndexOutOfBoundsException.
        return (string == null ? null : (string.length() > maxLength ? string.substring(0, maxLength) : string));
    }

    public static List<String> stringToStringList(String str) {
        List<String> strings = new ArrayList<>();
        if (str == null || "".equals(str)) {
            return strings;
        }
        try {
            // Trailing empty fields are dropped by String.split. For example, "a,,b," gives ["a",
            // "", "b"].
            String[] array = str.split(",");
            Collections.addAll(strings, array);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * @param timeMillis the time in milliseconds from 1970, jan, 1st
     * @return a GregorianCalendar initialized with the input time
     */
    public static GregorianCalendar timeMillisToGregorianCalendar(long timeMillis) {
        GregorianCalendar outputGregorianCal = new GregorianCalendar();
        // This uses the default time zone and locale.
        outputGregorianCal.setTimeInMillis(timeMillis);
        return outputGregorianCal;
    }

    public static long timeMillisToSecondsFromDayStart(long time) {
        GregorianCalendar gregCal = timeMillisToGregorianCalendar(time);
        // Seconds within the minute are ignored. For example, 14:30:45 local time gives 14 × 3600
        // + 30 × 60 = 52200.
        long seconds = gregCal.get(Calendar.HOUR_OF_DAY) * 3600;
        seconds += gregCal.get(Calendar.MINUTE) * 60;
        return seconds;
    }

    public static String toLowerCase(String str) {
        // Default-locale casing follows locale rules, so results differ between locales, for
        // example for "I" in Turkish.
        return str.toLowerCase(Locale.getDefault());
    }

    public static String toUpperCase(String str) {
        return str.toUpperCase(Locale.getDefault());
    }

    /**
     * @param urlString the url to convert into a byte[]
     * @return the content of the url as a byte array
     */
    public static byte[] urlContentToByteArray(String urlString) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // This requires the URL content to be an InputStream, otherwise a ClassCastException
            // is thrown. Any failure prints the error and returns null rather than a partial
            // array.
            inputStream = (InputStream) new URL(urlString).getContent();
            byte[] buffer = new byte[2048];
            for (int n = inputStream.read(buffer); n != -1; n = inputStream.read(buffer)) {
                byteArrayOutputStream.write(buffer, 0, n);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param urlString the url to convert into a file
     * @param saveFilePath the path of the file to create
     * @return the content of the url as a file located at saveFilePath
     */
    public static File urlContentToFile(String urlString, String saveFilePath) {
        boolean createdFile = false;
        boolean hasError = false;
        File saveFile = new File(saveFilePath);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = (InputStream) new URL(urlString).getContent();
            // Nothing is created when the content is null.
            if (inputStream == null) {
                return null;
            }
            // An existing file makes this fail, and the method then returns null. Because
            // createdFile is still false, the existing file is not deleted.
            if (!saveFile.createNewFile()) {
                throw new RuntimeException("Could not create file: " + saveFile.getAbsolutePath());
            }
            createdFile = true;
            outputStream = new FileOutputStream(saveFile);
            byte[] buffer = new byte[2048];
            for (int n = inputStream.read(buffer); n != -1; n = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, n);
            }
        } catch (Throwable e) {
            hasError = true;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Any failure after creation deletes the partly written file and returns null. A failed
        // delete is only printed.
        if (hasError) {
            try {
                if (createdFile) {
                    if (!saveFile.delete()) {
                        throw new RuntimeException("Could not delete file: " + saveFile.getAbsolutePath());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            saveFile = null;
        }

        return saveFile;
    }

    /**
     * wait on an Object
     *
     * @param object the Java object to wait on
     */
    public static void waitOnObject(Object object) {
        try {
            // The caller must hold the object's monitor, otherwise IllegalMonitorStateException is
            // thrown. An interrupt ends the wait silently and clears the flag.
            object.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * wait on an Object
     *
     * @param object the Java object to wait on
     * @param timeout the timeout to wait, 0 for no timeout
     */
    public static void waitOnObject(Object object, long timeout) {
        try {
            // A timeout of 0 waits until notified. The same monitor rule applies, and a spurious
            // wakeup can return early.
            object.wait(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param filePath the absolute path of the file to write on
     * @param dataToWrite the data to write in the file
     */
    public static void writeBytesToFile(String filePath, byte[] dataToWrite) throws IOException {
        File file = new File(filePath);
        FileOutputStream fileOutputStream = null;
        try {
            // Existing content is replaced. The stream is closed even when the write fails, and
            // the IOException is passed to the caller.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(dataToWrite);
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * The cache has no size limit and is backed by an unsynchronized HashMap, so an instance
     * should be confined to one thread. Every distinct string passed in stays cached for the
     * instance's lifetime.
     */
    public static class StringCachedNormalizer {

        private final Map<String, String> cache;

        public StringCachedNormalizer() {
            cache = new HashMap<>();
        }

        public String normalizeString(String str) {
            String normalizedString;
            if (str == null) {
                normalizedString = null;
            }
            else if ("".equals(str)) {
                normalizedString = "";
            }
            else {
                normalizedString = cache.get(str);
                // Utils.normalizeString never returns null for non-null input, so a null from the
                // cache reliably means "not cached yet".
                if (normalizedString == null) {
                    normalizedString = Utils.normalizeString(str);
                    cache.put(str, normalizedString);
                }
            }
            return normalizedString;
        }
    }

}
