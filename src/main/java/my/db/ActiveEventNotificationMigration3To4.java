/*
 * Room migration from schema version 3 to 4 that adds the ActiveEventNotification table, keyed by
 * notificationId; it only creates the table and moves no rows.
 */
package my.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class ActiveEventNotificationMigration3To4 extends Migration
{
	public ActiveEventNotificationMigration3To4()
	{
		super(3, 4);
	}

	@Override
	public void migrate(@NonNull SupportSQLiteDatabase database)
	{
		// IF NOT EXISTS leaves a table that already exists untouched, so running this step again
		// does not fail.
		database.execSQL( "CREATE TABLE IF NOT EXISTS `ActiveEventNotification` (`notificationId` INTEGER NOT NULL, `notificationTimeInMillis` INTEGER NOT NULL, `eventTitle` TEXT NOT NULL, `eventSummary` TEXT NOT NULL, `priority` TEXT, `eventId` INTEGER NOT NULL, `eventDate` TEXT NOT NULL, `calendarAccountCategory` INTEGER NOT NULL, `eventColor` INTEGER NOT NULL, `eventBegin` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `location` TEXT, `description` TEXT, PRIMARY KEY(`notificationId`))" );
	}
}
