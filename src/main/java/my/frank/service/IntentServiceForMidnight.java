/*
 * Runs a batch of date-driven upkeep inside an IntentService: onHandleIntent hands the application
 * context to runMidnightTasks. That method resets the next alarm, redraws the daily and calendar
 * widgets for the current day, runs MidnightTaskRunner and then tries automatic backups.
 * performAutoBackup checks preferences, sign-in, network type and permission before each of the
 * Drive and local backups. onDestroy releases the wake lock on API 19 and up.
 */
package my.Frank.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alamkanak.weekview.g;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Calendar;

import my.Frank.AlarmService_Service;
import my.Frank.WidgetCalendar_44;
import my.Frank.util.WakeLockHelper;
import my.Frank.util.MidnightTaskRunner;
import my.Frank.AlarmScheduler;
import my.appWidget.WidgetProviderDailyAndMemo;
import my.backup.BackupManager;
import my.widget.WidgetUpdater;

public class IntentServiceForMidnight extends IntentService {
    public IntentServiceForMidnight() {
        super("IntentServiceForMidnight");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Context appContext = getApplicationContext();
        runMidnightTasks(appContext);
    }

    private void performAutoBackup(Context c) {
        // Missing keys read as time 0 for both last-backup times, false for both switches, and 1
        // for autoBackupPeriod.
        final SharedPreferences preferences = c.getSharedPreferences("preference", Context.MODE_PRIVATE);
        Calendar today = Calendar.getInstance();
        Calendar lastAutoBackupDatetime = Calendar.getInstance();
        Calendar lastAutoBackupDatetime_local = Calendar.getInstance();
        lastAutoBackupDatetime.setTimeInMillis(preferences.getLong("lastAutoBackupDatetime", 0));
        lastAutoBackupDatetime_local.setTimeInMillis(preferences.getLong("lastAutoBackupDatetimeToLocal", 0));

        // Drive and local keep separate timestamps, and each g.b result is compared with
        // autoBackupPeriod on its own, so one target can be due while the other is not.
        int dayDiff = g.b(lastAutoBackupDatetime, today);
        int dayDiff_local = g.b(lastAutoBackupDatetime_local, today);

        boolean autoBackupToDrive = preferences.getBoolean("useAutoBackup", false);
        boolean autoBackupToLocal = preferences.getBoolean("autoBackupToLocal", false);

        Log.d("serviceForMidnight", "autoBackup()");
        Log.d("serviceForMidnight", "autoBackupToDrive: " + autoBackupToDrive + " autoBackupToLocal: " + autoBackupToLocal);
        Log.d("serviceForMidnight", "Day dayDifferenceForDrive:" + dayDiff);

        if(autoBackupToDrive || autoBackupToLocal) {
            BackupManager backupManager = new BackupManager(c);

            // Drive needs its switch, a signed-in Google account, a usable network and the period
            // reached. With autoBackupOnWifiOnly set, only type 1 passes; without it, both 1 and 2
            // pass and only 0 blocks.
            if(autoBackupToDrive
                && GoogleSignIn.getLastSignedInAccount(c) != null
                && ((preferences.getBoolean("autoBackupOnWifiOnly", false) && getNetworkType(c) == 1)
                    || (!preferences.getBoolean("autoBackupOnWifiOnly", false) && getNetworkType(c) != 0))
                && dayDiff >= preferences.getInt("autoBackupPeriod", 1)) {
                backupManager.backupToDrive(c);
            }

            // Local backup needs API 23 or higher and read permission on external storage, so it
            // never runs on older releases; both targets may run in the same pass.
            if(autoBackupToLocal
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && dayDiff_local >= preferences.getInt("autoBackupPeriod", 1)) {
                Log.d("serviceForMidnight", "auto backup to local");
                backupManager.backupToLocal();
            }
        }

    }

    /**
     * Returns 1 for Wi-Fi and 2 for mobile. It returns 0 when there is no ConnectivityManager, no
     * active network, or any other network type.
     */
    private static int getNetworkType(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 2;
                }
            }
        }
        return 0;
    }

    private void runMidnightTasks(Context context) {


        MidnightTaskRunner midnightTaskRunner = new MidnightTaskRunner(context);

        AlarmScheduler scheduler = new AlarmScheduler(false, context);
        scheduler.loadAlarms();

        long nextAlarmTime = scheduler.getNextAlarmTime(context);
        // The request code and Intent are the same on every run, so FLAG_UPDATE_CURRENT yields a
        // matching PendingIntent, and set() replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pi = PendingIntent.getBroadcast(
                context,
                2141515,
                new Intent(context, AlarmService_Service.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (am != null) {
            // A result of -1 is treated as having no next alarm, so the pending one is cancelled.
            if(nextAlarmTime != -1) {
                am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
            }
            else
                am.cancel(pi);
        }

        // The current date is truncated to 00:00:00.000 before the widgets receive its time.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // 위젯 업데이트
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderDailyAndMemo.class));
        for (int widgetId:widgetIds){
            WidgetUpdater.getInstance(context).updateDailyWidget(widgetId, today.getTimeInMillis());
        }


        // The same Calendar is moved to the 1st. A run on the 17th gives the daily widgets the
        // 17th at midnight and the calendar widgets the 1st of that month at midnight.
        today.set(Calendar.DATE, 1);
        widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetCalendar_44.class));
        for (int widgetId:widgetIds){
            WidgetUpdater.getInstance(context).updateCalendarWidget(widgetId, today.getTimeInMillis());
        }

        // Runs after the alarm and widget updates; backup comes last.
        midnightTaskRunner.run(context);

        // auto backup
        performAutoBackup(context);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // +++ Do: 4.4(19) 이상 KITKAT 일 경우 WakeLock 제거.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WakeLockHelper.release(this);
        }
        // --- Do: 4.4(19) 이상 KITKAT 일 경우 WakeLock 제거.
    }
}
