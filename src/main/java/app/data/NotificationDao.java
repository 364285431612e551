package app.data;

import java.util.List;

/**
 * Every method except insertEvent takes an integer task type.
 */
public interface NotificationDao {
   long insertEvent(TaskCheckedListForGoogleCalendar item);

   List<TaskCheckedListForGoogleCalendar> findByStatus(int taskType);

   TaskCheckedListForGoogleCalendar findByRange(int taskType, long startTime, long endTime);

   int updateStatus(int oldTaskType, int newTaskType, Integer eventId);

   int updateTime(int eventId, long alertTimestamp, int taskType);

   int deleteByStatus(int taskType);

   int countSince(int taskType, long startTime);

   TaskCheckedListForGoogleCalendar findLatest(int taskType, long startTime);
}
