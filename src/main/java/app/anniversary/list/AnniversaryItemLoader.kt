/*
 * Turns anniversary rows from the calendar database into display-ready list items.
 * loadAnniversaries runs a search query and passes the open cursor to readItemsFromCursor, which
 * reads each row's columns and hands them to createListItem. createListItem picks a path from
 * calendarCategory (solar or lunar) and dateState (repetition). It finds the next occurrence on or
 * after today, skipping dates that the database's ignore and checked queries reject, and converts
 * lunar dates to solar ones. The private formatters then build the date label, the D-day text and
 * its color from the stored date and the resulting day count. Resources, the date formatter and
 * the lunar converter are created lazily once and shared by every item this loader builds.
 */
package app.anniversary.list

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import app.calendar3.DateTextFormatter
import app.calendar3.ThemeColors
import app.calendar3.formatYearMonthDay
import app.calendar3.getAnniversaryText
import app.calendar3.getRepeatLabel
import app.log.Logger
import app.schedule.model.LunarCalendar
import my.Frank.R
import my.db.CalendarDatabase
import my.frank.anniversary.model.AnniversaryListItem
import java.util.Calendar

/**
 * mContext supplies resources, theme colors and the CalendarDatabase instance used inside
 * createListItem. loadAnniversaries opens the search query with the context passed to it instead.
 */
