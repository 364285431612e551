package my.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class TextInputHistoryMigration1To2 extends Migration
{
	public TextInputHistoryMigration1To2()
	{
		super(1, 2);
	}

	/**
	 * One row per text and category pair, and rerunning this is harmless. The table is created
	 * under its version 2 name; the 2 to 3 step renames it to TextInputHistory.
	 */
	@Override
	public void migrate(@NonNull SupportSQLiteDatabase database)
	{
		database.execSQL( "CREATE TABLE IF NOT EXISTS `InputTextHistory` (`text` TEXT NOT NULL, `category` INTEGER NOT NULL, `lastUsedDate` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `count` INTEGER NOT NULL, PRIMARY KEY(`text`, `category`))" );
	}
}
