/*
 * Schedules a wake-up broadcast for the coming midnight and, when run, decides separately whether
 * to back up to Google Drive and to local storage. runAutoBackup reads the last backup times and
 * options from the "preference" SharedPreferences. It then checks sign-in, network type, storage
 * permission and the days elapsed against the period, and hands the work to BackupUtil. The two
 * targets are checked independently, so either, both or neither may run in one call.
 */
package app.backup

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.content.ContextCompat
import app.calendar3.clearTimeOfDay
import app.calendar3.daysBetween
import com.google.android.gms.auth.api.signin.GoogleSignIn
import my.backup.BackupUtil
import java.util.Calendar

object AutoBackupHelper {

    // 0: 연결 없음, 1: Wi-Fi, 2: 모바일/이더넷
    private fun getNetworkType(context: Context): Int {
        val connectivityManager =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // No active network and no capabilities both count as no connection.
        val network = connectivityManager.activeNetwork ?: return 0
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return 0

        // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular transport
        // counts as 1.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 2
            else -> 0
        }
    }

    fun scheduleMidnightAlarm(context: Context) {
        val intent = Intent("com.c_shock.MIDNIGHT").setPackage(context.packageName)

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 8003, so an
        // alarm set with the old one no longer fires it.
        val pending = PendingIntent.getBroadcast(
            context,
            8003,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Takes today with its time cleared by clearTimeOfDay, then adds a day to target the start
        // of tomorrow; for example, 22:15 on the 3rd becomes 00:00 on the 4th.
        val calendar = Calendar.getInstance().apply {
            clearTimeOfDay(this)
            add(Calendar.DAY_OF_MONTH, 1)
        }

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val alarmClockInfo = AlarmManager.AlarmClockInfo(
            calendar.timeInMillis,
            null
        )


        // From Android 12, exact alarms need the user's permission; when canScheduleExactAlarms is
        // false, nothing is scheduled and the method returns without error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAlarmClock(alarmClockInfo, pending)
            }
        } else {
            alarmManager.setAlarmClock(alarmClockInfo, pending)
        }
    }

    suspend fun runAutoBackup(context: Context) {
        val prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        val today = Calendar.getInstance()
        val lastBackupCal = Calendar.getInstance()
        val lastBackupToLocalCal = Calendar.getInstance()

        // A missing key reads as 0, the epoch, so with no recorded backup the elapsed days are
        // counted from then.
        lastBackupCal.timeInMillis = prefs.getLong("lastAutoBackupDatetime", 0)
        lastBackupToLocalCal.timeInMillis = prefs.getLong("lastAutoBackupDatetimeToLocal", 0)

        val daysSinceLastBackup = lastBackupCal.daysBetween(today)
        val daysSinceLastBackupToLocal = lastBackupToLocalCal.daysBetween(today)

        val useAutoBackup = prefs.getBoolean("useAutoBackup", false)
        val autoBackupToLocal = prefs.getBoolean("autoBackupToLocal", false)
        val backupUtil = BackupUtil(context)

        // Drive백업 조건 : 백업 기능을 사용하고, 구글 로그인이 되어있고, 네트워크 조건이 맞고, 백업 실행 날짜 경과됨
        if (useAutoBackup
            && GoogleSignIn.getLastSignedInAccount(context) != null
            && (prefs.getBoolean("autoBackupOnWifiOnly", false) && getNetworkType(context) == 1 ||
                    !prefs.getBoolean("autoBackupOnWifiOnly", false) && getNetworkType(context) != 0)
            && daysSinceLastBackup >= prefs.getInt("autoBackupPeriod", 1)
        ) {
            // Reached only when all four conditions hold; with the Wi-Fi-only option,
            // getNetworkType must return 1, otherwise any non-zero type passes.
            backupUtil.backupNow(1)
        }

        // 로컬백업 조건 : 로컬백업기능을 사용하고, SDCARD 읽기 권한 허용되고, 백업 실행 날짜 경과됨
        if (autoBackupToLocal
            && (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
            && daysSinceLastBackupToLocal >= prefs.getInt("autoBackupPeriod", 1)
        ) {
            // Runs independently of the Drive step and compares against the same autoBackupPeriod,
            // which defaults to 1 day.
            backupUtil.startBackupToLocal(true)
        }
    }
}