class AnniversaryItemLoader(
    private val mContext: Context
) {

    companion object {}

    /**
     * Read from mContext on first access and reused for every string and plural lookup below.
     */
    private val resources: Resources by lazy {
        mContext.resources
    }

    // 날짜 텍스트 포맷터
    private val dateHelper: DateTextFormatter by lazy {
        DateTextFormatter(mContext)
    }

    // 음력 변환기
    private val lunarCalendar: LunarCalendar by lazy {
        LunarCalendar()
    }

    /**
     * Chooses by the sign of dDay. Zero (today) gives errorColor, positive (still ahead) gives
     * warningColor, and negative (already passed) gives successColor. For example, 5 days ahead is
     * warningColor. A new ThemeColors is built on every call, so one is built per list item.
     */
    private fun getDdayColor(context: Context, dDay: Int): Int {
        val themeColors = ThemeColors(context)

        return when {
            dDay == 0 -> {
                themeColors.errorColor
            }
            dDay > 0 -> {
                themeColors.warningColor
            }
            else -> {
                themeColors.successColor
            }
        }
    }

    /**
     * Zero gives the localized "today" string. For 3 days ahead the result is "D - " plus the
     * x_day plural for 3. For -4 the value is negated to 4 and prefixed "D + ", so the plural
     * quantity is never negative.
     */
    private fun formatDday(dDay: Int): String {
        return when {
            dDay == 0 -> resources.getString(R.string.today)
            dDay > 0 -> "D - ${resources.getQuantityString(R.plurals.x_day, dDay, dDay)}"
            else -> {
                val absValue = -dDay
                "D + ${resources.getQuantityString(R.plurals.x_day, absValue, absValue)}"
            }
        }
    }

    /**
     * Splits the stored date on "-" and converts every part with toInt, which throws
     * NumberFormatException on a non-numeric or empty part. Three parts are year-month-day. Two
     * parts ("05-17", as solar yearly rows store it) are month-day with year 0. One part ("15", as
     * solar monthly rows store it) is a day with year and month both 0.
     */
    private fun formatDate(
        date: String,
        dateState: Int,
        calendarCategory: Int
    ): String {
        val parts = date.split("-").map { it.toInt() }
        val (year, month, day) = when {
            parts.size == 2 -> Triple(0, parts[0], parts[1])
            parts.size == 3 -> Triple(parts[0], parts[1], parts[2])
            else -> Triple(0, 0, parts[0])
        }

        // 매년 반복 (양력/음력)
        val isYearlyRepeat = dateState == 0 && (calendarCategory == 0 || calendarCategory == 1)
        // 매월 반복
        val isMonthlyRepeat = dateState == 1

        // The yearly flag needs dateState 0 and calendarCategory 0 or 1, so dateState 0 with any
        // other category falls through to the full-date format. The monthly flag depends on
        // dateState alone.
        return when {
            // 매년 반복
            isYearlyRepeat -> {
                // Receives whatever year was parsed, which is 0 for a two-part date.
                getRepeatLabel(resources, calendarCategory, month, day, year)
            }

            // 매월 반복
            isMonthlyRepeat -> {
                // Monthly rows carry only a day, so only the day is passed.
                getAnniversaryText(resources, day)
            }

            // 그 외
            else -> {
                // Reached by one-time items (dateState 2), lunar leap-month items (3) and any
                // other state. Missing year or month parts arrive here as 0.
                formatYearMonthDay(resources, year, month, day)
            }
        }
    }

    /**
     * 날짜 포맷팅 (음력/양력 구분)
     *
     * @param date 날짜 문자열
     * @param dateState 반복 타입
     * @param calendarCategory 달력 (0=양력, 1=음력)
     * @return 포맷된 날짜 문자열
     */
    private fun formatDateWithRepeat(
        date: String,
        dateState: Int,
        calendarCategory: Int
    ): String {
        // 음력 프리픽스
        val lunarPrefix = if (calendarCategory == 1) "${resources.getString(R.string.lunar)} " else ""

        // Lunar items (category 1) get the localized lunar word and a space in front of the
        // formatted date. For example, a lunar yearly item becomes prefix, then the repeat label,
        // then " | ", then the every-year text.
        val baseDate = lunarPrefix + formatDate(date, dateState, calendarCategory)

        // Only dateState 2 omits the " | repeat" suffix. Every other state gets one, including
        // states that getRepeatText does not name.
        val result = if (dateState != 2) {
            "$baseDate | ${getRepeatText(dateState, calendarCategory)}"
        } else {
            baseDate
        }

        return result
    }

    /**
     * 반복 주기 텍스트 반환
     *
     * @param dateState 반복 주기 타입
     * @param calendarCategory 달력 (0=양력, 1=음력)
     * @return 반복 주기 텍스트
     */
    private fun getRepeatText(dateState: Int, calendarCategory: Int): String {
        // Uses the same yearly and monthly tests as formatDate, so the label and the suffix agree
        // on the repeat type.
        val isYearlyRepeat = dateState == 0 && (calendarCategory == 0 || calendarCategory == 1)
        val isMonthlyRepeat = dateState == 1

        return when {
            isYearlyRepeat -> {
                resources.getString(R.string.repeat_every_year)
            }
            isMonthlyRepeat -> {
                resources.getString(R.string.repeat_every_month)
            }
            else -> {
                // Any remaining case gets the leap-month text. This covers dateState 3, and also
                // dateState 0 when the category is neither 0 nor 1.
                resources.getString(R.string.repeat_leap_month)
            }
        }
    }

    /**
     * A null query returns an empty list without opening the database. Otherwise the search cursor
     * is closed by use once reading ends. A null database instance, a null cursor, or a cursor
     * with zero rows all give an empty list.
     */
    suspend fun loadAnniversaries(
        context: Context,
        query: String?
    ): List<AnniversaryListItem> {
        return if (query != null) {
            CalendarDatabase.getInstance(context)?.searchAnniversaries(query)?.use { cursor ->
                if (cursor.count > 0) {
                    // The cursor is still open here, inside use, and readItemsFromCursor reads it
                    // from its current position.
                    readItemsFromCursor(cursor)
                } else {
                    emptyList()
                }
            } ?: emptyList()
        } else {
            emptyList()
        }
    }

    /**
     * The do-while reads the current row before calling moveToNext, so the cursor has to already
     * sit on a row when passed in. A null cursor skips everything and returns an empty list.
     */
    fun readItemsFromCursor(cursor: Cursor?): List<AnniversaryListItem> {
        val items = mutableListOf<AnniversaryListItem>()

        cursor?.run {
            do {
                // A null or empty title is replaced by the localized no-title text, so every item
                // shows some title.
                val text = getString(getColumnIndexOrThrow("text")).let {
                    if (it.isNullOrEmpty()) {
                        resources.getString(R.string.no_title_with_parentheses)
                    } else {
                        it
                    }
                }
                // getColumnIndexOrThrow throws IllegalArgumentException if the query result lacks
                // any of these columns.
                val anniversaryId = getInt(getColumnIndexOrThrow("id"))
                val calendarCategory = getInt(getColumnIndexOrThrow("calendarCategory"))
                val leapMonth = getInt(getColumnIndexOrThrow("leapMonth"))
                val dateState = getInt(getColumnIndexOrThrow("dateState"))
                val date = getString(getColumnIndexOrThrow("date"))
                val alarmDay = getInt(getColumnIndexOrThrow("alarmDay"))
                val alarm = getString(getColumnIndexOrThrow("alarm"))

                val listItem = createListItem(
                    anniversaryId,
                    text,
                    calendarCategory,
                    leapMonth,
                    dateState,
                    date,
                    alarmDay,
                    alarm,
                )

                items.add(listItem)

            } while (moveToNext())

            // Runs after every row is read. The same items list is returned afterwards.
            AnniversaryListSorter(items)
        }

        return items
    }

    /**
     * Works out the next occurrence of one anniversary relative to today and builds its list item.
     * Any calendarCategory other than 1 takes the solar path. On that path dateState 0 repeats
     * yearly, 1 repeats monthly, and 2 or anything else uses the stored date once. On the lunar
     * path 0 repeats yearly, 3 repeats yearly in the leap month, and anything else converts once.
     * diffDays ends up as the days from today to the chosen date, negative when it has passed.
     */
    fun createListItem(
        anniversaryId: Int,
        titleText: String?,
        calendarCategory: Int,
        leapMonth: Int,
        dateState: Int,
        date: String,
        alarmDay: Int,
        alarm: String,
    ): AnniversaryListItem {
        // Today is read once so that every loop pass compares against the same day. Calendar.MONTH
        // is zero-based, hence the +1. dateCalendar is only used at the end to turn the computed
        // date into millis.
        val cal = Calendar.getInstance()
        val dateCalendar = Calendar.getInstance()
        val todayYear = cal.get(Calendar.YEAR)
        val todayMonth = cal.get(Calendar.MONTH) + 1
        val todayDay = cal.get(Calendar.DAY_OF_MONTH)

        var calculatedYear = todayYear
        var calculatedMonth = 0
        var calculatedDay = 0
        var diffDays = 0
        var nextSolarDate = ""
        // Set only by the leap-month path, when no leap month is found up to the year limit.
        var noExistNextLeapMonth = false

        when {
            // 양력 (음력이 아닌 경우)
            calendarCategory != 1 -> {
                // Solar path. Every category except 1 arrives here, not just category 0.
                when (dateState) {
                    0 -> {
                        // 양력 매년 반복
                        calculatedMonth = date.split("-")[0].toInt()
                        // Solar yearly dates are stored as month-day. "05-17" gives month 5, day
                        // 17, and the search starts in the current year.
                        calculatedDay = date.split("-")[1].toInt()

                        // Each pass tests one candidate year. If today is June 1 and the date is
                        // May 17, this year's date is 15 days back, so next year's May 17 is
                        // tried. The loop ends only when a date on or after today is either absent
                        // from the ignore list or passes the checked-rows test below.
                        while (true)
                        {
                            diffDays = dateHelper.daysBetween(
                                todayYear,
                                todayMonth,
                                todayDay,
                                calculatedYear,
                                calculatedMonth,
                                calculatedDay
                            )

                            if (diffDays < 0) {
                                calculatedYear++
                            } else {
                                val nextIsoDate = dateHelper.formatIsoDate(
                                    calculatedYear,
                                    calculatedMonth,
                                    calculatedDay
                                )

                                // A candidate with no matching ignore row is accepted at once (the
                                // break below). A match leads to the checked-rows test, which
                                // decides whether to skip to the next year.
                                var result = CalendarDatabase.getInstance(mContext)!!.queryIgnoreList(
                                    3,
                                    anniversaryId,
                                    nextIsoDate,
                                )!!

                                if(result.count > 0) {
                                    result.close()

                                    var resultCheck = CalendarDatabase.getInstance(mContext)!!.getAnniversaryCheckedByAnniversaryId(
                                        anniversaryId,
                                    )!!

                                    var isNext = false
                                    // With no checked rows for this anniversary, an ignored date
                                    // is always skipped.
                                    if (resultCheck.count == 0) {
                                        isNext = true;
                                    }
                                    else
                                    {
                                        do {
                                            // isNext becomes true as soon as any pass finds the
                                            // date-and-kind query for nextIsoDate empty. If every
                                            // pass finds rows, the ignored date is kept. Each
                                            // inner cursor is closed before the next pass.
                                            var result2 = CalendarDatabase.getInstance(mContext)!!.queryDataByDateAndKind(
                                                nextIsoDate,
                                                3
                                            )!!
                                            if(result2.count == 0)
                                            {
                                                isNext = true
                                            }

                                            result2.close()
                                        } while (resultCheck.moveToNext())
                                    }

                                    resultCheck.close()

                                    // Every cursor opened in this pass has been closed by now,
                                    // whichever way the loop goes.
                                    if (isNext) {
                                        calculatedYear++
                                    } else {
                                        break
                                    }
                                } else {
                                    result.close()
                                    break
                                }
                            }
                        }

                        // Solar items need no converted date, so nextSolarDate stays empty.
                        nextSolarDate = ""
                    }
                    1 -> {
                        // 양력 매월 반복
                        calculatedDay = date.toInt()

                        // Solar monthly rows store only the day ("15"), and the search starts in
                        // the current month of the current year.
                        calculatedYear = todayYear
                        calculatedMonth = todayMonth

                        while (true)
                        {
                            diffDays = dateHelper.daysBetween(
                                todayYear,
                                todayMonth,
                                todayDay,
                                calculatedYear,
                                calculatedMonth,
                                calculatedDay
                            )

                            // A passed date moves one month ahead, wrapping December to January of
                            // the next year. For example, today Dec 20 with day 15 gives Dec 15 at
                            // -5 days, so January 15 of the next year is tried next.
                            if (diffDays < 0) {
                                calculatedMonth++
                                if (calculatedMonth > 12) {
                                    calculatedMonth = 1
                                    calculatedYear++
                                }
                            } else {
                                val nextIsoDate = dateHelper.formatIsoDate(
                                    calculatedYear,
                                    calculatedMonth,
                                    calculatedDay
                                )

                                // Same ignore and checked-rows test as the yearly path, but a skip
                                // advances by a month instead of a year.
                                var result = CalendarDatabase.getInstance(mContext)!!.queryIgnoreList(
                                    3,
                                    anniversaryId,
                                    nextIsoDate,
                                )!!

                                if(result.count > 0) {
                                    result.close()

                                    var resultCheck = CalendarDatabase.getInstance(mContext)!!.getAnniversaryCheckedByAnniversaryId(
                                        anniversaryId,
                                    )!!

                                    var isNext = false
                                    if (resultCheck.count == 0) {
                                        isNext = true;
                                    }
                                    else
                                    {
                                        do {
                                            var result2 = CalendarDatabase.getInstance(mContext)!!.queryDataByDateAndKind(
                                                nextIsoDate,
                                                3
                                            )!!

                                            if(result2.count == 0)
                                            {
                                                isNext = true
                                            }

                                            result2.close()
                                        } while (resultCheck.moveToNext())
                                    }

                                    resultCheck.close()

                                    // The ignore-skip path increments the month with the same
                                    // December wrap done in the diffDays < 0 branch.
                                    if (isNext) {
                                        calculatedMonth++
                                        if (calculatedMonth > 12) {
                                            calculatedMonth = 1
                                            calculatedYear++
                                        }
                                    } else {
                                        break
                                    }
                                } else {
                                    result.close()
                                    break
                                }
                            }
                        }
                        nextSolarDate = ""
                    }
                    2 -> {
                        // 양력 한번만
                        calculatedYear = date.split("-")[0].toInt()
                        // One-time solar dates are stored as year-month-day and are used without
                        // any search. A passed date keeps its negative diffDays, which formatDday
                        // shows as "D + n".
                        calculatedMonth = date.split("-")[1].toInt()
                        calculatedDay = date.split("-")[2].toInt()

                        diffDays = dateHelper.daysBetween(
                            todayYear,
                            todayMonth,
                            todayDay,
                            calculatedYear,
                            calculatedMonth,
                            calculatedDay
                        )
                    }
                    else -> {
                        // 그 외: 저장된 날짜 그대로
                        calculatedYear = date.split("-")[0].toInt()
                        // Solar states other than 0, 1 and 2 are treated exactly like a one-time
                        // date.
                        calculatedMonth = date.split("-")[1].toInt()
                        calculatedDay = date.split("-")[2].toInt()

                        diffDays = dateHelper.daysBetween(
                            todayYear,
                            todayMonth,
                            todayDay,
                            calculatedYear,
                            calculatedMonth,
                            calculatedDay
                        )
                    }
                }
            }

            // 음력
            else -> {
                // Lunar path, reached only when calendarCategory is 1.
                when (dateState) {
                    0 -> {
                        // 음력 매년 반복
                        var year = date.split("-")[0].toInt()
                        // Lunar yearly rows store a full lunar year-month-day. The search starts
                        // from the stored lunar year, not the current one, so an older anniversary
                        // advances one year per pass until it reaches today.
                        val month = date.split("-")[1].toInt()
                        val day = date.split("-")[2].toInt()

                        while (true)
                        {
                            // 해당 해의 음력 월에 그 날짜가 없으면 다음 해로
                            if (LunarCalendar.getDaysInMonth(year, month, false) < day) {
                                // Skips years in which that non-leap lunar month is shorter than
                                // the stored day, for example day 30 when the month has fewer days
                                // that year.
                                year++
                                continue
                            }

                            // 음력 → 양력 변환
                            val solarDate = lunarCalendar.toSolarString(year, month, day, false)

                            // The converted solar date can fall in a different solar year than the
                            // lunar year. For example, a late lunar 12th-month date lands early in
                            // the next solar year, so the test uses the converted date.
                            calculatedYear = solarDate.split("-")[0].toInt()
                            calculatedMonth = solarDate.split("-")[1].toInt()
                            calculatedDay = solarDate.split("-")[2].toInt()

                            diffDays = dateHelper.daysBetween(
                                todayYear,
                                todayMonth,
                                todayDay,
                                calculatedYear,
                                calculatedMonth,
                                calculatedDay
                            )
                            // Only a converted date on or after today goes through the ignore and
                            // checked-rows test. A past one moves to the next lunar year.
                            if(diffDays >= 0)
                            {
                                val nextIsoDate = dateHelper.formatIsoDate(
                                    calculatedYear,
                                    calculatedMonth,
                                    calculatedDay,
                                )

                                // Same ignore and checked-rows test as the solar paths. A skip
                                // advances the lunar year, and the date is converted again on the
                                // next pass.
                                var result = CalendarDatabase.getInstance(mContext)!!.queryIgnoreList(
                                    3,
                                    anniversaryId,
                                    nextIsoDate,
                                )!!

                                if(result.count > 0)
                                {
                                    result.close()

                                    var resultCheck =
                                        CalendarDatabase.getInstance(mContext)!!.getAnniversaryCheckedByAnniversaryId(
                                            anniversaryId,
                                        )!!

                                    var isNext = false
                                    if (resultCheck.count == 0) {
                                        isNext = true;
                                    }
                                    else
                                    {
                                        do {
                                            var result2 = CalendarDatabase.getInstance(mContext)!!.queryDataByDateAndKind(
                                                nextIsoDate,
                                                3
                                            )!!
                                            if(result2.count == 0)
                                            {
                                                isNext = true
                                            }

                                            result2.close()
                                        } while (resultCheck.moveToNext())
                                    }

                                    resultCheck.close()

                                    if (isNext) {
                                        year++
                                    } else {
                                        break
                                    }
                                } else {
                                    result.close()
                                    break
                                }
                            }
                            else
                            {
                                year++
                            }
                        }

                        // Lunar items carry the converted solar date as display text in
                        // nextSolarDate.
                        nextSolarDate = dateHelper.formatDate(calculatedYear, calculatedMonth, calculatedDay)
                    }
                    3  -> {
                        // 음력 매년 윤달
                        var year = date.split("-")[0].toInt()
                        // month is the lunar month whose leap version is sought. The search again
                        // starts from the stored lunar year.
                        var month = date.split("-")[1].toInt()
                        var day = date.split("-")[2].toInt()

                        // ✅ 오늘 이후 가장 가까운 윤달 찾는 루프
                        while (true) {
                            // 2100년 넘으면 종료
                            if (year > 2100) {
                                // 윤달 없음 처리
                                diffDays = -1
                                // Past the year limit the search stops. diffDays -1 renders
                                // through formatDday as "D + 1" with the success color, so
                                // noExistNextLeapMonth is the only marker that no leap month was
                                // found. solarTimeMillis then points at 2000-01-01.
                                calculatedYear = 2000
                                calculatedMonth = 1
                                calculatedDay = 1

                                noExistNextLeapMonth = true

                                break
                            }

                            // ✅ 해당 년도에 윤달이 있고, 해당 일자가 유효한 경우만
                            if (LunarCalendar.hasLeapMonth(year, month) && LunarCalendar.getDaysInMonth(year, month, true) >= day) {
                                // 음력 → 양력 변환 (윤달 = true)
                                var solarDate = lunarCalendar.toSolarString(year, month, day, true)

                                // Reached only in years where the lunar month has a leap version
                                // at least as long as the stored day, and the date is converted
                                // with the leap flag set.
                                calculatedYear = solarDate.split("-")[0].toInt()
                                calculatedMonth = solarDate.split("-")[1].toInt()
                                calculatedDay = solarDate.split("-")[2].toInt()

                                // diffDays 계산
                                diffDays = dateHelper.daysBetween(todayYear, todayMonth, todayDay, calculatedYear, calculatedMonth, calculatedDay)

                                // Same acceptance rules as the other yearly paths: a past date, or
                                // an ignored date that fails the checked-rows test, moves to the
                                // next lunar year.
                                if (diffDays >= 0) {
                                    val nextIsoDate = dateHelper.formatIsoDate(calculatedYear, calculatedMonth, calculatedDay)

                                    var result = CalendarDatabase.getInstance(mContext)!!.queryIgnoreList(
                                        3,
                                        anniversaryId,
                                        nextIsoDate,
                                    )!!

                                    if(result.count > 0)
                                    {
                                        result.close()

                                        var resultCheck =
                                            CalendarDatabase.getInstance(mContext)!!.getAnniversaryCheckedByAnniversaryId(
                                                anniversaryId,
                                            )!!

                                        var isNext = false
                                        if (resultCheck.count == 0) {
                                            isNext = true;
                                        }
                                        else
                                        {
                                            do {
                                                var result2 = CalendarDatabase.getInstance(mContext)!!.queryDataByDateAndKind(
                                                    nextIsoDate,
                                                    3
                                                )!!
                                                if(result2.count == 0)
                                                {
                                                    isNext = true
                                                }

                                                result2.close()
                                            } while (resultCheck.moveToNext())
                                        }

                                        resultCheck.close()

                                        if (isNext) {
                                            year++
                                        } else {
                                            break
                                        }
                                    } else {
                                        result.close()
                                        break
                                    }
                                } else {
                                    year++
                                }
                            } else {
                                // Years without this leap month, or whose leap month is shorter
                                // than the stored day, are skipped.
                                year++
                            }
                        }

                        // Also runs after the year-limit break, in which case the text shows the
                        // 2000-01-01 values.
                        nextSolarDate = dateHelper.formatDate(calculatedYear, calculatedMonth, calculatedDay)
                    }
                    else -> {
                        // 그 외: 윤달 여부(leapMonth)를 반영해 바로 변환
                        val leap = leapMonth == 1

                        // 음력 → 양력 변환
                        val solarDate = lunarCalendar.toSolarString(
                            date.split("-")[0].toInt(),
                            date.split("-")[1].toInt(),
                            date.split("-")[2].toInt(),
                            leap
                        )

                        // Every lunar state except 0 and 3, including 1 and 2, takes a single
                        // conversion with no repetition search. leapMonth 1 selects the leap
                        // version of the month, and the stored date must have three parts.
                        calculatedYear = solarDate.split("-")[0].toInt()
                        calculatedMonth = solarDate.split("-")[1].toInt()
                        calculatedDay = solarDate.split("-")[2].toInt()

                        diffDays = dateHelper.daysBetween(
                            todayYear,
                            todayMonth,
                            todayDay,
                            calculatedYear,
                            calculatedMonth,
                            calculatedDay
                        )
                        // A passed date keeps its negative diffDays here as well.
                        nextSolarDate = dateHelper.formatDate(calculatedYear, calculatedMonth, calculatedDay)
                    }
                }
            }
        }

        // Calendar months are zero-based, so 1 is subtracted. The time of day stays at the moment
        // getInstance was called, so solarTimeMillis carries the current clock time on the
        // computed date.
        dateCalendar.set(calculatedYear, calculatedMonth - 1, calculatedDay)
        // The alarm needs at least two ":"-separated parts. "09:30" becomes 9 and 30, a
        // non-numeric part throws on toInt, and an empty alarm or one with no colon gives a null
        // nextAlarm.
        val alarmTime = if(alarm.length > 0 && alarm.split(":").size >= 2)
        {
            val alarmParts = alarm.split(":").map { it.toInt() }
            val alarmHour = alarmParts[0]
            val alarmMinute = alarmParts[1]

            // For example, alarm "09:30" with alarmDay 1 passes -1 and 570 (9 × 60 + 30), and
            // alarmDay -2 passes 1 (one day later). alarmDay -1 (no reminder) gives no line.
            AnniversaryDates.toDisplayOffset(alarmDay)?.let {
                dateHelper.formatMinutesOfDay(
                    it,
                    alarmHour * 60 + alarmMinute
                )
            }
        }
        else
        {
            null
        }

        // Logs the title, dateState and calendarCategory for every item built. In the item that
        // follows, the date label comes from the stored date string through formatDateWithRepeat,
        // while dDay, color and diffDays come from the computed next occurrence.
        Logger.logger.tag("dghoiewhteowithwe")
            .log("$titleText dateState: $dateState calendarCategory: $calendarCategory")

        // AnniversaryListItem 생성
        return AnniversaryListItem(
            id = anniversaryId,
            title = titleText,
            date = formatDateWithRepeat(
                date = date,
                dateState = dateState,
                calendarCategory = calendarCategory
            ),
            dDay = formatDday(diffDays),
            nextSolarDate = nextSolarDate,
            nextAlarm = alarmTime,
            color = getDdayColor(mContext, diffDays),
            diffDays = diffDays,
            noExistNextLeapMonth = noExistNextLeapMonth,
            solarTimeMillis = dateCalendar.timeInMillis
        )
    }
}
