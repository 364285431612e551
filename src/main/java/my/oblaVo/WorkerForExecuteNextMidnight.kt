/*
 * Runs as background work at the day change. It re-arms a broadcast alarm for the next computed
 * time, moves widget dates forward, refreshes widgets, runs any due automatic backup, and then
 * asks AlarmScheduler to schedule alarms. All of it runs synchronously on the worker thread. The
 * widget database work runs inside runBlocking, which also waits for the widget refresh launched
 * on the main thread before the backup check starts. Backup choices, timestamps and the period
 * come from the "preference" shared preferences, and the network type comes from queryNetworkType
 * in the companion.
 */
package my.oblaVo

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.auth.api.signin.GoogleSignIn
import alarm.NextAlarmCalculator
import my.appWidget.WidgetProviderDailyAndMemo
import my.appWidget.yearly.AppWidgetProviderYearly
import my.backup.BackupUtil
import my.db.MyRoomDatabase
import my.frank.AlarmService
import my.frank.WidgetCalendar_44
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import common.AlarmScheduler
import common.ScheduleUtils
import data.AlarmDatabase
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import java.util.Calendar

class WorkerForExecuteNextMidnight(context: Context, params: WorkerParameters) : Worker(context, params) {
    private val appContext = context;

    /**
     * The widget date updates run in a blocking coroutine scope, so success is returned only
     * after they finish; a failure there makes this work fail.
     */
    override fun doWork(): Result {
        // scheduleNextMidnightAlarm completes its alarm, widget and backup steps before
        // AlarmScheduler runs.
        scheduleNextMidnightAlarm(appContext)
        AlarmScheduler.scheduleAlarms(appContext)
        return Result.success()
    }

    private fun runAutoBackupIfDue(context: Context){
        val s=context.getSharedPreferences("preference",Context.MODE_PRIVATE);
        val today= Calendar.getInstance();
        val prevBackupDriveCalendar= Calendar.getInstance();
        val prevBackupLocalCalendar= Calendar.getInstance();
        // A missing timestamp defaults to 0, so the interval is counted from the epoch start.
        prevBackupDriveCalendar.timeInMillis=s.getLong("lastAutoBackupDatetime",0);
        prevBackupLocalCalendar.timeInMillis=s.getLong("lastAutoBackupDatetimeToLocal",0);
        val intervalDaysDrive=ScheduleUtils.daysBetween(prevBackupDriveCalendar,today);
        val intervalDaysLocal=ScheduleUtils.daysBetween(prevBackupLocalCalendar,today);

        val driveAutoBackup=s.getBoolean("useAutoBackup",false);
        val autoBackupToLocal=s.getBoolean("autoBackupToLocal",false);
        // With neither destination enabled, the method returns before a BackupUtil is created.
        if(!driveAutoBackup && !autoBackupToLocal){
            return;
        }
        val backupUtil= BackupUtil(context);

        if(driveAutoBackup){
            if(GoogleSignIn.getLastSignedInAccount(context)!=null){
                // Wi-Fi限定ならWi-Fi接続時のみ、それ以外は何らかの接続がある時のみ
                val networkAllowed=(s.getBoolean("autoBackupOnWifiOnly",false) && queryNetworkType(context)==1)
                        || (!s.getBoolean("autoBackupOnWifiOnly",false) && queryNetworkType(context)!=0)

                // Both destinations share one period, default 1 day: an interval of 3 days with
                // period 2 backs up, and 1 day does not.
                if(networkAllowed && intervalDaysDrive >= s.getInt("autoBackupPeriod",1)){
                    backupUtil.backupNow(1)
                }
            }
        }
        if(autoBackupToLocal){
            val permission=android.Manifest.permission.READ_EXTERNAL_STORAGE;
            // Local backup has no sign-in or network check, only the storage read permission and
            // the elapsed period.
            if(ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_GRANTED
                && intervalDaysLocal >= s.getInt("autoBackupPeriod",1)){
                backupUtil.startBackupToLocal(true);
            }
        }
    }

