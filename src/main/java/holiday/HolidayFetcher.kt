package holiday

import android.content.Context
import calendar.model.TitleDateItem
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar

/**
 * Reads a public holiday calendar in iCalendar form. The server's address is the pref
 * "holidaySourceUrl" of the prefs "preference", else Google's public calendar feeds.
 */
class HolidayFetcher {

    /**
     * Gives the all-day events of the calendar "language.feed#holiday@group.v.calendar.google.com"
     * dated in the current year and the yearCount - 1 years after it, each as a yyyyMMdd item whose
     * index is the holiday type. Null when the feed cannot be read.
     */
    fun fetchHolidays(
        context: Context,
        language: String,
        feed: String,
        type: Int,
        yearCount: Int
    ): MutableList<TitleDateItem>? {
        val base = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
            .getString("holidaySourceUrl", DEFAULT_SOURCE_URL)
        val calendarId = URLEncoder.encode("$language.$feed#holiday@group.v.calendar.google.com", "UTF-8")
        val connection = URL("$base/$calendarId/public/basic.ics").openConnection() as HttpURLConnection
        return try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                null
            } else {
                val text = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                val firstYear = Calendar.getInstance().get(Calendar.YEAR)
                parseEvents(text).filter {
                    it.first.substring(0, 4).toInt() in firstYear until firstYear + yearCount
                }.map { TitleDateItem(it.second, it.first, language, feed, type) }.toMutableList()
            }
        } catch (e: IOException) {
            null
        } finally {
            connection.disconnect()
        }
    }

    /** Pairs of (yyyyMMdd, summary) of the VEVENTs, folded lines joined. */
    private fun parseEvents(text: String): List<Pair<String, String>> {
        val lines = text.replace("\r\n ", "").replace("\n ", "").lines()
        val events = mutableListOf<Pair<String, String>>()
        var date: String? = null
        var summary: String? = null
        for (line in lines) {
            val name = line.substringBefore(':').substringBefore(';')
            val value = line.substringAfter(':', "").trim()
            when {
                line.trim() == "BEGIN:VEVENT" -> { date = null; summary = null }
                name == "DTSTART" -> date = value.take(8)
                name == "SUMMARY" -> summary = value.replace("\\,", ",").replace("\\;", ";").replace("\\n", " ").replace("\\\\", "\\")
                line.trim() == "END:VEVENT" -> {
                    val d = date
                    val s = summary
                    if (d != null && d.length == 8 && s != null) events.add(Pair(d, s))
                }
            }
        }
        return events
    }

    companion object {
        const val DEFAULT_SOURCE_URL = "https://calendar.google.com/calendar/ical"
    }
}
