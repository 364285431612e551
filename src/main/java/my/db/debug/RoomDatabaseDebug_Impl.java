package my.db.debug;

import androidx.room.InvalidationTracker;

import dao.DebugLogDao;
import dao.DebugLogDao_Impl;
import d2.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import z1.g_2;
import z1.r_2;
import z1.t_2;

/**
 * 디버그 데이터베이스를 다룸
 */
@SuppressWarnings( "unchecked" )
public final class RoomDatabaseDebug_Impl extends RoomDatabaseDebug {
	private volatile DebugLogDao	debugLogDao;

	@Override
	public DebugLogDao getDebugDao()
	{
		// This fast path takes no lock, and volatile makes a DAO built under the lock visible to
		// other threads.
		if( debugLogDao != null )
		{
			return debugLogDao;
		}

		synchronized( this )
		{
			// Checked again under the lock so that two racing callers still build only one DAO.
			if( debugLogDao == null )
			{
				debugLogDao = new DebugLogDao_Impl( this );
			}
			return debugLogDao;
		}
	}

	@Override
	protected InvalidationTracker g()
	{
		final HashMap<String, String>		shadowTablesMap		= new HashMap<>( 0 );
		final HashMap<String, Set<String>>	viewTables			= new HashMap<>( 0 );

		// Only DebugLog is tracked, with no shadow tables or views.
		return new InvalidationTracker( this, shadowTablesMap, viewTables, "DebugLog" );
	}

	@Override
	protected h_2 h( g_2 configuration )
	{
		final t_2	_openCallback	= new t_2( configuration, new t_2.b_2( 19 )
		{
			@Override
			public void a( d2.g_2 db )
			{
				// dateTime defaults to local time stored as text with fractional seconds, and id
				// grows through AUTOINCREMENT.
				db.p( "CREATE TABLE IF NOT EXISTS `DebugLog` (`log` TEXT NOT NULL, `dateTime` TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime')), `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)" );
				db.p( "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)" );
				// This hash string is also passed to the callback below, so change both together
				// whenever the schema changes.
				db.p( "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '838c08ec5e94c81ee93f8a7ac4b3bfc5')" );
			}

			@Override
			public void b( d2.g_2 db )
			{
				// Dropping DebugLog discards every stored log, and each registered callback then
				// gets the same db in list order.
				db.p( "DROP TABLE IF EXISTS `DebugLog`" );
				if( RoomDatabaseDebug_Impl.this.h_4 != null )
				{
					final int	size	= RoomDatabaseDebug_Impl.this.h_4.size();
					for( int i = 0; i < size; i++ )
					{
						( (r_2.b_2) RoomDatabaseDebug_Impl.this.h_4.get( i ) ).b( db );
					}
				}
			}

			@Override
			public void c( d2.g_2 db )
			{
				if( RoomDatabaseDebug_Impl.this.h_4 != null )
				{
					final int	size	= RoomDatabaseDebug_Impl.this.h_4.size();
					for( int i = 0; i < size; i++ )
					{
						( (r_2.b_2) RoomDatabaseDebug_Impl.this.h_4.get( i ) ).a( db );
					}
				}
			}

			@Override
			public void d( d2.g_2 db )
			{
				// Assigned first so that w() and the callbacks already see this db.
				RoomDatabaseDebug_Impl.this.a = db;
				RoomDatabaseDebug_Impl.this.w( db );
				if( RoomDatabaseDebug_Impl.this.h_4 != null )
				{
					final int	size	= RoomDatabaseDebug_Impl.this.h_4.size();
					for( int i = 0; i < size; i++ )
					{
						( (r_2.b_2) RoomDatabaseDebug_Impl.this.h_4.get( i ) ).c( db );
					}
				}
			}

			@Override
			public void e( d2.g_2 db )
			{}

			@Override
			public void f( d2.g_2 db )
			{
				b2.b_2.a( db );
			}

			@Override
			public t_2.c_2 g( d2.g_2 db )
			{
				// These columns must mirror the CREATE TABLE above, default expression included,
				// or the comparison below fails.
				final HashMap<String, b2.e_2.a_2>	_columnsDebugLog	= new HashMap<>( 3 );
				_columnsDebugLog.put( "log", new b2.e_2.a_2( "log", "TEXT", true, 0, null, 1 ) );
				_columnsDebugLog.put( "dateTime", new b2.e_2.a_2( "dateTime", "TEXT", true, 0, "(strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'))", 1 ) );
				_columnsDebugLog.put( "id", new b2.e_2.a_2( "id", "INTEGER", true, 1, null, 1 ) );
				final HashSet		_foreignKeysDebugLog	= new HashSet<>( 0 );
				final HashSet		_indicesDebugLog		= new HashSet<>( 0 );
				final b2.e_2		_infoDebugLog			= new b2.e_2( "DebugLog", _columnsDebugLog, _foreignKeysDebugLog, _indicesDebugLog );
				final b2.e_2		_existingDebugLog		= b2.e_2.a( db, "DebugLog" );
				// On a mismatch, the message lists the expected and found table info side by side.
				if( !_infoDebugLog.equals( _existingDebugLog ) )
				{
					return new t_2.c_2( false, "DebugLog(my.db.debug.DebugLog).\n Expected:\n" + _infoDebugLog + "\n"
							+ " Found:\n" + _existingDebugLog );
				}
				return new t_2.c_2( true, null );
			}
		}, "838c08ec5e94c81ee93f8a7ac4b3bfc5", "ac919d52f2e84aa3d666f85e94dba008" );
		final h_2.b_2 _sqliteConfig = h_2.b_2.a( configuration.a ).d( configuration.b )
				.c( _openCallback ).b();
		final h_2	_helper	= configuration.c.a( _sqliteConfig );
		return _helper;
	}

	@Override
	public List<a2.b_2> j( Map autoMigrationSpecs )
	{
		// This database has no automatic migrations.
		return Arrays.asList();
	}

	@Override
	public Set p()
	{
		final HashSet	_autoMigrationSpecsSet	= new HashSet<>();
		return _autoMigrationSpecsSet;
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> q()
	{
		final HashMap<Class<?>, List<Class<?>>>	_typeConvertersMap	= new HashMap<>();
		_typeConvertersMap.put( DebugLogDao.class, DebugLogDao_Impl.getRequiredConverters() );
		return _typeConvertersMap;
	}
}
