/*
 * Holds a year, month, day and leap-month flag and moves them either by calendar fields or by
 * lunar months. For ordinary fields, addAmount treats the three numbers as a Gregorian date with
 * java.util.Calendar's zero-based month. When weekCrossMonth is 3, it steps through lunar months
 * instead and asks LunarCalendar.hasLeapMonth where a leap month falls. toMillis and now read the
 * fields through Calendar in the same way.
 */
package app.calendar3;

import android.util.Log;

import app.schedule.model.LunarCalendar;

import java.util.Calendar;

public class LunarDate implements Cloneable {
    int day;
    int month;
    int year;
    /**
     * True when month names the leap month that follows the regular month of the same number; the
     * three-argument constructor leaves it false.
     */
    boolean leapMonth;

    public LunarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public LunarDate(int year, int month, int day, boolean leapMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leapMonth = leapMonth;
    }


    /**
     * Copies today's Gregorian fields straight in, with Calendar's zero-based month; leapMonth
     * stays false.
     */
    public static LunarDate now() {
        Calendar todayCal = Calendar.getInstance();
        LunarDate date = new LunarDate(
                todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DATE));
        return date;
    }

    public int getDay() {
        return day;
    }

    /**
     * Makes a shallow field copy; prints a message and returns null if super.clone throws.
     */
    public Object clone() {
        LunarDate o = null;
        try {
            o = (LunarDate) super.clone();
        } catch (Exception e) {
            System.out.println("can't clone object");
        }
        return o;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Reads the fields as a Gregorian date in the default time zone and keeps the current time of
     * day; a lenient Calendar rolls overflow, so month 0 day 32 becomes February 1.
     */
    public long toMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    public int getYear() {
        return year;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setDate(int year, int month, int day, boolean leapMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leapMonth = leapMonth;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setLeapMonth(boolean leapMonth) {
        this.leapMonth = leapMonth;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * field is used only in the Gregorian branch; in the lunar branch amount counts months, and a
     * leap month counts as one step.
     */
    public void addAmount(int field, int amount, int weekCrossMonth) {
        if (amount == 0) {
            return;
        }
        // Calendar.add carries overflow into higher fields and clamps the day, so January 31 plus
        // one MONTH ends on the last day of February; leapMonth is left unchanged.
        if (weekCrossMonth != 3) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            calendar.add(field, amount);
            setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        } else {
            LunarDate lunar;
            lunar = new LunarDate(year, month, day, leapMonth);

            // Months are counted in half steps; x.5 stands for the leap month after month x
            int currYear = lunar.getYear();
            double currMonth = lunar.getMonth();
            currMonth = lunar.isLeapMonth() ? currMonth + 0.5 : currMonth;
            int currDay = lunar.getDay();
            if (amount >= 0) {
                // The loop runs while i is below amount / 2, with i rising by 0.5, which gives
                // exactly amount passes; amount 3 runs at i = 0, 0.5 and 1.0.
                for (double i = 0.0; i < ((double) amount / 2.0); i = i + 0.5) {
                    // When a leap month follows the current regular month, the step is half a
                    // month onto it; from x.5 the same check still holds, so the next half step
                    // reaches x + 1. Month 4 with a leap fifth month goes 4, 4.5, 5.
                    if (LunarCalendar.hasLeapMonth(currYear, (int) Math.floor(currMonth) + 1)) {
                        currMonth = currMonth + 0.5;
                    } else currMonth = currMonth + 1;

                    // Both 11 + 1 and 11.5 + 0.5 reach 12, which wraps to month 0 of the next
                    // year.
                    if (currMonth >= 12) {
                        currYear = currYear + 1;
                        currMonth = 0;
                    }
                }
            } else {
                for (double i = 0.0; i < ((double) -amount / 2.0); i = i + 0.5) {
                    // Halves are exact in binary, so the remainder test is reliable; one step back
                    // from a leap month lands on its regular month.
                    if (currMonth % 1 == 0.5) {
                        currMonth = currMonth - 0.5;
                    } else {
                        {
                            currMonth = currMonth - 1;
                            if (currMonth < 0) {
                                currYear = currYear - 1;
                                currMonth = 11;
                                Log.d("getLeapMonthState", "year: " + currYear + " Month: " + currMonth);
                                // One step back from month 0 lands on month 11 of the previous
                                // year, or on 11.5 when that year has a leap twelfth month.
                                if (LunarCalendar.hasLeapMonth(currYear, (int) Math.floor(currMonth) + 1)) {
                                    currMonth = 11.5;
                                }
                            } else {
                                // A regular month with a leap month after it means the previous
                                // month in order is that leap month, so 5 steps back to 4.5 when a
                                // leap fifth month exists.
                                if (LunarCalendar.hasLeapMonth(currYear, (int) Math.floor(currMonth) + 1)) {
                                    currMonth = currMonth + 0.5;
                                }
                            }
                        }
                    }
                }
            }
            lunar.setYear(currYear);
            lunar.setMonth((int) Math.floor(currMonth));
            lunar.setLeapMonth(currMonth % 1 == 0.5 ? true : false);
            // The day is kept as it was and is not limited to the new month's length.
            setDate(currYear, (int) Math.floor(currMonth), currDay, currMonth % 1 == 0.5 ? true : false);
        }
    }
}
