/*
 * Represents a lunar date as year, 1-based month, day and leap-month flag, and converts it to and
 * from Gregorian dates by counting days from fixed anchor points. Month lengths come from the
 * per-year table read through getMonthInfoAt: an entry holds one length, or two when a leap month
 * follows that month. fromSolarDate takes the latest YEAR_TABLE anchor before the Gregorian year,
 * clones its lunar date and shifts it by the day gap; toSolarString counts days from the anchor's
 * lunar date with daysUntil and adds them to the anchor's Gregorian date. Instances are mutable:
 * setters, addDays, subtractDays, toSolarString and getFirstWeekday all move this object.
 */
package app.schedule.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.calendar3.LunarDate;
import app.log.Logger;

/**
 * 음력 날짜.
 */
public class LunarCalendar implements LunarData {

    /**
     * Fallback anchor pair, used when no YEAR_TABLE row applies: lunar 1800-11-17 (regular month)
     * is taken to fall on Gregorian 1801-01-01.
     */
    private static final Date MIN_DATE = DateUtils.toDate(1801,1,1);
    private static final LunarCalendar MIN_LUNAR = new LunarCalendar(1800, 11, 17, false);
    /**
     * Each row is {Gregorian year bound, Gregorian January 1 of that year, lunar year bound, lunar
     * date on that January 1}; fromSolarDate compares column 0 and toSolarString column 2, each
     * with a strict less-than, so for example Gregorian 2001 still uses the 1951 row.
     */
    private static final Object[][] YEAR_TABLE = {
        {1851,DateUtils.toDate(1851,1,1),1850,new LunarCalendar(1850, 11, 29, false)}
        ,{1901,DateUtils.toDate(1901,1,1),1900,new LunarCalendar(1900, 11, 11, false)}
        ,{1951,DateUtils.toDate(1951,1,1),1950,new LunarCalendar(1950, 11, 24, false)}
        ,{2001,DateUtils.toDate(2001,1,1),2000,new LunarCalendar(2000, 12, 7, false)}
    };
    private int year;
    private int month;
    private int day;
    private boolean leapMonth;
    private int zodiacIndex;
    private int earthlyBranch;
    private int heavenlyStem;

    /**
     * Leaves year, month and day at 0; the methods that read the month table need a year of 1799
     * or later, which only the four-argument constructor or the setters provide.
     */
    public LunarCalendar() {
    }

    /**
     * Order matters: setMonth checks the leap flag against the current year, and setDay reads
     * year, month and leap flag, so the year is set first.
     */
    public LunarCalendar(int year, int month, int day, boolean leapMonth) {
        setYear(year);
        setMonth(month, leapMonth);
        setDay(day);
    }
    ///////////////////////////////////////////////////////////////////////////
    // Static Factory Method
    ///////////////////////////////////////////////////////////////////////////
    public static LunarCalendar fromSolarYmd(int year, int month, int day) {
        final Date date = DateUtils.toDate(year, month, day);
        return fromSolarDate(date);
    }

    public static LunarCalendar fromSolarCalendar(Calendar calendar) {
        final Date date = calendar.getTime();
        return fromSolarDate(date);
    }

    /**
     * Example: 1990-05-01 gives year 1990; scanning from the last row, 2001 is not below 1990 but
     * 1951 is, so a copy of lunar 1950-11-24 is shifted by the days since 1951-01-01. Years up to
     * 1851 fall back to MIN_DATE and MIN_LUNAR, and dates before 1801 give a negative gap that
     * shifts backwards.
     */
    public static LunarCalendar fromSolarDate(Date date) {
        final int year = DateUtils.getYear(date);
        Date baseDate = null;
        LunarCalendar calendar = null;
        for (int i = YEAR_TABLE.length - 1; i >= 0; i--) {
            final Object[] objects = YEAR_TABLE[i];
            final int yearMax = (Integer) objects[0];
            if (yearMax < year) {
                baseDate = (Date) objects[1];
                calendar = (LunarCalendar) objects[3];
                break;
            }
        }
        if (baseDate == null || calendar == null) {
            baseDate = MIN_DATE;
            calendar = MIN_LUNAR;
        }
        // Works on a copy so the shared anchor instances are never shifted.
        final LunarCalendar lunarCalendar = (LunarCalendar)calendar.clone();
        lunarCalendar.shiftDays(DateUtils.daysBetween(baseDate, date));
        return lunarCalendar;
    }

