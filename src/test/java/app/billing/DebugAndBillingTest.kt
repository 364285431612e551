/*
 * Robolectric tests that run the app's activities on a paused main looper and check what they show
 * or store. The debug log viewer must list a row written to the debug database and add another
 * from its menu. The drawer must open the laboratory with a daily sync period. Restoring purchases
 * must clear a saved paid flag when the store reports no purchase, and a saved paid flag must hide
 * the ad bar in two editors. Background work is awaited through waitFor, and the databases are
 * reset after every test.
 */
package app.billing

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ad.AttendeeInputHistoryRepository
import com.android.vending.billing.InAppBillingServiceStandIn
import my.Frank.R
import my.db.TestDatabases
import my.db.debug.RoomDatabaseDebug
import my.frank.debug.ActivityDebug
import my.frank.laboratory.ActivityLaboratory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The debug log viewer and the laboratory (J18), and the remove-ads purchase (J19), whose store stand-in answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class DebugAndBillingTest {
    /**
     * A getter, so each use reads the application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, passed or failed, so each test starts with databases reset by
     * TestDatabases.
     */
    @After
    fun closeDatabases() = TestDatabases.reset()

    /**
     * Polls cond for up to 10 seconds of wall-clock time. Each round advances the paused main
     * looper by 50 ms so posted callbacks run, then sleeps 20 ms so background threads can
     * progress. On timeout it fails with the given description.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // An exception thrown by cond counts as false rather than failing the test, so the
            // loop keeps polling until views or rows exist.
            if (runCatching(cond).getOrDefault(false)) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /**
     * Reads the text of each row view currently attached to the list, so only laid-out rows are
     * counted.
     */
    private fun logTexts(activity: ActivityDebug): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textViewLog).text.toString() }
    }

    @Test
    fun debugViewerListsALoggedRow() {
        // The insert runs on its own thread and is joined, so the row is committed before the
        // viewer's first query.
        Thread { RoomDatabaseDebug.getDatabase(app).getDebugDao().insertItem("logged row") }.apply { start(); join() }
        val activity = Robolectric.buildActivity(ActivityDebug::class.java).setup().get()
        // Exact list equality also proves the reset database holds no other rows.
        waitFor("the logged row") { logTexts(activity) == listOf("logged row") }
        // The add menu item must write one more row, which the count reaching 2 confirms.
        shadowOf(activity).clickMenuItem(R.id.action_add_something)
        waitFor("a second row") { logTexts(activity).size == 2 }
    }

    @Test
    fun theDrawerOpensTheLaboratory() {
        // firstOpenedAATask is written with a synchronous commit() before the Frank activity is
        // built, so the activity reads false at startup.
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).commit()
        val frank = Robolectric.buildActivity(my.Frank.Frank::class.java).setup().get()
        // The click is delivered through the activity's own onClick handler with the laboratory
        // option view.
        frank.onClick(frank.findViewById(R.id.textViewOptionLab))
        // The laboratory is built from the intent the click started, so it gets exactly the extras
        // the drawer passed.
        val lab = Robolectric.buildActivity(my.lab.LabActivity2::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        // The summary is looked up inside the included sync-period layout, since several included
        // rows can share the textViewSummary id.
        assertEquals(lab.getString(R.string.daily),
            lab.findViewById<View>(R.id.includeSyncPeriod).findViewById<TextView>(R.id.textViewSummary).text.toString())
    }

    @Test
    fun removeAdsPurchaseStaysUnpaid() {
        // The store service's component is registered with the shadow package manager and given
        // the bind action filter, so an intent with that action resolves to it.
        val store = ComponentName(InAppBillingServiceStandIn.PACKAGE, InAppBillingServiceStandIn::class.java.name)
        shadowOf(app.packageManager).addServiceIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForService(store, IntentFilter(InAppBillingServiceStandIn.ACTION_BIND))
        var productsQueried = false // the product query the drawer row starts reaches the store
        // Binding to the store component returns this subclass. Its zzl override only sets the
        // flag before delegating, so the store's answers are unchanged.
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : InAppBillingServiceStandIn.Store() {
            override fun zzl(a: Int, b: String?, c: String?, d: Bundle?, e: Bundle?): Bundle { productsQueried = true; return super.zzl(a, b, c, d, e) }
        })
        val ads = AttendeeInputHistoryRepository(app)
        ads.savePurchased(true) // a paid state left from before: restoring asks the store, which knows no purchase
        val activity = Robolectric.buildActivity(ActivityLaboratory::class.java).setup().get()
        // The BillingManager is tied to the laboratory activity. restorePurchases completes
        // asynchronously, hence the wait that follows.
        val billing = BillingManager(activity)
        billing.restorePurchases()
        // The saved paid flag must turn false once the store's answer arrives.
        waitFor("restored as unpaid") { !ads.isAdRemoved() }
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).commit()
        val frank = Robolectric.buildActivity(my.Frank.Frank::class.java).setup().get()
        val purchase = frank.findViewById<TextView>(R.id.textViewOptionPurchase)
        // With no purchase, the drawer row offers the remove-ads label.
        assertEquals(frank.getString(R.string.remove_ads), purchase.text.toString())
        purchase.performClick()
        // Waiting on the flag shows that the click reached the store before the looper is drained.
        waitFor("the product query") { productsQueried }
        // Draining the main looper runs any callback posted by the query, so a started activity
        // would be recorded before the check below.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(frank).nextStartedActivity) // nothing is for sale
        // The flag stays false because no purchase completed.
        assertFalse(ads.isAdRemoved())
    }

    @Test
    fun aPaidStateHidesTheAds() {
        AttendeeInputHistoryRepository(app).savePurchased(true) // test code alone reaches the paid state
        val editor = Robolectric.buildActivity(my.frank.value.AddValueMaterial::class.java,
            android.content.Intent(app, my.frank.value.AddValueMaterial::class.java).putExtra("addOrModify", "add")).setup().get()
        // The ad bar may be hidden after setup() returns, so its visibility is polled before it is
        // asserted.
        waitFor("ads hidden") { editor.findViewById<View>(R.id.linearLayoutAds).visibility == View.GONE }
        assertEquals(View.GONE, editor.findViewById<View>(R.id.linearLayoutAds).visibility)
        val task = Robolectric.buildActivity(my.frank.AddTaskMaterial::class.java,
            android.content.Intent(app, my.frank.AddTaskMaterial::class.java).putExtra("addOrModify", "add")).setup().get()
        // The task editor is checked without polling, so its ad bar must already be gone when
        // setup() returns.
        assertEquals(View.GONE, task.findViewById<View>(R.id.linearLayoutAds).visibility)
    }
}
