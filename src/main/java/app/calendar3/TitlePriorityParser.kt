package app.calendar3

import android.content.Context
import my.Frank.R

/**
 * Priority codes run 1..5 for tags [A]..[E]; 0 means no recognised marker, and the title is then
 * returned unchanged.
 */
object TitlePriorityParser {

    /**
     * Reads the priority code of a title that ends in "[!]" or "[!/C]"
     * and cuts the title at the first " [".
     */
    @JvmStatic
    fun parsePriorityAndTitle(title: String?): Pair<Int, String> {
        if (title == null) return Pair(0, "")
        var omittedtitle: String = title
        val priority: Int
        val L = title.length

        // A title that does not end in ']' never gets a priority.
        priority = if (L <= 1 || title.last() != ']') 0
        else if (L <= 4 || !title.endsWith("[!/C]")) {
            if (L <= 2 || !title.endsWith("[!]")) 0 else {
                codeFor(title, 6, 5).also {
                    // Only the text before the first " [" is kept: "Task [A] [!]" gives "Task". A
                    // title with no " [" keeps its marker.
                    omittedtitle = title.split(" [").toTypedArray()[0]
                }
            }
        }
        
        else {
            codeFor(title, 8, 7).also {
                omittedtitle = title.split(" [").toTypedArray()[0]
            }
        }

        // the trimmed copy is not used; the title is returned as split
        omittedtitle.trim()
        return Pair(priority, omittedtitle)
    }

    @JvmStatic
    fun buildPriorityAndTitle(context: Context, title: String?): Pair<String, String> {
        val priorityAndTitle = parsePriorityAndTitle(title)
        // Codes outside 1..5, including 0, give an empty priority letter.
        val priority = priorityAndTitle.first.run {
            when(this) {
                1 -> "A"
                2 -> "B"
                3 -> "C"
                4 -> "D"
                5 -> "E"
                else -> ""
            }
        }
        val title = priorityAndTitle.second.run {
            // A blank title is shown as the no-title string.
            if (trim().isEmpty()) context.resources.getString(R.string.no_title_with_parentheses) else this
        }
        return Pair(priority, title)
    }

    // Code of the [A]..[E] tag before the marker; 1 when the title is too short to hold one
    private fun codeFor(title: String, indexFromEnd: Int, minLength: Int): Int {
        val length = title.length
        // A bare "[!]" (length 3) therefore gives 1.
        return if (length <= minLength) 1
        else {
            title.substring(length - indexFromEnd, length - indexFromEnd + 3).bracketCode()
                ?: if (length <= minLength + 1) 0
                else {
                    title.substring(length - indexFromEnd - 1, length - indexFromEnd + 2).bracketCode()
                        ?: 0
                }
        }
    }

    private fun String.bracketCode() =
        when (this) {
            "[A]" -> 1
            "[B]" -> 2
            "[C]" -> 3
            "[D]" -> 4
            "[E]" -> 5
            else -> null
        }

}