    private static int[] getMonthInfo(int y, int m) {
        // Row 0 of the month table is lunar year 1799; m is 1-based.
        final int yi = y - 1799;
        final int mi = m - 1;
        return getMonthInfoAt(yi, mi);
    }

    private static int[] getMonthInfoAt(int yi, int mi) {
        // Index -1, lunar year 1798, lies outside MONTH_INDEX and answers MONTH_DAYS[1] for every
        // month.
        if (yi == -1) return MONTH_DAYS[1];
        // MONTH_INDEX holds 1-based positions into MONTH_DAYS, hence the -1; the returned array is
        // {regular days} or {regular days, leap month days}.
        final int daysOfMonthIndex = MONTH_INDEX[yi][mi];
        return MONTH_DAYS[daysOfMonthIndex - 1];
    }

    private static int getYearDays(int y) {
        return getYearDaysAt(y - 1799);
    }

    /**
     * Adds the leap length when present, so a year with a leap month sums thirteen months of days.
     */
    private static int getYearDaysAt(int yi) {
        int result = 0;
        for (int i = 0 ; i < 12 ; i++) {
            int[] info = getMonthInfoAt(yi, i);
            result += info[0];
            if (info.length > 1) result += info[1];
        }
        return result;
    }

    /**
     * True when month m of lunar year y is followed by a leap month; hasLeapMonthAt and
     * hasLeapMonthIn make the same check.
     */
    public static boolean hasLeapMonth(int y, int m) {
        final int[] info = getMonthInfoAt(y - 1799, m - 1);
        return (info.length == 2);
    }
    ///////////////////////////////////////////////////////////////////////////
    // Getter & Setter
    ///////////////////////////////////////////////////////////////////////////
    protected void setDay(int day) {
        // Needs year, month and leapMonth already set; a leap day is checked against the second
        // length. Example: day 30 in a 29-day month throws.
        final int[] info = getMonthInfoAt(year - 1799, month - 1);
        final int daysOfMonth = (leapMonth? info[1] : info[0]);
        if (day > daysOfMonth || day < 1) {
            final String msg = String.format("%d년 %d월(%s달)은 1일부터 %d일까지만 존재합니다.(currentDay %s)"
                    , year, month, "?", daysOfMonth, day);
            throw new IllegalArgumentException(msg);
        }
        this.day = day;
    }

    protected void setYear(int year) {
        // Accepts 1799 to MAX_YEAR - 1 inclusive.
        if (year < 1799 || year > MAX_YEAR - 1) {
            throw new IllegalArgumentException("가능한 연도 범위는 1799"
                    + " ~ " + (MAX_YEAR - 1) + " 까지입니다.");
        }
        this.year = year;
        // Example: year 2000 gives heavenlyStem 2006 % 10 = 6, and earthlyBranch and zodiacIndex
        // 2008 % 12 = 4.
        heavenlyStem = (year + 6) % 10;    //# 천간
        earthlyBranch = (year + 8) % 12;    //# 지지
        zodiacIndex = (year + 8) % 12;    //# 띠 인덱스
    }

    private void setMonth(int newMonth, boolean isLeap) {
        if (newMonth < 1 || newMonth > 12) {
            throw new IllegalArgumentException("가능한 월 범위는 1 ~ " + "12 까지입니다.");
        } else if (isLeap && getMonthInfoAt(year - 1799, newMonth - 1).length != 2) {
            throw new IllegalArgumentException("{0}년 {1}월은 윤달이 존재하지 않습니다.");
        }
        month = newMonth;
        leapMonth = isLeap;
    }

    /**
     * A flag of 1 selects the leap month; every other value selects the regular month.
     */
    public String toSolarStringFromInt(int year, int month, int day, int flag) {
        return toSolarString(year, month, day, flag == 1);
    }

