package my.frank

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** my.Frank.LocalFileContentProvider (J20), as the manifest registers it: a file of the app's files folder read by its content URI. */
@RunWith(RobolectricTestRunner::class)
class LocalFileContentProviderTest {
    @Test
    fun readsAFileOfTheFilesFolder() {
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "handwriting.png").writeText("picture bytes")
        val stream = app.contentResolver.openInputStream(Uri.parse("content://my.Frank.localfile/handwriting.png"))!!
        assertEquals("picture bytes", String(stream.readBytes()))
        // a name with a space comes percent-encoded in the URI
        File(app.filesDir, "my drawing.png").writeText("drawing bytes")
        val spaced = app.contentResolver.openInputStream(Uri.parse("content://my.Frank.localfile/my%20drawing.png"))!!
        assertEquals("drawing bytes", String(spaced.readBytes()))
    }
}
