/*
 * Keeps lazily built in-memory arrays of country and religious holiday sources. It flags the
 * sources whose feed appears among the countries returned by queryHolidayCountries, and it writes
 * lists of TitleDateItem holidays into CalendarDatabase. updateEventRecords walks a list grouped
 * by feed: for each group it resolves or creates one country row, then inserts each item under
 * that row's id. Every database access goes through CalendarDatabase.getInstance and is skipped
 * when that returns null.
 */
package holiday

import android.content.Context
import android.content.res.Resources
import calendar.model.TitleDateItem
import model.HolidayInfo
import my.Frank.R
import my.db.CalendarDatabase
import java.util.Calendar

class HolidayRepository(
    private val context: Context
) {

    /**
     * Both caches start null and are filled on first use. Nothing resets them, so later calls
     * return the same array instances.
     */
    private var cachedHolidays: Array<HolidayInfo>? = null
    private var cachedReligiousHolidays: Array<HolidayInfo>? = null

    /**
     * The same array is returned on every read, so isSelected flags that markSelectedHolidays sets
     * on its elements stay set on later reads.
     */
    val countries: Array<HolidayInfo>
        get() {
            if (this.cachedHolidays == null) {
                this.cachedHolidays = arrayOf(
                    HolidayInfo("United States", "usa", "en"),
                    HolidayInfo("한국", "south_korea", "ko"),
                    HolidayInfo("日本", "japanese", "ja"),
                    HolidayInfo("France", "french", "fr"),
                    HolidayInfo("Deutschland", "german", "de"),
                    HolidayInfo("Ελλάδα", "greek", "el"),
                    HolidayInfo("South Africa", "sa", "en"),
                    HolidayInfo("Nederland", "dutch", "nl"),
                    HolidayInfo("Norge", "norwegian", "no"),
                    HolidayInfo("New Zealand", "new_zealand", "en"),
                    HolidayInfo("台灣", "taiwan", "zh"),
                    HolidayInfo("Danmark", "danish", "da"),
                    HolidayInfo("Россия", "russian", "ru"),
                    HolidayInfo("Malaysia", "malaysia", "ms"),
                    HolidayInfo("México", "mexican", "es"),
                    HolidayInfo("Vietnam", "vietnamese", "vi"),
                    HolidayInfo("Brasil", "brazilian", "pt"),
                    HolidayInfo("Sverige", "swedish", "sv"),
                    HolidayInfo("España", "spain", "es"),
                    HolidayInfo("Singapore(新加坡)", "singapore", "en"),
                    HolidayInfo("Ireland", "irish", "en"),
                    HolidayInfo("United Kingdom", "uk", "en"),
                    HolidayInfo("Österreich", "austrian", "de"),
                    HolidayInfo("Italia", "italian", "it"),
                    HolidayInfo("भारत(India)", "indian", "hi"),
                    HolidayInfo("Indonesia", "indonesian", "id"),
                    HolidayInfo("中国", "china", "zh"),
                    HolidayInfo("Canada", "canadian", "en"),
                    HolidayInfo("Thailand", "thai", "th"),
                    HolidayInfo("Portugal", "portuguese", "pt"),
                    HolidayInfo("Polska", "polish", "pl"),
                    HolidayInfo("Suomi(Finland)", "finnish", "fi"),
                    HolidayInfo("Philippines", "philippines", "tl"),
                    HolidayInfo("Australia", "australian", "en"),
                    HolidayInfo("香港", "hong_kong", "zh"),
                    HolidayInfo("Hrvatska", "croatian", "hr"),
                    HolidayInfo("Mauritius", "mu", "en"),
                    HolidayInfo("বাংলাদেশ", "bd", "bn")
                )
            }

            return this.cachedHolidays!!
        }

    /**
     * Each of these six strings also appears as the second argument of an entry in countries. The
     * array itself is returned, not a copy.
     */
    private val countryKeys = arrayOf(
        "singapore",
        "indian",
        "china",
        "canadian",
        "finnish",
        "hong_kong"
    )

    fun getCountryKeys(): Array<String> {
        return this.countryKeys
    }

    /**
     * Display names are read from resources only on the first call. Later calls return the cached
     * array and ignore the resources argument.
     */
    fun getReligiousHolidays(resources: Resources): Array<HolidayInfo> {
        if (this.cachedReligiousHolidays == null) {
            val christianHoliday = resources.getString(R.string.christian_holidays)
            val jewishHoliday = resources.getString(R.string.jewish_holidays)
            val muslimHoliday = resources.getString(R.string.islamic_holidays)
            val orthodoxHoliday = resources.getString(R.string.orthodox_holidays)
            val hinduismHoliday = resources.getString(R.string.hinduism_holidays)

            this.cachedReligiousHolidays = arrayOf(
                HolidayInfo(christianHoliday, "christian", null, 2),
                HolidayInfo(jewishHoliday, "jewish", null, 2),
                HolidayInfo(muslimHoliday, "islamic", null, 2),
                HolidayInfo(orthodoxHoliday, "orthodox_christianity", null, 2),
                HolidayInfo(hinduismHoliday, "hinduism", null, 2)
            )
        }

        return this.cachedReligiousHolidays!!
    }

    /**
     * Updates the passed elements in place and returns the same array. It only ever sets
     * isSelected to true, never clears it. An entry is flagged when its feed equals any stored
     * country value, and an empty or null cursor leaves every flag untouched.
     */
    fun markSelectedHolidays(
        context: Context,
        holidayInfos: Array<HolidayInfo>
    ): Array<HolidayInfo> {
        
        var selectedCountryNames = emptyArray<String>()
        val db = CalendarDatabase.getInstance(context)
        if (db != null) {
            val cursor = db.queryHolidayCountries()
            cursor?.use { c ->
                if (c.count > 0) {
                    // Reads the country column of the current row, appends it, and advances until
                    // moveToNext returns false.
                    do {
                        val holidayCountryId = c.getString(c.getColumnIndexOrThrow("country"))
                        selectedCountryNames = selectedCountryNames + holidayCountryId
                    } while (c.moveToNext())
                }
            }
        }

        for (info in holidayInfos) {
            if (selectedCountryNames.contains(info.feed)) {
                info.isSelected = true
            }
        }

        return holidayInfos
    }

    /**
     * Does nothing for null or empty input. feed tracks the group being processed, and countryId
     * holds the row id that the following items are inserted under.
     */
    fun updateEventRecords(list: MutableList<TitleDateItem>?, replaceExisting: Boolean) {
        if (list.isNullOrEmpty()) return
        val calendar = Calendar.getInstance()
        var feed = list.first().feed
        val size = list.size
        var countryId = -1

        for (i in 0 until size) {
            // A country is resolved at index 0 and whenever the feed differs from the previous
            // item's, so items must be grouped by feed. For example, with feeds A, A, B this step
            // runs at indices 0 and 2.
            if (feed != list.get(i).feed || i == 0) {
                val language = list.get(i).languageCode
                feed = list.get(i).feed
                // With replaceExisting, an existing country row is reused after its holidays are
                // deleted, so the inserts below replace them. If several rows match, each loses
                // its holidays and the last id wins. If no row exists, one is inserted with the
                // current time.
                if (replaceExisting) {
                    val db = CalendarDatabase.getInstance(context)
                    if (db != null) {
                        val cursor = db.queryCountryByName(feed)
                        cursor?.use { c ->
                            if (c.count > 0) {
                                do {
                                    countryId = c.getInt(c.getColumnIndexOrThrow("id"))
                                    val db2 = CalendarDatabase.getInstance(context)
                                    db2?.deleteHolidaysByCountryId(countryId)
                                } while (c.moveToNext())
                            } else {
                                val db2 = CalendarDatabase.getInstance(context)
                                countryId = if (db2 != null) {
                                    db2.insertHolidayCountry(language, feed, calendar.timeInMillis)
                                } else {
                                    -1
                                }
                            }
                        }
                    }
                } else {
                    val db = CalendarDatabase.getInstance(context)
                    countryId = if (db != null) {
                        db.insertHolidayCountry(language, feed, calendar.timeInMillis)
                    } else {
                        -1
                    }
                }
            }
            val dateString = list.get(i).date
            // Items are skipped while countryId is -1, the value this method assigns when no
            // database instance is available.
            if (countryId != -1) {
                val db = CalendarDatabase.getInstance(context)
                if (db != null) {
                    val title = list.get(i).title
                    // date must start with eight digits in year, month, day order. They are
                    // rejoined with hyphens, and a shorter string makes substring throw.
                    val year = dateString.substring(0, 4)
                    val month = dateString.substring(4, 6)
                    val day = dateString.substring(6, 8)
                    db.insertHoliday(countryId, title, year + "-" + month + "-" + day, list.get(i).index)
                }
            }
        }
    }
}
