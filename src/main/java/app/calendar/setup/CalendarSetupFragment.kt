/*
 * Shows the first-launch screen that lists the permissions the app will request, animates its
 * content in, and exits the app or starts setup from its two buttons. Proceed asks
 * PermissionController to request permissions. The multiple-permission result stores a calendar
 * choice in prefs and then calls proceedWithAlarms. The settings result and the presenter callback
 * both run runFirstOpenTasks, which hides the content, touches the settings database and opens the
 * main activity. The view binding exists only between onCreateView and onDestroy.
 */
package app.calendar.setup

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.binding.FirstLaunchBinding
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.PermissionItem
import my.Frank.R
import my.db.SettingDatabase
import my.frank.launcher.LauncherActivity2
import app.permission.PermissionController
import recycler.PermissionAdapter
import app.inputform.SpacingItemDecoration
import app.calendar3.dpToPxInt
import app.calendar3.getWidgetThemeFromPrefs

/**
 * First launch fragment that lists the permissions the app requests.
 */
class CalendarSetupFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroy; getBinding uses !!, so any call while this is
     * null, such as from a coroutine still running after onDestroy, throws NullPointerException.
     */
    private var binding : FirstLaunchBinding? = null
    private fun getBinding() = (binding!!)
    /**
     * Lazy, so requireContext is only called on first use, once the fragment is attached.
     */
    private val prefs by lazy {
        requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)
    }
    /**
     * Lazy, so it is built on the first Proceed click, when both launchers declared below are
     * already initialized. Its callback disables both buttons before starting the tasks on IO, so
     * neither can be pressed again meanwhile.
     */
    private val presenter: PermissionController by lazy {
        PermissionController(
            requireActivity(),
            permissionLauncher,
            settingsLauncher,
            callback = {
                // disable both buttons
                getBinding().buttonProceed.isEnabled = false
                getBinding().buttonExit.isEnabled = false
                lifecycleScope.launch(Dispatchers.IO) {
                    runFirstOpenTasks()
                }
            }
        )
    }

    // permission launcher for permissions at the fragment itself
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        if (permissions[Manifest.permission.READ_CALENDAR] == false) {
            // When calendar access is denied, 0 is written only if no value is stored yet (-1), so
            // an earlier choice is kept. A granted result, or one with no READ_CALENDAR key (null
            // is not false), writes 1.
            if (prefs.getInt("currentCalendar", -1)== -1) {
                // commit = true writes synchronously, so the value is stored before
                // proceedWithAlarms runs.
                prefs.edit(commit = true) {
                    putInt("currentCalendar", 0)
                }
            }
        } else {
            prefs.edit(commit = true) {
                putInt("currentCalendar", 1)
            }
        }
        // Runs whether or not any permission was granted.
        presenter.proceedWithAlarms()
    }

    // activity launcher whose result dismisses the dialog and runs the first open tasks
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result code and data are ignored; returning from the settings screen by any route
        // continues setup.
        presenter.dismissDialog()

        // start first open tasks
        lifecycleScope.launch { runFirstOpenTasks() }
    }

    private fun onGrantClick(view: View) {
        presenter.requestPermissions()
    }

    /**
     * Finishes every activity in this task, waits 200 ms, then ends the process with status 0.
     * Does nothing if the fragment is not attached to an activity.
     */
    private fun onExitClick(view: View) {
        activity?.let {
            CoroutineScope(Dispatchers.Default).launch {
                it.finishAffinity()
                delay(200L)
                exitProcess(0)
            }
        }
    }

    private fun applyLoadingTint() {
        val theme = getWidgetThemeFromPrefs(requireContext())
        // Only theme 0 gets the fixed progress tint; any other theme keeps the default.
        if (theme == 0) {
            getBinding().progressBar.indeterminateTintList = ColorStateList.valueOf(Color.parseColor("#f0e5c9"))
        }
    }

    /**
     * Runs on IO. The launches below are children of this withContext scope, so the call returns
     * only after both main-thread blocks have finished. The flag is saved with apply, which writes
     * asynchronously, unlike the commits in permissionLauncher.
     */
    private suspend fun runFirstOpenTasks() = withContext(Dispatchers.IO) {
        prefs.edit {
            putBoolean("firstOpenedAATask", false)
        }

        // Views may only be changed on the main thread, so the switch from content to the progress
        // bar is posted there.
        launch(Dispatchers.Main) {
            getBinding().progressBar.visibility = View.VISIBLE
            getBinding().imageViewTitle.visibility = View.GONE
            getBinding().textViewSummary.visibility = View.GONE
            getBinding().cardView.visibility = View.GONE
            getBinding().buttonProceed.visibility = View.GONE
            getBinding().buttonExit.visibility = View.GONE
            getBinding().textViewCopyrightInfo.visibility = View.GONE
        }
        // open the database and close the cursor right away
        SettingDatabase.getInstance(requireContext())?.getShowCalendars()?.use {
        }
        // Opens the main activity only when the host is a LauncherActivity2; any other host leaves
        // this fragment showing the progress bar.
        launch(Dispatchers.Main) {
           (activity as? LauncherActivity2)?.openMainActivity()
        }
    }

    /**
     * Two-phase entrance. A ConstraintSet cloned from the root first shows only the title, moved
     * by a 1000 ms ChangeBounds. After a 1000 ms wait and a further 400 ms, the rest is shown with
     * a sequential Fade then ChangeBounds. The TransitionSet duration applies to each child, so
     * that phase lasts about 2 × 380 = 760 ms, starting about 1400 ms in.
     */
    private fun animateLayoutChange() {
        lifecycleScope.launch(Dispatchers.Default) {
            // transition animations
            val constraint = ConstraintSet()
            constraint.clone(getBinding().root)
            constraint.setVisibility(getBinding().imageViewTitle.id, View.VISIBLE)

            val translationSet = ChangeBounds()
            translationSet.setDuration(1000L)

            // beginDelayedTransition and applyTo change views, so they run on Main; the constraint
            // edits made between them are plain data.
            launch(Dispatchers.Main) {
                TransitionManager.beginDelayedTransition(getBinding().root, translationSet)
                constraint.applyTo(getBinding().root)
            }

            // Lets the title transition finish before the second set of visibility changes is
            // staged.
            delay(1000L)

            constraint.setVisibility(getBinding().textViewSummary.id, View.VISIBLE)
            constraint.setVisibility(getBinding().cardView.id, View.VISIBLE)
            constraint.setVisibility(getBinding().buttonProceed.id, View.VISIBLE)
            constraint.setVisibility(getBinding().buttonExit.id, View.VISIBLE)
            constraint.setVisibility(getBinding().textViewCopyrightInfo.id, View.VISIBLE)

            val fadeOutSet = TransitionSet()
                .apply {
                    addTransition(Fade())
                    addTransition(ChangeBounds())
                }
                .setDuration(380L)

            delay(400L)

            fadeOutSet.setInterpolator(AnimationUtils.loadInterpolator(requireContext(), android.R.interpolator.accelerate_decelerate))
            fadeOutSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
            launch(Dispatchers.Main) {
                TransitionManager.beginDelayedTransition(getBinding().root, fadeOutSet)
                constraint.applyTo(getBinding().root)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (binding != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getBinding().textViewCopyrightInfo.alpha = 1f
            } else {
                getBinding().textViewCopyrightInfo.alpha = 0f
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container.
        binding = FirstLaunchBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // hide copyright information in a landscape layout
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getBinding().textViewCopyrightInfo.alpha = 1f
        } else {
            getBinding().textViewCopyrightInfo.alpha = 0f
        }
        applyLoadingTint()
        val adapter = PermissionAdapter()
        getBinding().recyclerView.apply {
            this.adapter = adapter
            addItemDecoration(SpacingItemDecoration(1, 16.dpToPxInt(), 16.dpToPxInt()))
        }

        // Built on Default in the view lifecycle scope, which is cancelled when the view is
        // destroyed. Calendar is always listed. Notifications are added only on API 33+, and exact
        // alarms only on API 31+ when not already allowed. Labels come from the system's
        // permission info, so they follow the device language.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // initialize items required by each permission given that the api level is met
            val resources = context?.resources ?: return@launch
            val packageManager = requireContext().packageManager
            val permissions = ArrayList<PermissionItem>()
            // READ_CALENDAR
            val calendarLabel = packageManager.getPermissionGroupInfo(
                "android.permission-group.CALENDAR", PackageManager.GET_META_DATA
            ).loadLabel(packageManager).toString()
            val reasonForCalendar = resources.getString(R.string.reason_for_permission_calendar)
            permissions.add(PermissionItem(R.drawable.calendar, calendarLabel, reasonForCalendar))

            // since api level 33:
            // POST_NOTIFICATIONS
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val notificationLabel = packageManager.getPermissionGroupInfo(
                    "android.permission-group.NOTIFICATIONS", PackageManager.GET_META_DATA
                ).loadLabel(packageManager).toString()
                val reasonForNotification = resources.getString(R.string.reason_for_permission_post_notifications)
                permissions.add(PermissionItem(R.drawable.bell3, notificationLabel, reasonForNotification))
            }

            // since api level 31, unless exact alarms are already allowed:
            // SCHEDULE_EXACT_ALARM
            val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // && short-circuits, so canScheduleExactAlarms, which exists only from API 31, is
            // never called on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                val scheduleExactAlarmLabel = packageManager.getPermissionInfo(
                    "android.permission.SCHEDULE_EXACT_ALARM", PackageManager.GET_META_DATA
                ).loadLabel(packageManager).toString()
                val reasonForAlarm = resources.getString(R.string.reason_for_permission_schedule_exact_alarm)
                permissions.add(PermissionItem(R.drawable.bell4, scheduleExactAlarmLabel, reasonForAlarm))
            }

            // Skips posting the items if the scope was cancelled while they were being built.
            if (isActive) {
                launch(Dispatchers.Main) {
                    adapter.setItems(permissions)
                }
            }
        }
        // Starts from the visibilities set in the layout, running alongside the item loading
        // above.
        animateLayoutChange()
        getBinding().buttonProceed.setOnClickListener(::onGrantClick)
        getBinding().buttonExit.setOnClickListener(::onExitClick)
    }
}
