/*
 * Shows an alarm dialog and plays its alarm until it is dismissed. onCreate reads the stored alarm
 * settings and loads either one event from the built-in calendar or a list of Google calendar
 * alerts through AlarmHelper. It then either finishes at once or wakes the screen and lists the
 * rows in a RecyclerView. When sound or vibration is called for, an AlarmRepeatRunnable on its own
 * thread loops: it prepares the shared MediaPlayer, rings or vibrates, then sleeps. The dismissed
 * flag links the UI thread and that loop; the dismiss button, onDestroy and isDismissed set it to
 * end the loop.
 */
package my.frank.notification

import adapter.AlarmAdapter
import android.Manifest
import android.app.NotificationManager
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.CalendarContract
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import calendar.AlarmHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import database.AlarmDatabase
import databinding.AlarmDialogBinding
import logging.AppLogger
import model.AlarmItem
import my.Frank.R
import my.frank.BaseActivity
import util.ActivityDelegate
import util.WindowDecorUtil
import java.io.IOException

/**
 * Acts as its own click listener: bindDismissListener registers it on the dismiss button, and
 * onClick handles only that button's id.
 */
class NotificationDialogActivity : BaseActivity(), View.OnClickListener {
    private val activityHelper: ActivityDelegate by lazy {
        ActivityDelegate(this)
    }
    private val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    private var alarmDrawable: Drawable? = null
    private val alarmHelper: AlarmHelper by lazy {
        AlarmHelper(false, this)
    }
    private val audioManager: AudioManager by lazy {
        getSystemService(AUDIO_SERVICE) as AudioManager
    }
    val binding: AlarmDialogBinding by lazy {
        AlarmDialogBinding.inflate(layoutInflater)
    }
    /**
     * Stop flag shared with the repeat thread. Once it is true, the loop finishes its current
     * round and skips the sleep at the end.
     */
    private var dismissed = false
    /**
     * Chooses both how onCreate loads rows and whether dismissing updates CalendarAlerts. It falls
     * back to 0 when no settings row exists.
     */
    private var calendarMode = 0
    /**
     * Sets the pause between alarm rounds. 0 plays a single round, 1 waits five minutes and 2
     * waits ten minutes. 3 waits the sound's duration, or 2 s for vibration only. Any other value
     * keeps the 2000 ms default.
     */
    var repeatStyle = 0
        private set
    private var alarmRows = ArrayList<AlarmItem>()
    /**
     * Chooses sound and/or vibration. 0 is sound, 1 is sound and vibration, 2 is vibration and 3
     * is silent. The default 4, or any other value, follows the device ringer mode.
     */
    var reminderStyle = 4
        private set
    /**
     * Used only below API 26, as delay/on/off timings in milliseconds. Passing repeat index -1
     * plays it once per round.
     */
    val vibratePattern = longArrayOf(0, 100, 100, 300, 300, 100, 100, 300, 0)
    private val vibrator: Vibrator by lazy {
        getSystemService(VIBRATOR_SERVICE) as Vibrator
    }
    /**
     * Given to MediaPlayer.setDataSource. When it is null, or fails to load, the bundled
     * R.raw.alarm is played instead.
     */
    var alarmSound: String? = null
        private set