    /**
     * Moves this object to the given lunar date, then picks the anchor by lunar year. Example:
     * lunar 2000-12-07 fails 2000 < 2000, so days are counted from lunar 1950-11-24 and added to
     * 1951-01-01. The result is yyyy-MM-dd with month and day padded to two digits.
     */
    public String toSolarString(int year, int month, int day, boolean leap) {
        setYear(year);
        setMonth(month, leap);
        setDay(day);

        Date baseDate = null;
        LunarCalendar calendar = null;
        for (int idx = YEAR_TABLE.length - 1; idx >= 0; idx--) {
            final Object[] objects = YEAR_TABLE[idx];
            final int yearMax = (Integer) objects[2];
            if (yearMax < this.year) {
                baseDate = (Date) objects[1];
                calendar = (LunarCalendar) objects[3];
                break;
            }
        }
        if (baseDate == null || calendar == null) {
            baseDate = MIN_DATE;
            calendar = MIN_LUNAR;
        }

        // Days from the anchor's lunar date to this date; Calendar.add carries the count across
        // months and years.
        final int daysUntil = calendar.daysUntil(this);
        final Calendar thisDateCal = Calendar.getInstance();
        thisDateCal.setTime(baseDate);
        thisDateCal.add(Calendar.DAY_OF_YEAR, daysUntil);

        int thisDateMonth = thisDateCal.get(Calendar.MONTH) + 1;
        int thisDateDay = thisDateCal.get(Calendar.DATE);
        String solarMonth = String.valueOf(thisDateMonth);
        String solarDay = String.valueOf(thisDateDay);
        if (thisDateMonth < 10) solarMonth = "0" + thisDateMonth;
        if (thisDateDay < 10) solarDay = "0" + thisDateDay;
        return thisDateCal.get(Calendar.YEAR) + "-" + solarMonth + "-" + solarDay;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////
    public LunarCalendar shiftDays(final int calDays) {
        LunarCalendar result;
        if (calDays > 0) result = addDays(calDays);
        else if (calDays < 0) result = subtractDays(-calDays);
        else return this;
        return result;
    }

    public LunarCalendar addDays(final int calDays) {
        if (calDays < 0) {
            return subtractDays(-calDays);
        }
        // Treats the target as a day number counted from the start of the current regular month:
        // in a leap month the regular month's length is added first, since the leap month follows
        // it. The loop then strips whole months, regular then leap, until the count fits. Example:
        // day 25 of a 30-day month with no leap, plus 10, gives 35; minus 30 leaves day 5 of the
        // next month.
        int tmpDay = day + calDays;
        boolean isLeap = leapMonth;
        int i = year - 1799;
        int j = month - 1;

        if (isLeap) {
            int[] monthInfo = getMonthInfoAt(i, j);
            tmpDay += monthInfo[0];
        }

        boolean toFindDate = true;
        int resultLunarYear = -1;
        int resultLunarMonth = -1;
        int resultLunarDay = -1;
        boolean resultLunarLeapMonth = false;
        // After the first year j restarts at 0, so later years are scanned from their first month.
        while (i < MONTH_INDEX.length && toFindDate) {
            while (j < 12 && toFindDate) {
                final int[] monthInfo = getMonthInfoAt(i, j);
                if (tmpDay > monthInfo[0]) {    //# 해당 음력월 일수보다 지정 일수가 크면
                    tmpDay -= monthInfo[0];
                    if (monthInfo.length > 1) {    //# 윤달이 있으면
                        if (tmpDay > monthInfo[1]) {    //# 윤달 일수보다 지정 일수가 크면
                            tmpDay -= monthInfo[1];
                        } else {
                            resultLunarYear = i + 1799;
                            resultLunarMonth = j + 1;
                            resultLunarDay = tmpDay;
                            resultLunarLeapMonth = true;
                            toFindDate = false;
                        }
                    }
                } else {
                    resultLunarYear = i + 1799;
                    resultLunarMonth = j + 1;
                    resultLunarDay = tmpDay;
                    toFindDate = false;
                }
                j++;
            }
            i++;
            j = 0;
        }
        // Running past the last table year before the count fits throws.
        if (toFindDate) {
            throw new IllegalArgumentException("계산 가능한 날짜 범위를 벗어났습니다. (18000101~"
                    + (MAX_YEAR - 1) + "12DD)");
        }

        setYear(resultLunarYear);
        setMonth(resultLunarMonth, resultLunarLeapMonth);
        setDay(resultLunarDay);
        return this;
    }

    public LunarCalendar subtractDays(final int calDays) {
        if (calDays < 0) {
            return addDays(-calDays);
        }
        List<DayInfo> tmpDayInfos = new ArrayList<DayInfo>();
        // Counts backwards from a day number that may fall below 1; j starts at the month before
        // the current one, and for month 1 it is -1, so the loop goes straight to month 12 of the
        // previous year. If the count is still 1 or more, no loop runs and the date stays in the
        // same month and leap state.
        int tmpDay = day - calDays;
        boolean isLeap = leapMonth;
        int i = year - 1799;
        int j = month - 1 - 1;

        // Within a leap month the same-numbered regular month comes just before, so its length is
        // added without moving j.
        if (isLeap && tmpDay < 1) {
            final int[] monthInfo = getMonthInfoAt(i, j + 1);
            tmpDay += monthInfo[0];    //# 윤달 앞의 같은 번호 평달로 이동
            isLeap = false;
        }

        int tmpYear = year;
        int tmpMonth = month;
        int resultDay = tmpDay;
        while (i >= 0 && tmpDay < 1) {
            while (j >= 0 && tmpDay < 1) {
                // A month's leap half comes after its regular half, so going backwards the leap
                // length is tried first. Example: day 5 of a regular month minus 10 gives -5; if
                // the previous month has 30 days and no leap, -5 + 30 lands on day 25 there.
                final int[] monthInfo = getMonthInfoAt(i, j);
                if (monthInfo.length > 1) {
                    tmpDay += monthInfo[1];
                    if (tmpDay > 0) {
                        tmpYear = i + 1799;
                        tmpMonth = j + 1;
                        resultDay = tmpDay;
                        isLeap = true;
                    } else {
                        tmpDay += monthInfo[0];
                        if (tmpDay > 0) {
                            tmpYear = i + 1799;
                            tmpMonth = j + 1;
                            resultDay = tmpDay;
                        }
                        isLeap = false;
                    }
                } else {
                    tmpDay += monthInfo[0];
                    if (tmpDay > 0) {
                        tmpYear = i + 1799;
                        tmpMonth = j + 1;
                        resultDay = tmpDay;
                    }
                    isLeap = false;
                }
                // Records each visited month only to build the error message below.
                tmpDayInfos.add(new DayInfo(i, j, monthInfo));
                j--;
            }
            i--;
            j = 12 - 1;
        }
        // Only reached when the start of the table comes before the count turns positive.
        if (resultDay < 1) {
            StringBuilder tmpDayInfoBuilder = new StringBuilder();
            for (int n = 0; n < tmpDayInfos.size(); n++) {
                tmpDayInfoBuilder.append("\n");
                tmpDayInfoBuilder.append("i: " + tmpDayInfos.get(n).getStartDay());
                tmpDayInfoBuilder.append(", j: " + tmpDayInfos.get(n).getDayCount());
                tmpDayInfoBuilder.append(", daysOfMonth: " + tmpDayInfos.get(n).getDaysOfMonthString());
            }
            throw new IllegalArgumentException("계산 가능한 날짜 범위를 벗어났습니다. (18000101~"
                    + (MAX_YEAR - 1) + "12DD) days:" + calDays + " year: " + year + " month: " + month
                    + " day: " + day + " tmpDay: " + resultDay
                    + "\ntmpDayInfos: " + tmpDayInfoBuilder);
        }
        setYear(tmpYear);
        setMonth(tmpMonth, isLeap);
        setDay(resultDay);
        return this;
    }

    @Override
    public Object clone() {
        // Built through the validating constructor rather than Object.clone, so the zodiac fields
        // are recomputed from the year.
        return new LunarCalendar(year, month, day, leapMonth);
    }

    public int compareTo(LunarCalendar o) {
        // Orders by year, month, leap flag, then day. Example: 2000-12-07, not leap, gives
        // 200012070, well within int range.
        final int a = year * 100000 + month * 1000 + (leapMonth ? 500 : 0) + day * 10;
        final int b = o.year * 100000 + o.month * 1000 + (o.leapMonth ? 500 : 0) + o.day * 10;
        return Integer.compare(a, b);
    }

    /**
     * month is 0-based here, one less than in the other methods; toSolarString moves this object
     * to the first of that lunar month. The Gregorian string is parsed back into a Calendar, whose
     * leftover time of day does not affect the weekday.
     */
    public int getFirstWeekday(int year, int month, boolean isLeap) {
        String solarDate = toSolarString(year, month + 1, 1, isLeap);
        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(solarDate.split("-")[0])
                , Integer.parseInt(solarDate.split("-")[1]) - 1
                , Integer.parseInt(solarDate.split("-")[2]));
        //Java Calendar의 요일은 1부터 시작함.(sun=1, mon=2 ,..., sat=7)
        //-1 처리로 0(sun) ~ 6(sat)을 반환한다.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    public boolean equals(Object o) {
        // Compares classes exactly, so a subclass instance never equals a LunarCalendar.
        if (o == null || o.getClass() != getClass()) return false;
        final LunarCalendar matcher = (LunarCalendar) o;
        return year == matcher.year && month == matcher.month
                && day == matcher.day && leapMonth == matcher.leapMonth;
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, so equal dates hash alike.
        return year * 100000 + month * 1000 + day * 10 + (leapMonth ? 1 : 0);
    }

