package com.teltalin.mobile.glosbedictionary.dataproviders.cache;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

/**
 * Service for caching Glosbe API responses.
 */
public class DictionaryCacheService {
	/** db helper to work with the cache */
	private DictionaryCacheDbHelper cacheDbHelper;
	
	/** database to work with */
	private SQLiteDatabase db;
	
	/** singleton instance of DictionaryCacheService */
	private static volatile DictionaryCacheService instance;

	/** avoid instantiation */
	private DictionaryCacheService() {
		// The helper keeps whatever context InfrastructureUtil returns on the first cache call.
		cacheDbHelper = new DictionaryCacheDbHelper(InfrastructureUtil.getCurrentContext());
		// The first call to getInstance opens or creates the database file on the calling thread.
		db = cacheDbHelper.getWritableDatabase();
		// start with an empty cache table
		cacheDbHelper.onUpgrade(db, 1, 1);
	}
	
	/**
	 * Errors are logged rather than thrown, so a failed write only means the response is not
	 * cached.
	 */
	public static void putResponseIntoCache(String query, String response) {
		try {
			getInstance().cacheDbHelper.putResponseIntoCache(
					getInstance().db, query, response);
		} catch (Throwable e) {
			// cache access failure should not break the app
			Log.e(DictionaryCacheService.class.getSimpleName(),
					"Can't access cache", e);
		}
	}
	
	/**
	 * Returns null on a miss and also when the cache cannot be read, so callers should treat null
	 * as "fetch again".
	 */
	public static String getCachedResponse(String query) {
		String result = null;
		try {
			result = getInstance().cacheDbHelper.getCachedResponse(
					getInstance().db, query);
		} catch (Throwable e) {
			// cache access failure should not break the app
			Log.e(DictionaryCacheService.class.getSimpleName(),
					"Can't access cache", e);
		}
		return result;
	}
	
	/**
	 * Unlike the two methods above, this one catches nothing, so database errors reach the caller.
	 * Versions 1,1 only trigger the drop-and-recreate.
	 */
	public static void flushTheCache() {
		getInstance().cacheDbHelper.onUpgrade(
				getInstance().db, 1, 1);
	}
	
	/**
	 * 
	 * @return DictionaryCacheService singleton instance.
	 */
	private static DictionaryCacheService getInstance() {
        // The lock is taken only while no instance exists yet; the second check stops two threads
        // from each creating a helper.
        if(instance == null) {
            synchronized (DictionaryCacheService.class) {
                if (instance == null) {
                    instance = new DictionaryCacheService();
                }
            }
        }
        return instance;
    }
}
