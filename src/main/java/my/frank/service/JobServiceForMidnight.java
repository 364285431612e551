/*
 * Does the same upkeep as IntentServiceForMidnight, but through JobScheduler on API 26 and up, and
 * chains itself: each run schedules the next job to start no earlier than the next local midnight.
 * onStartJob stores the application context and preferences in fields, and scheduleNextMidnightJob
 * depends on them. It then runs all the work synchronously and reports the job finished. Each run
 * also records its own time under lastDateOfExecuteMidnightService.
 */
package my.Frank.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alamkanak.weekview.g;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Calendar;

import my.Frank.AlarmService_Service;
import my.Frank.WidgetCalendar_44;
import my.Frank.util.MidnightTaskRunner;
import my.Frank.AlarmScheduler;
import my.appWidget.WidgetProviderDailyAndMemo;
import my.backup.BackupManager;
import my.widget.WidgetUpdater;

@RequiresApi(26)
public class JobServiceForMidnight extends JobService {
    // Context.
    Context appContext;

    // Shared preferences
    SharedPreferences preferences;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Both fields must be set before runMidnightJob, because scheduleNextMidnightJob reads
        // them.
        appContext = getApplicationContext();
        preferences = appContext.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // The work runs synchronously inside onStartJob, which JobService calls on the main
        // thread.
        runMidnightJob();

        // Returning false tells the system the job is already finished, so no jobFinished call is
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to retry a run that is stopped.
        return false;
    }

    private void runMidnightJob() {
        runMidnightTasks(appContext);
        // The next job is scheduled only after the tasks have returned.
        scheduleNextMidnightJob();
    }

    private void scheduleNextMidnightJob() {
        // 현재 시각.
        Calendar now = Calendar.getInstance();
        // 내일 날짜의 자정 시각.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // Today at 00:00 plus one date step gives the next midnight, even when this runs a few
        // seconds after midnight.
        tomorrow.add(Calendar.DATE, 1);

        // preferences 에 lastDateOfExecuteMidnightService 값 저장.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastDateOfExecuteMidnightService", now.getTimeInMillis());
        // commit writes synchronously, so the time is stored before the next job is scheduled.
        editor.commit();

        // 밀리초 단위 자정 시각 차이.
        long diffOfTime = tomorrow.getTimeInMillis() - now.getTimeInMillis();
        // For example, a run at 23:30:00 gives 1,800,000 ms, and a run at 00:00:05 gives
        // 86,395,000 ms.
        Log.d("serviceForMidnight", now.get(Calendar.DATE) + " diff: " + diffOfTime);

        ComponentName componentName = new ComponentName(appContext, JobServiceForMidnight.class);
        // The job ID is fixed at 0, so scheduling again replaces any pending job with that ID, and
        // only one midnight job stays queued.
        JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
        // Minimum latency sets only the earliest start; the system may start the job later.
        builder.setMinimumLatency(diffOfTime);
        JobScheduler jobScheduler = appContext.getSystemService(JobScheduler.class);

        // If no JobScheduler is available, nothing is scheduled and the chain stops after this
        // run.
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    private void performAutoBackup(Context c) {
        final SharedPreferences preferences = c.getSharedPreferences("preference", Context.MODE_PRIVATE);
        Calendar today = Calendar.getInstance();
        Calendar lastAutoBackupDatetime = Calendar.getInstance();
        Calendar lastAutoBackupDatetime_local = Calendar.getInstance();
        // Missing keys read as time 0, so a target that was never backed up is compared from time
        // 0.
        lastAutoBackupDatetime.setTimeInMillis(preferences.getLong("lastAutoBackupDatetime", 0));
        lastAutoBackupDatetime_local.setTimeInMillis(preferences.getLong("lastAutoBackupDatetimeToLocal", 0));

        int dayDiff = g.b(lastAutoBackupDatetime, today);
        int dayDiff_local = g.b(lastAutoBackupDatetime_local, today);

        boolean autoBackupToDrive = preferences.getBoolean("useAutoBackup", false);
        boolean autoBackupToLocal = preferences.getBoolean("autoBackupToLocal", false);

        Log.d("serviceForMidnight", "autoBackup()");
        Log.d("serviceForMidnight", "autoBackupToDrive: " + autoBackupToDrive + " autoBackupToLocal: " + autoBackupToLocal);
        Log.d("serviceForMidnight", "Day dayDifferenceForDrive:" + dayDiff);

        if(autoBackupToDrive || autoBackupToLocal) {
            BackupManager backupManager = new BackupManager(c);

            // With autoBackupOnWifiOnly set, Drive backup needs network type 1; without it, any
            // type but 0 is enough. A signed-in account and the reached period are needed in both
            // cases.
            if(autoBackupToDrive
                    && GoogleSignIn.getLastSignedInAccount(c) != null
                    && ((preferences.getBoolean("autoBackupOnWifiOnly", false) && getNetworkType(c) == 1)
                    || (!preferences.getBoolean("autoBackupOnWifiOnly", false) && getNetworkType(c) != 0))
                    && dayDiff >= preferences.getInt("autoBackupPeriod", 1)) {
                backupManager.backupToDrive(c);
            }

            // Local backup needs API 23 or higher and granted storage read permission; it is
            // checked independently of the Drive branch.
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
     * The same mapping as in the IntentService: 1 for Wi-Fi, 2 for mobile, and 0 for no manager,
     * no active network, or any other type.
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


    private void runMidnightTasks(Context c) {
        MidnightTaskRunner midnightTaskRunner = new MidnightTaskRunner(c);

        AlarmScheduler scheduler = new AlarmScheduler(false, c);
        scheduler.loadAlarms();

        long nextAlarmTime = scheduler.getNextAlarmTime(c);
        // The request code and Intent are the same on every run, so FLAG_UPDATE_CURRENT finds the
        // earlier PendingIntent, and set() or cancel() acts on that one alarm.
        PendingIntent pi = PendingIntent.getBroadcast(
                c,
                2141515,
                new Intent(c, AlarmService_Service.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) c.getSystemService(ALARM_SERVICE);
        if (am != null) {
            // A next time of -1 is treated as no alarm, and the pending one is cancelled.
            if(nextAlarmTime != -1) {
                am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
            }
            else
                am.cancel(pi);
        }



        // The current date at 00:00:00.000 is sent to each daily widget.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // 위젯 업데이트
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(c.getApplicationContext());
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(c, WidgetProviderDailyAndMemo.class));
        for (int widgetId:widgetIds){
            WidgetUpdater.getInstance(c).updateDailyWidget(widgetId, today.getTimeInMillis());
        }


        // The Calendar is moved to the 1st of the same month at midnight for the calendar widgets,
        // e.g. a run on the 17th sends the 1st.
        today.set(Calendar.DATE, 1);
        widgetIds = widgetManager.getAppWidgetIds(new ComponentName(c, WidgetCalendar_44.class));
        for (int widgetId:widgetIds){
            WidgetUpdater.getInstance(c).updateCalendarWidget(widgetId, today.getTimeInMillis());
        }

        midnightTaskRunner.run(c);

        // auto backup
        performAutoBackup(c);
    }
}
