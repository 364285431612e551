/*
 * Room migration from schema version 4 to 5 that creates the AttendeeInputHistory table, one row
 * per email, with lastUsedDate defaulting to the insert time; IF NOT EXISTS makes a rerun
 * harmless.
 */
package my.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class AttendeeInputHistoryMigration4To5 extends Migration
{
	public AttendeeInputHistoryMigration4To5()
	{
		super(4, 5);
	}

	@Override
	public void migrate(@NonNull SupportSQLiteDatabase database)
	{
		database.execSQL( "CREATE TABLE IF NOT EXISTS `AttendeeInputHistory` (`email` TEXT NOT NULL, `name` TEXT, `contactId` INTEGER, `photoUri` TEXT, `lastUsedDate` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `count` INTEGER NOT NULL, PRIMARY KEY(`email`))" );
	}
}
