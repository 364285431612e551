package my.frank

import android.view.Window
import my.Frank.SearchFont
import my.db.TestDatabases
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The older font screen (manifest my.Frank.SearchFont): it opens on its layout without a title. */
@RunWith(RobolectricTestRunner::class)
class SearchFontTest {
    @After
    fun closeDatabases() = TestDatabases.reset()

    @Test
    fun opensWithoutTitle() {
        val activity = Robolectric.buildActivity(SearchFont::class.java).setup().get()
        assertTrue(activity.window.hasFeature(Window.FEATURE_NO_TITLE))
    }
}
