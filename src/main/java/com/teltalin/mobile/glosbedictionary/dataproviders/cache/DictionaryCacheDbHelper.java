package com.teltalin.mobile.glosbedictionary.dataproviders.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltalin.mobile.glosbedictionary.dataproviders.cache.DictionaryCacheContract.DictionaryCacheDbEntry;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

import java.util.Date;

/**
 * DB Helper to use for accessing Glosbe API response cache.
 */
public class DictionaryCacheDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Increase it to flush the cache when changing the db structure
	 */
    private static final int DB_VERSION = 1;
    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade (or onDowngrade when lowered),
     * which drops and recreates the table, so all cached responses are lost.
     */
    private static final String DB_NAME = "dictionaryCache.db";
    
    // specific SQLlite types and operators:
    private static final String BIGINT_TYPE = " BIG ";
    private static final String TEXT_TYPE = " TEXT ";
    private static final String INTEGER_TYPE = " INTEGER ";
    private static final String COMMA_SEP = ",";
    private static final String AUTOINCREMENT = " AUTOINCREMENT ";
    private static final String PRIMARY_KEY = " PRIMARY KEY ";
    
    /**
     * The table holds query, response and two timestamps in milliseconds since the epoch; both
     * timestamps are set from one Date when a row is inserted.
     */
    private static final String SQL_CREATE_ENTRIES =
    	    "CREATE TABLE " + DictionaryCacheDbEntry.TABLE_NAME + " (" +
    	    DictionaryCacheDbEntry._ID + INTEGER_TYPE + PRIMARY_KEY + AUTOINCREMENT + COMMA_SEP +
    	    DictionaryCacheDbEntry.COLUMN_QUERY + TEXT_TYPE + COMMA_SEP +
    	    DictionaryCacheDbEntry.COLUMN_RESPONSE + TEXT_TYPE + COMMA_SEP +
    	    DictionaryCacheDbEntry.COLUMN_CREATE_DATE + BIGINT_TYPE + COMMA_SEP +
    	    DictionaryCacheDbEntry.COLUMN_LAST_ACCESS_DATE + BIGINT_TYPE +
    	    " );" +
    	    "  CREATE UNIQUE INDEX IF NOT EXISTS " + DictionaryCacheDbEntry.TABLE_NAME + "_" + DictionaryCacheDbEntry.COLUMN_QUERY +
    	    " ON " + DictionaryCacheDbEntry.TABLE_NAME + " (" + DictionaryCacheDbEntry.COLUMN_QUERY + ");";
    
    /**
     * Used by onUpgrade to wipe the whole cache before the table is created again.
     */
    private static final String SQL_DELETE_ENTRIES =
    		"DROP TABLE IF EXISTS " + DictionaryCacheDbEntry.TABLE_NAME;
		
	
	public DictionaryCacheDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// execSQL runs one statement at a time: the table, then its index
		for (String statement : SQL_CREATE_ENTRIES.split(";")) {
			db.execSQL(statement);
		}
	}

	/**
	 * There is no migration: every version change throws away the cached data and rebuilds an
	 * empty table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// TODO incremental migration is not implemented yet
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	/**
	 * By default SQLiteOpenHelper throws on a version downgrade; this routes downgrades to the
	 * same drop-and-recreate path instead.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
	
	/** Get cached response */
	public String getCachedResponse(SQLiteDatabase db, String query) {
		// Stays null when no row matches or when the stored response is null, so callers cannot
		// tell these two cases apart.
		String result = null;
		// getting the cached result:
		String selectWhere = getCacheSelectWhere();
		String[] selectArgs = getCacheSelectWhereArgs(query);
		Cursor cr = db.query(DictionaryCacheDbEntry.TABLE_NAME, new String[]{DictionaryCacheDbEntry.COLUMN_RESPONSE}, 
				selectWhere, selectArgs, null, null, null);
		// The cursor is closed on both branches before returning, so the read holds no open cursor
		// afterwards.
		if (!cr.moveToFirst()) {
			cr.close();
		} else {
			result = cr.getString(0);
			cr.close();
			// Only a non-null hit refreshes lastAccessDate, so that entry survives the next size
			// trim longer.
			if (null != result) {
				// The timestamp write runs on its own thread, so this read returns without waiting
				// for the update.
				updateEntryAccessTimeAsync(db, query);
			}
		}
		return result;
	}
	
	
	/**
	 * Put <code>response</code> into the cache.
	 * If the cache is full, then the objects with the oldest access time
	 * are deleted.
	 */
	public void putResponseIntoCache(SQLiteDatabase db, String query, String response) {
		
		// get current time
		Date now = new Date();
		
		// Create a new map of values, where column names are the keys
		ContentValues newCacheEntry = new ContentValues();
		// Create and access times start equal, so a new entry counts as the most recently used
		// one.
		newCacheEntry.put(DictionaryCacheDbEntry.COLUMN_CREATE_DATE, now.getTime());
		newCacheEntry.put(DictionaryCacheDbEntry.COLUMN_QUERY, query);
		newCacheEntry.put(DictionaryCacheDbEntry.COLUMN_LAST_ACCESS_DATE, now.getTime());
		newCacheEntry.put(DictionaryCacheDbEntry.COLUMN_RESPONSE, response);
		
		// add the response to the cache
		db.insert(DictionaryCacheDbEntry.TABLE_NAME, null, newCacheEntry);
		
		// flush the cache if it's full
		int maxCacheEntries = InfrastructureUtil.getMaxCacheEntries();
		// A limit of zero or less turns trimming off and lets the table grow without bound.
		if (maxCacheEntries > 0) {
			// Keeps the rows with the newest lastAccessDate and deletes the rest. For example,
			// with a limit of 100 and 101 rows after the insert, the single least recently
			// accessed row is removed.
			String flushCacheQuery = "DELETE FROM " + DictionaryCacheDbEntry.TABLE_NAME
					+ " WHERE " + DictionaryCacheDbEntry._ID + " NOT IN " +
					"(SELECT " + DictionaryCacheDbEntry._ID + " FROM " + DictionaryCacheDbEntry.TABLE_NAME + 
					" ORDER BY " + DictionaryCacheDbEntry.COLUMN_LAST_ACCESS_DATE + " DESC LIMIT 0, " + 
					InfrastructureUtil.getMaxCacheEntries()+")";
			// Trimming runs after the insert, so the new row is counted and, having the newest
			// timestamp, is kept.
			db.execSQL(flushCacheQuery);
		}
	}
	
	/**
	 * Update access time for the given query in the cache db in background.
	 */
	private void updateEntryAccessTimeAsync(final SQLiteDatabase db, final String query) {
		// A new thread is started for every cache hit; it updates the database handle passed in by
		// the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// update last access time in the cache:
				ContentValues newFieldValues = new ContentValues();
				Date now = new Date();
				newFieldValues.put(DictionaryCacheDbEntry.COLUMN_LAST_ACCESS_DATE, now.getTime());
				db.update(DictionaryCacheDbEntry.TABLE_NAME, newFieldValues, getCacheSelectWhere(), getCacheSelectWhereArgs(query));
			}
		}).start();
	}
	
	/** used in selection queries */
	private String getCacheSelectWhere() {
		// A parameterised placeholder, so the query text goes in as a bound argument and is never
		// spliced into the SQL.
		return DictionaryCacheDbEntry.COLUMN_QUERY + " = ? ";
	}
	
	/** used in selection queries */
	private String[] getCacheSelectWhereArgs(String query) {
		return new String[] {query};
	}
}
