/*
 * Declares data operations for active event notifications: a flow of rows by id, bulk insert, and
 * deletes by id or exclusion.
 */
package app.data;

import kotlinx.coroutines.flow.Flow;

import java.util.List;

public interface ActiveEventNotificationDao {
   Flow<List<ActiveEventNotification>> observeByIds(List<Integer> notificationIds);

   void insertAll(List<ActiveEventNotification> activeEventNotifications);

   void deleteById(int notificationId);

   void deleteNotIn(List<Integer> notificationIds);
}
