/*
 * Returns, on each call, a Flow of ActiveEventNotification lists for the given ids from the event
 * DAO of RoomDatabaseNonBackupData; the ViewModel holds no state of its own.
 */
package notifications

import android.content.Context

import androidx.lifecycle.ViewModel

import app.data.ActiveEventNotification
import kotlinx.coroutines.flow.Flow

import my.db.RoomDatabaseNonBackupData

class NotificationViewModel:ViewModel(){
    fun loadNotifications(context:Context, notificationIds: List<Int>): Flow<List<ActiveEventNotification>> {
        return RoomDatabaseNonBackupData.getDatabase(context).getEventDao().observeByIds(notificationIds)
    }


}