    private fun scheduleNextMidnightAlarm(context: Context) {
        val apiClient = NextAlarmCalculator(false,context);
        apiClient.load();
        val nextMidnightMillis = apiClient.getNextAlarmTime(context)
        val alarmIntent = Intent(context,AlarmService::class.java);
        alarmIntent.action= "com.c_shock.broadcastAlarmService"
        // The fixed request code and action identify one PendingIntent, so FLAG_CANCEL_CURRENT
        // replaces the previous one and cancel below targets the same one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            2141515,
            alarmIntent,
            ScheduleUtils.pendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)
        );
        val alarmManager =  context.getSystemService(Context.ALARM_SERVICE) as AlarmManager;

        // -1 means there is no next time, so any registered alarm is cancelled instead.
        if(nextMidnightMillis!=-1L){
            val alarmClockInfo = AlarmManager.AlarmClockInfo(nextMidnightMillis, null);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        }else{
            alarmManager.cancel(pendingIntent);
        }

        // Blocks the worker thread until the body and its launched child have both finished.
        runBlocking(Dispatchers.Default) {
            // tomorrowO1Instance holds now; after the next lines, tomorrowO0Instance holds now
            // minus one day and supplies yesterday's year and month.
            val tomorrowO1Instance= Calendar.getInstance()
            val tomorrowO0Instance= Calendar.getInstance()
            tomorrowO0Instance.add(Calendar.DATE,-1);
            val tomorrowO0Year = tomorrowO0Instance.get(Calendar.YEAR)
            val tomorrowO0Month = tomorrowO0Instance.get(Calendar.MONTH);
            // Today at 00:00:00.000 local time; daily widgets register its millis.
            val tomorrowCal2Calendar=Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            };
            val appWidgetManager=AppWidgetManager.getInstance(context.applicationContext);
            // 日替わりメモのイベントを登録
            val dailyWidgetIds=appWidgetManager.getAppWidgetIds(ComponentName(context,WidgetProviderDailyAndMemo::class.java));
            for(dailyWidgetId in dailyWidgetIds){
                // The database instance is fetched for each widget; a null instance skips that
                // widget.
                val alarmDatabase=AlarmDatabase.getInstance(context);
                alarmDatabase?.let{
                    it.registerDailyEvent(dailyWidgetId,tomorrowCal2Calendar.timeInMillis)
                };
            }
            // ウィジット（カレンダー）に登録する日付を更新
            tomorrowCal2Calendar.set(Calendar.DAY_OF_MONTH,1);
            // tomorrowCal2Calendar was just moved to the 1st of today's month, and only its year
            // and month are read from here on.
            val calendarWidgetIds=appWidgetManager.getAppWidgetIds(ComponentName(context,WidgetCalendar_44::class.java));
            val roomDatabase=MyRoomDatabase.getDatabase(context);
            val dao=roomDatabase.calendarWidgetThemeDao();
            var splitedList=dao.getByWidgetIds(calendarWidgetIds);
            // Theme months are 1-based while Calendar.MONTH is 0-based, hence the -1 and +1. On 1
            // March, yesterday is February (MONTH 1), so a theme with month 2 matches and becomes
            // 3. A theme showing any other month is left unchanged.
            for(theme in splitedList){
                // テーマの年月が昨日の年月と一致するときのみ、本日の年月に更新
                if(theme.year==tomorrowO0Year && theme.month-1==tomorrowO0Month){
                    theme.year=tomorrowCal2Calendar.get(Calendar.YEAR);
                    theme.month=tomorrowCal2Calendar.get(Calendar.MONTH) + 1;
                    roomDatabase.calendarWidgetThemeDao().update(theme);
                }
            }
            // ウィジット（年俯瞰図）に登録する日付を更新
            val yearlyWidgetIds=appWidgetManager.getAppWidgetIds(ComponentName(context,AppWidgetProviderYearly::class.java));
            for(yWidgetId in yearlyWidgetIds){
                var yearS=roomDatabase.yearlyWidgetThemeDao().getByWidgetId(yWidgetId)
                // Widgets with no stored theme are skipped.
                var yTheme= yearS.firstOrNull();
                if(yTheme==null)
                    continue;
                // yearlyPeriodStart gives a (year, month) pair from a day and the theme's begin
                // month. Only a theme still showing yesterday's pair is moved to today's pair, so
                // other display choices are kept.
                var prevRes=ScheduleUtils.yearlyPeriodStart(tomorrowO0Instance,yTheme.beginMonth);
                // 現在の選択が昨日の期間の場合は本日の期間に切り替えます
                if(yTheme.displayYear==prevRes.first && yTheme.displayMonth==prevRes.second) {
                    var res = ScheduleUtils.yearlyPeriodStart(tomorrowO1Instance, yTheme.beginMonth);
                    yTheme.displayYear=res.first;
                    yTheme.displayMonth=res.second;
                    roomDatabase.yearlyWidgetThemeDao().update(yTheme)
                }
            }
            // The refresh runs on the main thread after all database updates above, and
            // runBlocking still waits for it.
            launch(Dispatchers.Main) {
                ScheduleUtils.updateWidgets(context)
            }
        }
        // Runs on the worker thread after the coroutine above has finished.
        runAutoBackupIfDue(context);
    }

    companion object {
        // 戻り値: 0=未接続, 1=Wi-Fi, 2=モバイル・有線
        @SuppressLint("MissingPermission")
        private fun queryNetworkType(appContext: Context):Int{
            val connectivityManager = appContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
            val network = connectivityManager.activeNetwork;
            if(network==null){
                return 0;
            }
            val networkCapabilities= connectivityManager.getNetworkCapabilities(network)
            if(networkCapabilities==null){
                return 0;
            }
            return if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                1
            }else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)){
                2
            }else{
                0
            }
        }
    }

}
