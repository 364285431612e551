package my.db;

class TextInputHistoryMigration1To2 extends a2.b_2
{
	public TextInputHistoryMigration1To2()
	{
		super(1, 2);
	}

	/**
	 * One row per text and category pair, and rerunning this is harmless.
	 */
	@Override
	public void a(d2.g_2 database)
	{
		database.p( "CREATE TABLE IF NOT EXISTS `TextInputHistory` (`text` TEXT NOT NULL, `category` INTEGER NOT NULL, `lastUsedDate` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `count` INTEGER NOT NULL, PRIMARY KEY(`text`, `category`))" );
	}
}
