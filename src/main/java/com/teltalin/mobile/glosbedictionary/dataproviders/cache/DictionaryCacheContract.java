/*
 * Names the cache table and its columns; DictionaryCacheDbHelper builds all its SQL from these
 * constants, and _ID comes from BaseColumns.
 */
package com.teltalin.mobile.glosbedictionary.dataproviders.cache;

import android.provider.BaseColumns;

/**
 * Holds the cache database schema details.
 */
public class DictionaryCacheContract {

	/*
	 * Define the cache database schema. 
	 */
    public static abstract class DictionaryCacheDbEntry implements BaseColumns {
    	
        public static final String TABLE_NAME = "glosbeApiCache";
        public static final String COLUMN_QUERY = "query";
        public static final String COLUMN_RESPONSE = "response";
        public static final String COLUMN_CREATE_DATE = "createDate";
        /**
         * Epoch milliseconds; eviction keeps the most recently accessed rows.
         */
        public static final String COLUMN_LAST_ACCESS_DATE = "lastAccessDate";
    }
}
