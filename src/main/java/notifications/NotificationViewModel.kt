package notifications

import android.content.Context

import androidx.lifecycle.ViewModel

import listeners.CountListener

import my.db.RoomDatabaseNonBackupData

class NotificationViewModel:ViewModel(){
    /**
     * Each call fetches the DAO afresh and forwards the ids unfiltered.
     */
    fun loadNotifications(context:Context, notificationIds: List<Long>): CountListener {
        val dao= RoomDatabaseNonBackupData.getInstance(context).eventDao
        return  dao.getByIds(notificationIds)
    }


}
