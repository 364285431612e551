package my.frank

import android.app.Activity
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import calendarprovider.CalendarProviderStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the program under Robolectric (README: the start command): launches the MAIN/LAUNCHER activity of the
 * manifest, follows each activity it starts, and prints what the resulting screen shows.
 * Not a test (surefire's default names skip it); run with -Dtest=ProgramStart.
 */
@RunWith(RobolectricTestRunner::class)
class ProgramStart {
    @Test
    fun start() {
        val manifest = File("src/main/AndroidManifest.xml").readText()
        val launcher = Regex("""<activity android:name="([^"]+)"[^>]*>\s*<intent-filter>\s*<action android:name="android.intent.action.MAIN"/>""")
            .find(manifest)!!.groupValues[1]
        // The device's calendar provider, which the device-calendar views read (Robolectric has none)
        Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        // The simulated device's permission groups, which the setup screen lists (Robolectric has none of its own)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addPermissionGroupInfo(
            PermissionGroupInfo().apply { name = "android.permission-group.NOTIFICATIONS"; nonLocalizedLabel = "Notifications" })
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addPermissionInfo(
            PermissionInfo().apply { name = "android.permission.SCHEDULE_EXACT_ALARM"; nonLocalizedLabel = "Alarms & reminders" })
        var intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), launcher)
        var activity: Activity? = null
        while (true) {
            val started = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) } // background loads post back to the main thread
            println("== ${started.javaClass.name}")
            activity = started
            intent = shadowOf(started).nextStartedActivity ?: break
        }
        println("== Screen of ${activity!!.javaClass.name} (title: ${activity.title})")
        print(activity.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
