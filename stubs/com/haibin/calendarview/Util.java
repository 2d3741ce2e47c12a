// Stand-in for the calendar library's Util: date fields and week numbering.
package com.haibin.calendarview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class Util {

    private Util() {
    }

    /**
     * The date formatted with a numeric pattern, as a number: getDate("MM", d) is the month 1-12.
     */
    public static int getDate(String formatPattern, Date date) {
        return Integer.parseInt(new SimpleDateFormat(formatPattern, Locale.getDefault()).format(date));
    }

    /**
     * 1-based number of the week holding calendar, week 1 being the one that holds 1 January of
     * minYear. weekStart is the first day of a week, 1 Monday ... 7 Sunday.
     */
    public static int getWeekFromCalendarBetweenYearAndYear(Calendar calendar, int minYear, int weekStart) {
        long first = epochDay(minYear, 1, 1);
        // 1 Monday ... 7 Sunday; 1 Jan 1970 was a Thursday
        int firstDayOfWeek = (int) (((first + 3) % 7 + 7) % 7) + 1;
        long weekOneStart = first - (firstDayOfWeek - weekStart + 7) % 7;
        long day = epochDay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        return (int) Math.floor((day - weekOneStart) / 7.0) + 1;
    }

    private static long epochDay(int year, int month, int day) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / 86400000L;
    }
}
