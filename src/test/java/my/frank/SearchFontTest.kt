package my.frank

import android.view.Window
import android.widget.TextView
import my.Frank.R
import my.Frank.SearchFont
import my.db.TestDatabases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The older font sample screen (manifest my.Frank.SearchFont): opens without a title and shows its sample text. */
@RunWith(RobolectricTestRunner::class)
class SearchFontTest {
    @After
    fun closeDatabases() = TestDatabases.reset()

    @Test
    fun opensWithoutTitleAndShowsTheFontSample() {
        val activity = Robolectric.buildActivity(SearchFont::class.java).setup().get()
        assertTrue(activity.window.hasFeature(Window.FEATURE_NO_TITLE))
        val sample = activity.findViewById<TextView>(R.id.textViewFontSample)
        assertEquals(activity.getString(R.string.search_font_sample), sample.text.toString())
    }
}
