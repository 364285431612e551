/*
 * Mutable record of a title and a date, with a language code, a feed and an index.
 */
package calendar.model

class TitleDateItem (
    var title: String,
    var date: String,
    var languageCode: String,
    var feed: String,
    var index: Int
)
