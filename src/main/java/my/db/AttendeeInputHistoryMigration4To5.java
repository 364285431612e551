package my.db;

class AttendeeInputHistoryMigration4To5 extends a2.b_2
{
	public AttendeeInputHistoryMigration4To5()
	{
		super(4, 5);
	}

	@Override
	public void a(d2.g_2 database)
	{
		// One row per email, and name, contactId and photoUri may be null.
		database.p( "CREATE TABLE IF NOT EXISTS `AttendeeInputHistory` (`email` TEXT NOT NULL, `name` TEXT, `contactId` INTEGER, `photoUri` TEXT, `lastUsedDate` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `count` INTEGER NOT NULL, PRIMARY KEY(`email`))" );
	}
}
