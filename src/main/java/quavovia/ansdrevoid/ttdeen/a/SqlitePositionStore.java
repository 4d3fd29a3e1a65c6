/*
 * Persists per-thread positions for each download path in an app-private SQLite database, one row
 * per path, thread id and position. getInstance fixes the database file name once, then builds the
 * single shared instance, whose constructor creates the table. Each public method opens the
 * database through openDatabase, does its work and closes it again. The table name, the column
 * names and the stored path are all built from DesCipher's encrypt results, and each method
 * rebuilds the column names the same way, so those strings must stay identical everywhere. The
 * public methods synchronize on the instance, so only one runs at a time.
 */
package quavovia.ansdrevoid.ttdeen.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import quavovia.ansdrevoid.ttdeen.d.DesCipher;

public class SqlitePositionStore implements PositionStore {
	
	private static final String TAG = SqlitePositionStore.class.getSimpleName();
	
	/**
	 * Set once inside getInstance before the first instance exists; createTable and openDatabase
	 * depend on it being set.
	 */
	private static String dbName = null;
	private static SqlitePositionStore instance;
	/**
	 * Built at class load from Build.MODEL and Build.ID, so a system update that changes Build.ID
	 * yields a new table name and earlier rows are no longer read.
	 */
	private static final String tableName = SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("TABLE_FILEDOWN_" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName());

	/**
	 * Context from the first getInstance call only; contexts passed to later calls are ignored.
	 */
	private Context context;
	
	private SqlitePositionStore(Context context){
		this.context = context;
		createTable();
	}

	public static SqlitePositionStore getInstance(Context context){
		synchronized (SqlitePositionStore.class) {
			if(dbName==null){
				try{
					// Defaults kept if the package lookup throws NameNotFoundException, giving a
					// name built from the package name plus "0".
					String versionName = "";
					int versionCode = 0;
					try{
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
						versionName = packageInfo.versionName;
						versionCode = packageInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// The version name and code are part of the file name, so after an app version
					// change a new database file is used and stored positions start empty.
					dbName = DesCipher.getInstance().encrypt(context.getPackageName() + versionName + versionCode, SqlitePositionStore.class.getSimpleName()) + ".db";
				}catch(Exception e){
					// Fallback when building the name throws anything other than
					// NameNotFoundException.
					dbName = DesCipher.getInstance().encrypt("databaseimpl" + ".db", SqlitePositionStore.class.getSimpleName());
				}
			}

			// Created only once, so the constructor and its table creation run a single time per
			// process.
			if(instance==null)
				instance = new SqlitePositionStore(context);

		}

		return instance;
	}
	
	private synchronized void createTable(){
		SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		// Each column name here must match the one rebuilt in loadPositions, savePositions,
		// deletePositions and updatePositions, or those queries hit unknown columns.
		String sqlStr = "CREATE TABLE IF NOT EXISTS "+ tableName +" (" 
			+ SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("id" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + " integer primary key autoincrement, "
			+ SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("downpath" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + " TEXT, "
			+ SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("threadid" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + " INTEGER, "
			+ SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("position" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + " INTEGER)";
		try {
			database.execSQL(sqlStr);
		} finally {
			database.close();
		}
	}
	
	/**
	 * Returns an open database that the caller must close; an interrupt during the one-second
	 * waits is swallowed and the wait goes on.
	 */
	private synchronized SQLiteDatabase openDatabase(){
		SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		// wait until no other thread holds the database lock
		while(database.isDbLockedByOtherThreads()){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return database;
	}
	
	@Override
	public final synchronized Map loadPositions(String downPath) {
		SQLiteDatabase database = openDatabase();
		try {
			// The path is passed through encrypt with the package name as second argument, exactly
			// as in the writing methods, so the where clause matches the stored value.
			Cursor cursor = database.rawQuery(
					"select " + SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("threadid" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + ", "
							  + SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("position" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + " from " + tableName
							  + " where " + SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("downpath" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + "=?",
					new String[] { DesCipher.getInstance().encrypt(downPath, context.getPackageName()) });
			try {
				Map map = new HashMap();
				while (cursor.moveToNext()) {
					// Keys are thread ids and values positions; if a thread id has several rows,
					// whichever row the cursor returns last wins. No rows gives an empty map.
					map.put(cursor.getInt(0), cursor.getInt(1));
				}
				return map;
			} finally {
				cursor.close();
			}
		} finally {
			database.close();
		}
	}

	@Override
	public final synchronized void savePositions(String downPath, Map map) {
		SQLiteDatabase database = openDatabase();
		database.beginTransaction();
		try {
			// Inserts a new row per entry without checking for existing ones, so saving the same
			// path twice doubles its rows.
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				database.execSQL("insert into "+ tableName +" (" + SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("downpath" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName())
						+ ", " + SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("threadid" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName())
						+ ", " + SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("position" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName())
						+ ") values(?,?,?)", 
						new Object[] { DesCipher.getInstance().encrypt(downPath, context.getPackageName()), entry.getKey(), entry.getValue() });
			}
			// If any insert throws, this is skipped and endTransaction rolls back every insert of
			// this call.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	@Override
	public final synchronized void deletePositions(String downPath) {
		// Removes every row for the path, whatever its thread id.
		SQLiteDatabase database = openDatabase();
		try {
			database.execSQL("delete from " +  tableName
					+ " where "
					+ SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("downpath" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + "=?",
					new Object[] { DesCipher.getInstance().encrypt(downPath, context.getPackageName())});
		} finally {
			database.close();
		}
	}

	@Override
	public final synchronized void updatePositions(String downPath, Map map) {
		SQLiteDatabase database = openDatabase();
		database.beginTransaction();
		try {
			// Only rows that already exist are changed; an entry whose thread id has no row
			// updates nothing and adds nothing.
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				database.execSQL("update "+ tableName +" set " + SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("position" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + "=?" + " where "
						+ SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("downpath" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + "=?"
						+ " and "
						+ SqlitePositionStore.class.getSimpleName() + DesCipher.getInstance().encrypt("threadid" + Build.MODEL + Build.ID, SqlitePositionStore.class.getSimpleName()) + "=?", 
						new Object[] { entry.getValue(), DesCipher.getInstance().encrypt(downPath, context.getPackageName()), entry.getKey()});
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
}