    /**
     * Month and day are padded to two digits, the year is not; for example 1990, 3, 7 gives
     * 1990-03-07.
     */
    public String formatDate() {
        return year
                + "-"
                + (month >= 10 ? month : "0" + month)
                + "-"
                + (day >= 10 ? day : "0" + day);
    }

    /**
     * month is 0-based, as in getFirstWeekday, which also moves this object. Cells before the
     * first weekday and after the last day hold empty strings. Example: a 29-day month starting on
     * Wednesday (3) fills cells 3 to 31 with "1" to "29".
     */
    public String[] buildMonthGrid(int year, int month, boolean isLeap) {
        String[] monthGrid = new String[7 * 6]; //7일, 6주
        int tmpDays = getDaysInMonth(year, month + 1, isLeap);
        int tmpFirstDay = getFirstWeekday(year, month, isLeap);
        for (int i = 0; i < 7 * 6; i++) {
            if (i < tmpFirstDay) {
                monthGrid[i] = "";
            } else if (i < tmpDays + tmpFirstDay) {
                monthGrid[i] = Integer.toString(i - tmpFirstDay + 1);
            } else {
                monthGrid[i] = "";
            }
        }
        return monthGrid;
    }

    public static boolean hasLeapMonthAt(int year, int month) {
        int[] monthInfo = getMonthInfoAt(year - 1799, month - 1);
        return monthInfo.length == 2;
    }

