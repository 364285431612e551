package app.data;

import i6.Flow;

import java.util.List;

public interface ActiveEventNotificationDao {
   Flow observeByIds(List notificationIds);

   void insertAll(List activeEventNotifications);

   void deleteById(int notificationId);

   /**
    * Removes every row whose id is not in the given list.
    */
   void deleteNotIn(List notificationIds);
}
