/*
 * Converts an ISO-8601-style duration such as "P1DT2H" into total seconds; any unit that is
 * absent, or a string with no match, counts as zero.
 */
package app.calendar

fun parseDurationToSeconds(duration: String): Int {
    val pattern = "P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?"
    val MATCHER = Regex(pattern)
    val group = MATCHER.find(duration)
    val w = group?.groups?.get(1)?.value?.toIntOrNull() ?: 0
    val d = group?.groups?.get(2)?.value?.toIntOrNull() ?: 0
    val h = group?.groups?.get(3)?.value?.toIntOrNull() ?: 0
    val m = group?.groups?.get(4)?.value?.toIntOrNull() ?: 0
    val s = group?.groups?.get(5)?.value?.toIntOrNull() ?: 0
    // Example: "PT1H30M" gives 1*3600 + 30*60 = 5400.
    return w * 7 * 24 * 60 * 60 + d * 24 * 60 * 60 + h * 60 * 60 + m * 60 + s
}
