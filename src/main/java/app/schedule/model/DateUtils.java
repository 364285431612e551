/*
 * Static helpers that build Dates from year, month and day numbers, read Calendar fields from a
 * Date and measure the span between two Dates, all through Calendar.getInstance and so in the
 * default time zone.
 */
package app.schedule.model;

import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils {
    protected static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd", "yyyyMMddHHmmssSSS", "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMddHH", "yyyyMMdd", "yyMMdd"};

    public static long millisBetween(Date start, Date end) {
        if (start == null || end == null) return 0;
        return end.getTime() - start.getTime();
    }

    public static int daysBetween(Date start, Date end) {
        // Integer division truncates toward zero, so 47 hours gives 1 and -47 hours gives -1; a
        // null argument gives 0 through millisBetween.
        return (int) (millisBetween(start, end) / (1000L * 60L * 60L * 24L));
    }

    public static int getYear(Date date) {
        return getField(date, Calendar.YEAR);
    }

    public static int getField(Date date, int field) {
        return toCalendar(date).get(field);
    }

    public static Date toDateTime(int year, int month, int date,
                                  int hourOfDay, int minute, int second) {
        final Calendar calendar = Calendar.getInstance();
        // The month argument is 1-based and converted to Calendar's 0-based month; milliseconds
        // are cleared so two calls with the same numbers give equal Dates.
        calendar.set(year, month - 1, date, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date toDate(int year, int month, int day) {
        return toDateTime(year, month, day, 0, 0, 0);
    }

    public static Calendar toCalendar(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