    /**
     * month is 1-based here; asking for a leap month reads the second length, which exists only
     * where hasLeapMonthAt is true.
     */
    public 	static int getDaysInMonth(int year, int month, boolean isLeapMonth) {
        int m = month - 1;
        int y = year - 1799;
        final int[] monthInfo = getMonthInfoAt(y, m);
        return isLeapMonth? monthInfo[1] : monthInfo[0];
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public boolean isLeap() {
        return leapMonth;
    }

    /**
     * Korean public days off that fall on lunar dates: Seollal (the last day of the 12th month,
     * 1/1 and 1/2), Buddha's Birthday (4/8) and Chuseok (8/14 to 8/16). A leap month holds none.
     */
    public boolean isOffDayHoliday() {
        if (leapMonth) return false;
        // The last day of month 12 is that year's regular 12th-month length from the table.
        if (month == 12) return day == getDaysInMonth(year, 12, false);
        return (month == 1 && (day == 1 || day == 2)) || (month == 4 && day == 8)
                || (month == 8 && day >= 14 && day <= 16);
    }

    /**
     * Counts month steps, not days, between the months of two LunarDate values, ignoring the day;
     * a leap month is a step of its own. Months are treated as 0-based: the helpers wrap after 11
     * and look up sM + 1. The sign is positive when the end is later and negative when it is
     * earlier.
     */
    public int compareOffsets(LunarDate startDate, LunarDate endDate) {
        int startYear = startDate.getYear();
        int startMonth = startDate.getMonth();
        boolean isStartLeap = startDate.isLeapMonth();

        int endYear = endDate.getYear();
        int endMonth = endDate.getMonth();
        boolean isEndLeap = endDate.isLeapMonth();

        int yearDiff = endYear - startYear;
        int monthDiff = endMonth - startMonth;

        if (yearDiff == 0) {
            if (monthDiff == 0) {
                // Same month number: the leap month follows the regular one, so a leap start with
                // a regular end is one step back.
                if (isStartLeap == isEndLeap) return 0;
                else {
                    if (isStartLeap) return -1;
                    else return 1;
                }
            } else {
                if (monthDiff > 0) {
                    if (isStartLeap) return monthDiff;
                    Logger.log(">0 ");
                    return countDaysWithinYear(startYear, startMonth, isStartLeap, endMonth, isEndLeap);
                } else {
                    if (isEndLeap) return monthDiff;
                    Logger.log("<0 ");
                    return -countDaysWithinYear(endYear, endMonth, isEndLeap, startMonth, isStartLeap);
                }
            }
        } else if (yearDiff > 0) {
            return countDaysAcrossYears(startYear, startMonth, isStartLeap, endYear, endMonth, isEndLeap);
        } else {
            return -countDaysAcrossYears(endYear, endMonth, isEndLeap, startYear, startMonth, isStartLeap);
        }
    }

    private int countDaysAcrossYears(int sY, int sM, boolean isSL, int eY, int eM, boolean isEL) {
        int daysOffset = 0;
        // A regular month with a leap month after it counts two steps, a leap start one, and
        // reaching the end month in its leap form adds one more. Example: from 0-based month 10 to
        // month 1 of the next year, with no leap months, steps 10, 11, 0, 1 give 3.
        while (!(sY == eY && sM == eM && isSL == isEL)) {
            if (isSL) {
                daysOffset += 1;
                isSL = false;
            } else {
                if (LunarCalendar.hasLeapMonthAt(sY, sM + 1)) daysOffset += 2;
                else daysOffset += 1;
            }
            sM++;
            if (sM > 11) {
                sY++;
                sM = 0;
            }
            if (sY == eY && sM == eM && isEL) {
                daysOffset += 1;
                break;
            }
        }
        return daysOffset;
    }

    private int countDaysWithinYear(int sY, int sM, boolean isSL, int eM, boolean isEL) {
        int daysOffset = 0;
        // Same counting inside one year. Example: from 0-based month 2, when lunar month 3 has a
        // leap month, to month 3 gives 2.
        while (!(sM == eM && isSL == isEL)) {
            if (isSL) {
                daysOffset += 1;
                isSL = false;
            } else {
                if (LunarCalendar.hasLeapMonthAt(sY, sM + 1)) daysOffset += 2;
                else daysOffset += 1;
            }
            sM++;
            if (sM == eM) {
                if (isEL) daysOffset += 1;
                break;
            }
        }
        return daysOffset;
    }

    public boolean hasLeapMonthIn(int year, int month) {
        int[] monthInfo = getMonthInfoAt(year - 1799, month - 1);
        return monthInfo.length == 2;
    }

    /**
     * Signed days from this date to end: positive when end is later, 0 for null or an equal date.
     * The earlier date becomes the start, and the gap is built in stages, each moving the end
     * point back to the last day of an earlier month.
     */
    public int daysUntil(LunarCalendar end) {
        if (end == null || this.equals(end)) return 0;

        int sign = 0;
        int startYear, startMonth, startDay;
        boolean startIsLeap;
        int endYear, endMonth, endDay;
        boolean endIsLeap;

        // Equal dates already returned, so any other compareTo result fixes the order.
        if (this.compareTo(end) < 0) {
            startYear = year;
            startMonth = month;
            startDay = day;
            startIsLeap = leapMonth;
            endYear = end.year;
            endMonth = end.month;
            endDay = end.day;
            endIsLeap = end.leapMonth;
            sign = 0; //더하기
        } else {
            startYear = end.year;
            startMonth = end.month;
            startDay = end.day;
            startIsLeap = end.leapMonth;
            endYear = year;
            endMonth = month;
            endDay = day;
            endIsLeap = leapMonth;
            sign = 1; //빼기
        }

        int daysCount = 0;
        int startDayCount;
        int[] monthInfo;

        //# 연도 차이 만큼 차이나는 해의 간격을 더하고 -> 계산해야 하는 연도 수
        if (endYear > startYear) {
            for (int i = startYear + 1; i < endYear; i++) { //다른 해의 시작일(1월 1일)부터 비교 대상의 전년도까지의 일자 합산
                daysCount += getYearDays(i);
            }
            //비교 대상이 되는 해의 1월부터 비교 대상 월 직전 달까지의 일자 합산
            for (int j = 1; j < endMonth; j++) {
                monthInfo = getMonthInfo(endYear, j);
                daysCount += monthInfo[0];
                if (monthInfo.length > 1) {
                    daysCount += monthInfo[1];
                }
            }
            //비교대상 월의 일자 합산
            monthInfo = getMonthInfo(endYear, endMonth);
            // A leap end day also counts the whole regular month before it.
            if (endIsLeap) daysCount += monthInfo[0];
            daysCount += endDay;

            //시작이 되는 해의 월 비교를 위해 값 세팅
            endYear = startYear;
            endMonth = 12;
            monthInfo = getMonthInfo(startYear, 12);
            endIsLeap = monthInfo.length > 1;
            endDay = (endIsLeap ? monthInfo[1] : monthInfo[0]);
        }

        // Same step inside one year: months strictly between, the end's day, then the end point
        // moves back to the last day of startMonth, leap form if it has one. Example: start 3/10,
        // end 5/4, no leap months, month 3 of 29 days and month 4 of 30: 30 + 4, then 29 - 10 =
        // 19, total 53.
        if (endMonth > startMonth) {
            for (int j2 = startMonth + 1; j2 < endMonth; j2++) {
                monthInfo = getMonthInfo(endYear, j2);
                daysCount += monthInfo[0];
                if (monthInfo.length > 1) {
                    daysCount += monthInfo[1];
                }
            }
            monthInfo = getMonthInfo(endYear, endMonth);
            if (endIsLeap) {
                daysCount += monthInfo[0];
            }
            daysCount += endDay;

            endMonth = startMonth;
            monthInfo = getMonthInfo(endYear, endMonth);
            if (monthInfo.length > 1) {
                endIsLeap = true;
            } else {
                endIsLeap = false;
            }
            endDay = (endIsLeap ? monthInfo[1] : monthInfo[0]);
        }

        monthInfo = getMonthInfo(endYear, endMonth);
        startDayCount = monthInfo[0];

        // Both points are now in the same month. If their forms differ, only a regular start with
        // a leap end can occur, since compareTo puts the leap form later and the end was set to
        // the leap form whenever one exists; the rest of the regular month plus endDay bridges
        // them.
        if (startIsLeap == endIsLeap) {
            daysCount += (endDay - startDay);
        } else {
            if (startIsLeap || !endIsLeap) {
                throw new RuntimeException("이 에러는 발생할 수 없습니다.");
            }
            daysCount += (startDayCount - startDay) + endDay;
        }

        // sign 1 means this was the later date, so the count is negated.
        return (sign == 0 ? daysCount : -daysCount);
    }
}    // end of class
