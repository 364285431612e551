/*
 * Lists the inserts, lookups, updates and deletes on TaskCheckedListForGoogleCalendar rows; every
 * method but the insert selects by event id, narrowed by one start time, a start-end range or a
 * lower time bound.
 */
package app.data;

import java.util.List;

/**
 * Every method except insertEvent takes the event id first.
 */
public interface TaskCheckedListDao {
   long insertEvent(TaskCheckedListForGoogleCalendar item);

   List<TaskCheckedListForGoogleCalendar> findByEventId(int eventId);

   TaskCheckedListForGoogleCalendar findByRange(int eventId, long startDateTime, long endDateTime);

   /**
    * customColor is boxed, so it can be null.
    */
   int updateCustomColor(int eventId, int hasCustomColor, Integer customColor);

   int updateChecked(int eventId, long startDateTime, int checked);

   int deleteByEventId(int eventId);

   int deleteSince(int eventId, long minDateTime);

   TaskCheckedListForGoogleCalendar findByEventAndStart(int eventId, long startDateTime);
}
