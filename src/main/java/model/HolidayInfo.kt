package model

/**
 * One holiday source: a country or a religion. feed is the key stored as holidayCountry.country;
 * type 1 is national and 2 religious.
 */
class HolidayInfo(
    val name: String,
    val feed: String,
    val language: String?,
    val type: Int = 1
) {
    var isSelected: Boolean = false
}
