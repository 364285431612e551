/*
 * Room database implementation for the debug log store, with one DebugLog table and a lazily
 * created DAO. createOpenHelper supplies a delegate that creates, drops, validates and opens the
 * schema at version 19. onOpen stores the live database and starts invalidation tracking before
 * user callbacks run. clearAllTables empties DebugLog off the main thread.
 */
package my.db.debug;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import debuglog.DebugLogDao;
import debuglog.DebugLogDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 디버그 데이터베이스를 다룸
 */
@SuppressWarnings( "unchecked" )
public final class RoomDatabaseDebug_Impl extends RoomDatabaseDebug {
	/**
	 * Volatile so the unlocked first check in getDebugDao sees a DAO that another thread has fully
	 * built.
	 */
	private volatile DebugLogDao	debugLogDao;

	@Override
	public DebugLogDao getDebugDao()
	{
		if( debugLogDao != null )
		{
			return debugLogDao;
		}

		synchronized( this )
		{
			// Checked again under the lock because another thread may have built the DAO between
			// the first check and entering synchronized; this keeps a single instance.
			if( debugLogDao == null )
			{
				debugLogDao = new DebugLogDao_Impl( this );
			}
			return debugLogDao;
		}
	}

	/**
	 * Deletes every row of DebugLog in one transaction, then checkpoints the write-ahead log and
	 * vacuums so the freed pages are given back.
	 */
	@Override
	public void clearAllTables()
	{
		// Refuses to run on the main thread unless main-thread queries are allowed, because the
		// delete, checkpoint and vacuum below block on disk I/O.
		super.assertNotMainThread();
		final SupportSQLiteDatabase	_db	= super.getOpenHelper().getWritableDatabase();
		try
		{
			super.beginTransaction();
			_db.execSQL( "DELETE FROM `DebugLog`" );
			super.setTransactionSuccessful();
		}
		finally
		{
			super.endTransaction();
			// Runs after the transaction ends, even if the delete threw, so the log is copied back
			// into the main file; the cursor is closed at once because only the side effect
			// matters.
			_db.query( "PRAGMA wal_checkpoint(FULL)" ).close();
			// SQLite rejects VACUUM inside a transaction, so it is skipped while an outer
			// transaction is still open on this connection.
			if( !_db.inTransaction() )
			{
				_db.execSQL( "VACUUM" );
			}
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker()
	{
		// Both maps are empty, so DebugLog is tracked with no shadow tables and no views.
		final HashMap<String, String>		shadowTablesMap		= new HashMap<>( 0 );
		final HashMap<String, Set<String>>	viewTables			= new HashMap<>( 0 );

		return new InvalidationTracker( this, shadowTablesMap, viewTables, "DebugLog" );
	}

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper( DatabaseConfiguration configuration )
	{
		// 19 is the schema version that Room compares with the stored version to choose migration
		// or a destructive rebuild.
		final SupportSQLiteOpenHelper.Callback	_openCallback	= new RoomOpenHelper( configuration, new RoomOpenHelper.Delegate( 19 )
		{
			@Override
			public void createAllTables( SupportSQLiteDatabase db )
			{
				db.execSQL( "CREATE TABLE IF NOT EXISTS `DebugLog` (`log` TEXT NOT NULL, `dateTime` TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime')), `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)" );
				db.execSQL( "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)" );
				// Stores the identity hash under a fixed row id so that later opens can compare it
				// with the hash passed to RoomOpenHelper and detect a schema change.
				db.execSQL( "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '838c08ec5e94c81ee93f8a7ac4b3bfc5')" );
			}

			@Override
			public void dropAllTables( SupportSQLiteDatabase db )
			{
				db.execSQL( "DROP TABLE IF EXISTS `DebugLog`" );
				// mCallbacks is null when no database callbacks were registered, so each hook
				// checks it before looping.
				if( RoomDatabaseDebug_Impl.this.mCallbacks != null )
				{
					final int	size	= RoomDatabaseDebug_Impl.this.mCallbacks.size();
					for( int i = 0; i < size; i++ )
					{
						RoomDatabaseDebug_Impl.this.mCallbacks.get( i ).onDestructiveMigration( db );
					}
				}
			}

			@Override
			public void onCreate( SupportSQLiteDatabase db )
			{
				if( RoomDatabaseDebug_Impl.this.mCallbacks != null )
				{
					final int	size	= RoomDatabaseDebug_Impl.this.mCallbacks.size();
					for( int i = 0; i < size; i++ )
					{
						RoomDatabaseDebug_Impl.this.mCallbacks.get( i ).onCreate( db );
					}
				}
			}

			@Override
			public void onOpen( SupportSQLiteDatabase db )
			{
				// Assigned first so that internalInitInvalidationTracker() and the callbacks already see this db.
				RoomDatabaseDebug_Impl.this.mDatabase = db;
				// Starts change tracking on this connection before the callbacks run, so their
				// queries are already tracked.
				RoomDatabaseDebug_Impl.this.internalInitInvalidationTracker( db );
				if( RoomDatabaseDebug_Impl.this.mCallbacks != null )
				{
					final int	size	= RoomDatabaseDebug_Impl.this.mCallbacks.size();
					for( int i = 0; i < size; i++ )
					{
						RoomDatabaseDebug_Impl.this.mCallbacks.get( i ).onOpen( db );
					}
				}
			}

			@Override
			public void onPostMigrate( SupportSQLiteDatabase db )
			{}

			@Override
			public void onPreMigrate( SupportSQLiteDatabase db )
			{
				DBUtil.dropFtsSyncTriggers( db );
			}

			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema( SupportSQLiteDatabase db )
			{
				// The expected schema: log and dateTime are NOT NULL text, id is the integer
				// primary key at position 1, and there are no foreign keys or indices.
				final HashMap<String, TableInfo.Column>	_columnsDebugLog	= new HashMap<>( 3 );
				_columnsDebugLog.put( "log", new TableInfo.Column( "log", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY ) );
				_columnsDebugLog.put( "dateTime", new TableInfo.Column( "dateTime", "TEXT", true, 0, "(strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'))", TableInfo.CREATED_FROM_ENTITY ) );
				_columnsDebugLog.put( "id", new TableInfo.Column( "id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY ) );
				final HashSet<TableInfo.ForeignKey>	_foreignKeysDebugLog	= new HashSet<>( 0 );
				final HashSet<TableInfo.Index>		_indicesDebugLog		= new HashSet<>( 0 );
				final TableInfo		_infoDebugLog			= new TableInfo( "DebugLog", _columnsDebugLog, _foreignKeysDebugLog, _indicesDebugLog );
				final TableInfo		_existingDebugLog		= TableInfo.read( db, "DebugLog" );
				// Any difference from the table read from disk, even a column default, fails
				// validation and puts both schemas in the message.
				if( !_infoDebugLog.equals( _existingDebugLog ) )
				{
					return new RoomOpenHelper.ValidationResult( false, "DebugLog(my.db.debug.DebugLog).\n Expected:\n" + _infoDebugLog + "\n"
							+ " Found:\n" + _existingDebugLog );
				}
				return new RoomOpenHelper.ValidationResult( true, null );
			}
		}, "838c08ec5e94c81ee93f8a7ac4b3bfc5", "ac919d52f2e84aa3d666f85e94dba008" );
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder( configuration.context ).name( configuration.name )
				.callback( _openCallback ).build();
		final SupportSQLiteOpenHelper	_helper	= configuration.sqliteOpenHelperFactory.create( _sqliteConfig );
		return _helper;
	}

	@Override
	public List<Migration> getAutoMigrations( Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs )
	{
		return Arrays.asList();
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs()
	{
		final HashSet<Class<? extends AutoMigrationSpec>>	_autoMigrationSpecsSet	= new HashSet<>();
		return _autoMigrationSpecsSet;
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters()
	{
		final HashMap<Class<?>, List<Class<?>>>	_typeConvertersMap	= new HashMap<>();
		// Lists the converters the DAO needs, so Room can check them against those supplied when
		// the database is built.
		_typeConvertersMap.put( DebugLogDao.class, DebugLogDao_Impl.getRequiredConverters() );
		return _typeConvertersMap;
	}
}
