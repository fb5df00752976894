/*
 * Formats timestamps as locale-dependent date and time strings and keeps one cached DateFormat per
 * kind of output. Public string helpers call the getters; each getter asks its CachedDateFormat
 * holder. The holder rebuilds its format through createDateFormat whenever the default Locale
 * changes. Most date formats come from createDateFormatFor, which builds the pattern in
 * createDateFormatPattern from the locale's language, nameTypeFlag and the year switch. Every
 * caller receives the same cached instance, so a setting changed on it, such as the time zone,
 * carries over to all later calls.
 */
package com.dravizo.utils;

import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    private static String getString(boolean includeYear, String string) {
        // The suffix is kept only when a year is wanted and the suffix has text; with includeYear
        // false the result is "", so "d MMM" stays unchanged.
        return Utils.isStringNullOrEmpty(string) || !includeYear ? "" : string;
    }

    private static DateFormat createDateFormatFor(int nameTypeFlag) {
        return createDateFormatFor(nameTypeFlag, Locale.getDefault(), true);
    }

    private static DateFormat createDateFormatFor(int nameTypeFlag, boolean includeYear) {
        return createDateFormatFor(nameTypeFlag, Locale.getDefault(), includeYear);
    }

    /**
     * Builds a pattern from the locale's language code and Utils.isUSMonthFormat(locale), then
     * binds it to the same locale so month and weekday names come out in that language.
     */
    private static DateFormat createDateFormatFor(int nameTypeFlag, @NonNull Locale locale, boolean includeYear) {
        return new SimpleDateFormat(createDateFormatPattern(
                nameTypeFlag,
                locale.getLanguage(),
                Utils.isUSMonthFormat(locale),
                includeYear
        ), locale);
    }

    @NonNull
    private static String createDateFormatPattern(int nameTypeFlag, @NonNull String language, boolean isUSMonthFormat, boolean includeYear) {
        if (language.equals("fr")) {
            if (nameTypeFlag == 0) {
                return "EEEE d MMMM" + getString(includeYear, " y");
            } else if (nameTypeFlag == 1) {
                return "d MMMM" + getString(includeYear, " y");
            } else if (nameTypeFlag == 2) {
                return "d MMM" + getString(includeYear, " y");
            } else {
                return "dd/MM" + getString(includeYear, "/y");
            }
        } else if (language.equals("es")) {
            if (nameTypeFlag == 0) {
                return "EEEE, d 'de' MMMM" + getString(includeYear, " 'de' y");
            } else if (nameTypeFlag == 1) {
                return "d 'de' MMMM" + getString(includeYear, " 'de' y");
            } else if (nameTypeFlag == 2) {
                return "d MMM" + getString(includeYear, " y");
            } else {
                return "d/M" + getString(includeYear, "/yy");
            }
        } else if (language.equals("en")) {

            // The US and non-US English branches differ only in the numeric case, where
            // month-first "M/d" is used instead of day-first "d/M".
            if (isUSMonthFormat) {
                if (nameTypeFlag == 0) {
                    return "EEEE, MMMM d" + getString(includeYear, ", y");
                } else if (nameTypeFlag == 1) {
                    return "MMMM d" + getString(includeYear, ", y");
                } else if (nameTypeFlag == 2) {
                    return "MMM d" + getString(includeYear, ", y");
                } else {
                    return "M/d" + getString(includeYear, "/yy");
                }
            } else {

                if (nameTypeFlag == 0) {
                    return "EEEE, MMMM d" + getString(includeYear, ", y");
                } else if (nameTypeFlag == 1) {
                    return "MMMM d" + getString(includeYear, ", y");
                } else if (nameTypeFlag == 2) {
                    return "MMM d" + getString(includeYear, ", y");
                } else {
                    return "d/M" + getString(includeYear, "/yy");
                }
            }
        } else {
            // by default use the day-before-month format
            if (nameTypeFlag == 0) {
                // Any language other than fr, es or en gets the same patterns as the fr branch.
                return "EEEE d MMMM" + getString(includeYear, " y");
            } else if (nameTypeFlag == 1) {
                return "d MMMM" + getString(includeYear, " y");
            } else if (nameTypeFlag == 2) {
                return "d MMM" + getString(includeYear, " y");
            } else {
                return "dd/MM" + getString(includeYear, "/y");
            }
        }
    }

    private static DateFormat createTimeFormat() {
        // The pattern is left to the platform's SHORT time style, so whether a 12- or 24-hour
        // clock is used follows the default locale.
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    }

    public static String getDateStringWithoutYearFromTimeMillis(long timeMillis) {
        Date date = new Date(timeMillis);
        // Prints the full weekday name, a space, then the abbreviated-month date without a year.
        return getDayFullNameTimeFormat().format(date) + " " + getMediumDateFormatWithoutYear().format(date);
    }

    public static String getDateTimeStringFromTimeEpochMillis(long timeEpochMillis) {
        Date date = new Date(timeEpochMillis);
        return getMediumDateFormat().format(date) + " " + getTimeOfDayString(date);
    }


    public static String getDateTimeStringWithoutYearFromTimeEpochSeconds(long epochSeconds) {
        // epochSeconds is a long, so the product is computed in long arithmetic; 1000 times
        // 1,500,000,000 seconds gives 1,500,000,000,000 ms without int overflow.
        Date date = new Date(1000 * epochSeconds);
        return getMediumDateFormatWithoutYear().format(date) + " " + getTimeOfDayString(date);
    }


    public static String getLongDateTimeStringFromTimeEpochMillis(long timeEpochMillis) {
        Date date = new Date(timeEpochMillis);
        return getFullDateFormat().format(date) + " " + getTimeOfDayString(date);
    }


    public static DateFormat getDayFullNameTimeFormat() {
        return dayFullNameTimeFormat.getDateFormat();
    }

    public static DateFormat getFullDateFormat() {
        return fullDateFormat.getDateFormat();
    }

    public static DateFormat getLogDateFormat() {
        return logDateFormat.getDateFormat();
    }

    public static DateFormat getMediumDateFormat() {
        return mediumDateFormat.getDateFormat();
    }

    public static DateFormat getMediumDateFormatWithoutYear() {
        return mediumDateFormatWithoutYear.getDateFormat();
    }

    public static DateFormat getShortDateFormat() {
        return shortDateFormat.getDateFormat();
    }

    private static DateFormat getShortTimeFormat() {
        return shortTimeFormat.getDateFormat();
    }

    /**
     * Gets the time of day.
     *
     * @param timeMillis the time in millisecond
     * @return the time of day according to Locale.getDefault() in the java.text.DateFormat.SHORT style
     */
    public static String getTimeOfDayString(long timeMillis) {
        return getTimeOfDayString(new Date(timeMillis));
    }

    /**
     * Gets the time of day.
     *
     * @param date the date
     * @return the time of day according to Locale.getDefault() in the java.text.DateFormat.SHORT style
     */
    public static String getTimeOfDayString(Date date) {
        // The short time pattern comes from the cached holder, so it tracks the current default
        // locale.
        String timeOfDayString = getShortTimeFormat().format(date);

        // In 12-hour locales, remove the :00 from the short format

        if (! Utils.is24HourLocale() && (timeOfDayString.contains(":00"))){
            // replaceAll drops every ":00", so on-the-hour times shrink; "3:00 PM" becomes "3 PM",
            // while "3:05 PM" is left unchanged.
            timeOfDayString = timeOfDayString.replaceAll(":00", "");
        }

        return timeOfDayString;
    }
    public static String timeMillisToMediumDateFormat(long timeEpochMillis){
        Date date = new Date(timeEpochMillis);
        // Uses flag 2 with the year, so an English US locale prints the "MMM d, y" pattern.
        return getMediumDateFormat().format(date);
    }

    /**
     * Formats the date and makes it display only the date and time on one line
     *
     * @param timeEpochMillis the time milliseconds
     * @return the string
     */
    public static String timeMilisToMediumDateTimeFormat(long timeEpochMillis) {
        Date date = new Date(timeEpochMillis);
        return DateFormatUtils.getMediumDateFormat().format(date) + " " + getTimeOfDayString(date);

    }


    /**
     * This represents a cached DateFormat by type and for the current default Locale
     * The goal is to have one instance stored
     */
    private static abstract class CachedDateFormat{
        
        /**
         * Both fields stay null until the first getDateFormat call, so the first call always
         * creates a format.
         */
        private Locale currentLocale = null;
        private DateFormat currentDateFormat = null;
        
        public DateFormat getDateFormat(){
            // get the default locale
            Locale defaultLocale = Locale.getDefault();

            // If the current Locale has not been initialized OR it is different than the current default locale
            // Set the values
            if(defaultLocale != this.currentLocale){
                // The != check compares references, so a different Locale object with equal
                // content also causes a rebuild.
                this.currentLocale = defaultLocale;

                // Create the Date Format
                this.currentDateFormat = this.createDateFormat();
            }

            // Returns the single shared instance held by this holder, not a new copy.
            return this.currentDateFormat;
        }

        /**
         * Each holder below supplies only this factory; the caching logic is shared.
         */
        protected abstract DateFormat createDateFormat();
        
    }

    /**
     * The "EEEE" pattern prints only the full weekday name in the default locale.
     */
    private static final CachedDateFormat dayFullNameTimeFormat = new CachedDateFormat() {
        @Override
        protected DateFormat createDateFormat() {
            return new SimpleDateFormat("EEEE", Locale.getDefault());
        }
    };

    private static final CachedDateFormat shortTimeFormat = new CachedDateFormat() {
        @Override
        protected DateFormat createDateFormat() {
            // Delegates to the SHORT-style time format so getTimeOfDayString can reuse one
            // instance.
            return createTimeFormat();
        }        
    };

    private static final CachedDateFormat shortDateFormat = new CachedDateFormat() {
        @Override
        protected DateFormat createDateFormat() {
            // Flag 3 falls into the numeric branch; with a year it gives "dd/MM/y" in French or
            // "M/d/yy" for US English.
            return createDateFormatFor(3);
        }
    };

    private static final CachedDateFormat mediumDateFormat = new CachedDateFormat() {
        @Override
        protected DateFormat createDateFormat() {
            // Flag 2 gives the abbreviated-month form with a year appended.
            return createDateFormatFor(2);
        }
    };

    private static final CachedDateFormat mediumDateFormatWithoutYear = new CachedDateFormat() {
        @Override
        protected DateFormat createDateFormat() {
            // Same flag 2 pattern, but includeYear false drops the year suffix, so US English
            // gives "MMM d".
            return createDateFormatFor(2, false);
        }
    };

    private static final CachedDateFormat fullDateFormat = new CachedDateFormat() {
        @Override
        protected DateFormat createDateFormat() {
            // Flag 0 adds the full weekday name to the full month and the year.
            return createDateFormatFor(0);
        }
    };

    /**
     * A fixed pattern that ignores the language branches; because it is year-first and
     * zero-padded, its strings sort as text in time order.
     */
    private static final CachedDateFormat logDateFormat = new CachedDateFormat() {
        @Override
        protected DateFormat createDateFormat() {
            // "HH" is the 24-hour clock, so 01:00 and 13:00 print as "01" and "13".
            return new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.getDefault());
        }
    };
    
    
}