    /**
     * Shared by onCreate, the repeat thread and onDestroy. The thread may swap in a newly created
     * player on any round.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var alarmThread: Thread? = null
    private var alarmRunnable: Runnable? = null
    private fun applyWidgetTheme() {
        // get the notification widget's widgetTheme(dark theme or light theme)
        val widgetTheme =
            getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)
        when (widgetTheme) {
            0 -> {
                // set dark theme
                binding.titleText.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.normalText_dark,
                        null
                    )
                )
                // Only the dark theme tints the dismiss button; the light theme keeps the layout's
                // own tint.
                binding.buttonDismiss.backgroundTintList =
                    ContextCompat.getColorStateList(
                        this,
                        R.color.primary_black
                    )
                alarmDrawable = ContextCompat.getDrawable(this, R.drawable.line_dashed_dark)
            }
            1 -> {
                // set light theme
                binding.titleText.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.normalText,
                        null
                    )
                )
                alarmDrawable = ContextCompat.getDrawable(this, R.drawable.line_dashed)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonDismiss -> {
                val values = ContentValues()
                val contentResolver = this.contentResolver

                // Only Google calendar mode writes back to the provider; built-in mode just stops
                // the alarm and closes.
                if (calendarMode == 1) {
                    // check API26+ WRITE PERMISSION
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.WRITE_CALENDAR
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.WRITE_CALENDAR),
                                0
                            )
                        }
                    }
                    // 2 is the value CalendarContract defines for CalendarAlerts.STATE_DISMISSED.
                    values.put(CalendarContract.CalendarAlerts.STATE, 2)
                    //Concat query string
                    var whereClaue = ""
                    // Joins the alert ids from startIndex() to the end with OR. For example,
                    // startIndex 1 with ids 10, 11 and 12 gives "_id = 11 OR _id = 12". If
                    // startIndex is at or past the list size, the clause stays empty and no update
                    // runs.
                    for (i in alarmHelper.startIndex() until alarmRows.size) {
                        if (i == alarmHelper.startIndex()) {
                            whereClaue = CalendarContract.CalendarAlerts._ID + " = " + alarmRows[i].id
                        } else {
                            whereClaue += " OR " + CalendarContract.CalendarAlerts._ID + " = " + alarmRows[i].id
                        }
                    }
                    // Without WRITE_CALENDAR the update throws SecurityException, and a request made
                    // above is answered only later, so the alerts are then left as they are.
                    if (whereClaue != "" && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        // The id list is wrapped in parentheses so its ORs do not bind with the
                        // AND. The state filter touches only scheduled or fired alerts, so alerts
                        // already in another state keep it.
                        contentResolver.update(
                            CalendarContract.CalendarAlerts.CONTENT_URI,
                            values,
                            "($whereClaue) AND (${CalendarContract.CalendarAlerts.STATE} = ${CalendarContract.CalendarAlerts.STATE_SCHEDULED} OR ${CalendarContract.CalendarAlerts.STATE} = ${CalendarContract.CalendarAlerts.STATE_FIRED})",
                            null
                        )
                    }
                }
                // Set before finish() so the repeat thread stops even before onDestroy runs. The
                // cancelled notification id matches the one cancelled in onDestroy.
                this.dismissed = true
                notificationManager.cancel(77856784)
                finish()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The delegate's pre-create hook has to run before super.onCreate.
        activityHelper.onPreCreate()
        super.onCreate(savedInstanceState)
        AppLogger.tag("AlarmServiceForRefreshGoogleCalendar").log("AlarmAlert onCreate()")
        alarmHelper.setEnabled(true)
        // Both the database and its cursor are assumed non-null; a null result throws
        // NullPointerException here.
        val alarmDatabase = AlarmDatabase.getInstance(this)!!
        // query the alarm settings
        val cursor = alarmDatabase.alarmCursor()!!

        var isEnabled = true

        // With no settings row, the defaults stay: alarm enabled, built-in calendar, reminderStyle
        // 4 and no custom sound.
        if (cursor.count > 0) {
            // get calendar mode from SharedPreferences, default 0 (built-in calendar, 1: google calendar)
            calendarMode = getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar", 0)

            // save alarm type to 'isEnabled', 0: off, 1: on
            cursor.run {
                // Settings are read at the cursor's current position, with no move call first.
                isEnabled = getInt(getColumnIndexOrThrow("alarmType")) != 0
                // read repeat style, sound and reminder style only when a repeat style is stored
                if (getString(getColumnIndexOrThrow("alarmRepeatStyle")) != null) {
                    repeatStyle = getInt(getColumnIndexOrThrow("alarmRepeatStyle"))
                    alarmSound = getString(getColumnIndexOrThrow("alarmSound"))
                    reminderStyle = getSharedPreferences("preference", MODE_PRIVATE).getInt("reminderStyle", 4)
                }
            }
        } else {
            calendarMode = 0
        }

        cursor.close()
        alarmRows.clear()

        // load data from calendar
        when (calendarMode) {
            // Built-in mode always yields exactly one row, filled from the event that loadEvent
            // loaded, with eventColor 0.
            0 -> {
                alarmHelper.loadEvent(this)

                // add a AlarmItem to alarmRows
                alarmRows.add(
                    AlarmItem(
                        alarmHelper.eventId(),
                        alarmHelper.eventTitle(),
                        alarmHelper.eventLocation(),
                        alarmHelper.eventPriority(),
                        alarmHelper.eventDateTime(),
                        0
                    )
                )
            }
            1 -> alarmRows = alarmHelper.getCalendarAlarms(this)     // get data from alarm calendar (Google calendar)
        }

        // if there are no events, the AlarmNotificationDialog will not be shown.
        if (alarmRows.isEmpty() || ((alarmRows.first().dateTime == "0:00" || alarmRows.first().dateTime == "00:00") && (alarmRows.first().title == "" && alarmRows.first().priority == "")) || !isEnabled) {      // if event time is 0:00 and title and priority are "", don't show dialog.
            var log = ""
            for (index in alarmRows.indices) {
                log += "index: $index id: ${alarmRows[index].id} title: ${alarmRows[index].title} location: ${alarmRows[index].location} priority: ${alarmRows[index].priority} dateTime: ${alarmRows[index].dateTime} eventColor: ${alarmRows[index].eventColor}\n"
            }
            FirebaseCrashlytics.getInstance().log(log)
            // attach is called on both the finishing path and the display path.
            activityHelper.attach(this)
            finish()
        } else {
            // if device is running on API 27+, use the new API to turn screen on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setTurnScreenOn(true)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
            }
            // before we inflate the layout, use flag to turn on the screen.
            setContentView(binding.root)
            applyWidgetTheme()
            setDismissLabel()
            bindDismissListener()

            // prepare the alarm sound.
            if (alarmSound != null) {
                if (mediaPlayer != null) {
                    mediaPlayer?.reset()
                } else {
                    mediaPlayer = MediaPlayer()
                }
                try {
                    mediaPlayer?.setDataSource(alarmSound)
                    mediaPlayer?.prepare()
                } catch (e: IllegalArgumentException) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.alarm)
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.alarm)
                    e.printStackTrace()
                } catch (e: IOException) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.alarm)
                    e.printStackTrace()
                }
            } else {
                mediaPlayer = MediaPlayer.create(this, R.raw.alarm)
            }

            // if  "alarm style" is "silent", won't do anything.
            if (reminderStyle != 3) {
                if (reminderStyle != 4 || audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    // set thread to alarm(if needed)
                    alarmRunnable = AlarmRepeatRunnable()
                    // The thread is not kept alive by this activity. It ends only when dismissed
                    // becomes true.
                    alarmThread = Thread(alarmRunnable).apply { start() }
                }
            }

            // check alarm row
            run {
                // Debug logging of every loaded row; it has no effect on behavior.
                for (item in alarmRows) {
                    AppLogger.tag("vhoiryeyer").log("priority: ${item.priority} title: ${item.title} ${item.dateTime}")
                }
            }

            // The adapter takes the row list, the display setting and calendarMode. Calendar mode
            // may change how rows are drawn.
            binding.recyclerView.adapter = AlarmAdapter(this, alarmRows, BaseActivity.displaySetting(), calendarMode)
            // add dividing line to each Item.
            val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            alarmDrawable?.let {
                decoration.setDrawable(it)
            }
            binding.recyclerView.addItemDecoration(decoration)

            activityHelper.attach(this)
        }
    }

    // dismiss the alarm notification.

    override fun onDestroy() {
        // The player is stopped only if it is playing. It is released and cleared whether or not
        // it was playing.
        super.onDestroy()
        // if playing alarm, stop it.
        if (mediaPlayer != null) {
            try {
                // isPlaying throws IllegalStateException on a player in an error state; that case
                // is caught so release still runs.
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.isLooping = false
                    dismissed = true
                    mediaPlayer?.stop()
                }
            } catch (ignored: IllegalStateException) {
            }
            mediaPlayer?.release()
            mediaPlayer = null
        }
        // if vibrating, stop it(only when the ringer mode is silent, vibrate or normal).
        when (audioManager.ringerMode) {
            // The vibrator is cancelled for the three standard ringer modes; any other reported
            // mode leaves it running.
            AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL -> vibrator.cancel()
        }
        notificationManager.cancel(77856784)
        dismissed = true
        // Runs after the window is finished so the decor view helper can clear it.
        WindowDecorUtil.clearDecorView(window.decorView)
    }

    private fun bindDismissListener() {
        binding.buttonDismiss.setOnClickListener(this)
    }

    private fun setDismissLabel() {
        binding.buttonDismiss.text = resources.getString(R.string.dismiss)
    }

    /**
     * Runs on the thread started in onCreate. It reads reminderStyle, repeatStyle and alarmSound,
     * and shares mediaPlayer and dismissed with the activity.
     */
    inner class AlarmRepeatRunnable : Runnable {
        override fun run() {
            AppLogger.tag("AlarmServiceForRefreshGoogleCalendar").log("RunnableAlarmRepeat run()")

            // whether the device plays the alarm sound
            var sound = false
            // Sleep between rounds in milliseconds; it is used as-is for repeat styles other than
            // 1 to 3.
            var repeat = 2000
            // whether the device vibrates
            var vibrate = false
            when (reminderStyle) {
                0 ->                     // play alarm sound
                    sound = true
                1 -> {
                    // sound and vibrate
                    sound = true
                    vibrate = true
                }
                2 ->                     // vibrate
                    vibrate = true
                3 -> {
                    // silent
                }
                else -> {
                    // check ringer mode, if vibrate or ringtone is set, then vibrate or ring
                    when (audioManager.ringerMode) {
                        AudioManager.RINGER_MODE_VIBRATE -> vibrate = true
                        AudioManager.RINGER_MODE_NORMAL -> sound = true
                    }
                }
            }

            // Each round resets the player and prepares it again, because start() is only valid on
            // a prepared player; a player replaced by a newly created one is released first.
            // Setting dismissed from onClick, onDestroy or isDismissed ends the loop after its
            // current sleep.
            while (!dismissed) {
                // prepare mediaPlayer
                val player = mediaPlayer
                player?.reset()

                if (alarmSound != null) {
                    try {
                        mediaPlayer?.setDataSource(alarmSound)
                        mediaPlayer?.prepare()
                    } catch (e: IllegalArgumentException) {
                        player?.release()
                        mediaPlayer = MediaPlayer.create(this@NotificationDialogActivity, R.raw.alarm)
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        player?.release()
                        mediaPlayer = MediaPlayer.create(this@NotificationDialogActivity, R.raw.alarm)
                        e.printStackTrace()
                    } catch (e: IOException) {
                        player?.release()
                        mediaPlayer = MediaPlayer.create(this@NotificationDialogActivity, R.raw.alarm)
                        e.printStackTrace()
                    }
                } else {
                    player?.release()
                    mediaPlayer = MediaPlayer.create(this@NotificationDialogActivity, R.raw.alarm)
                }

                if (sound) {
                    // Example: style 1 gives 300000 ms between rings. Style 3 uses the prepared
                    // sound's length, so it replays back to back. Style 0 sets dismissed, so the
                    // loop ends after this single ring.
                    repeat = when (repeatStyle) {
                        0 -> {
                            dismissed = true
                            repeat
                        }
                        1 -> 5 * 60 * 1000    // 5 Min
                        2 -> 10 * 60 * 1000   // 10 Min
                        3 -> mediaPlayer!!.duration
                        else -> repeat
                    }

                    // During a call, lower the volume to minimum; otherwise play at full volume.
                    if ((getSystemService(AUDIO_SERVICE) as AudioManager).mode == AudioManager.MODE_IN_CALL) {
                        mediaPlayer?.setVolume(
                            0.02f,
                            0.02f
                        )
                    } else {
                        mediaPlayer?.setVolume(1f, 1f)
                    }

                    mediaPlayer?.start()
                }

                // play the vibrator
                if (vibrate) {
                    // When both sound and vibration are on, this block runs last, so its value
                    // wins. For example, style 3 then sleeps 2000 ms rather than the sound's
                    // length.
                    repeat = when (repeatStyle) {
                        0 -> {
                            dismissed = true
                            repeat
                        }
                        1 -> 5 * 60 * 1000    // 5 Min
                        2 -> 10 * 60 * 1000   // 10 Min
                        3 -> 2 * 1000
                        else -> repeat
                    }
                    // This local pattern shadows the field and is used only from API 26. The
                    // amplitudes alternate 0 and 100, so the even segments are pauses.
                    val vibratePattern =
                        longArrayOf(0, 75, 150, 225, 300, 75, 150, 225)
                    val amplitude = intArrayOf(0, 100, 0, 100, 0, 100, 0, 100)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createWaveform(vibratePattern, amplitude, -1))
                    } else {
                        vibrator.vibrate(this@NotificationDialogActivity.vibratePattern, -1)
                    }
                }
                // Skips the sleep once dismissed is set, including by style 0, so the thread ends
                // without waiting.
                if (!dismissed) {
                    SystemClock.sleep(repeat.toLong())
                }
            }
        }
    }

    /**
     * Exposes the stop flag outside the activity. Setting it to true ends the repeat loop after
     * its current round.
     */
    var isDismissed: Boolean
        get() = dismissed
        set(value) {
            dismissed = value
        }

    /**
     * The back key returns false without calling super, so the default back handling does not
     * close the dialog. Every other key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return false
    }

    companion object
}
