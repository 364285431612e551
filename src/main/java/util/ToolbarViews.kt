package util

import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/**
 * The TextViews a Toolbar makes for its title and subtitle (its fields mTitleTextView and
 * mSubtitleTextView). A Toolbar makes each view only once its text is first set non-empty.
 */
object ToolbarViews {
    fun titleView(toolbar: Toolbar?): TextView? = textView(toolbar, "mTitleTextView")

    /** Throws when the toolbar has not shown a subtitle yet. */
    fun subtitleView(toolbar: Toolbar?): TextView = textView(toolbar, "mSubtitleTextView")!!

    private fun textView(toolbar: Toolbar?, fieldName: String): TextView? {
        if (toolbar == null) return null
        val field = Toolbar::class.java.getDeclaredField(fieldName)
        field.isAccessible = true
        return field.get(toolbar) as TextView?
    }
}
