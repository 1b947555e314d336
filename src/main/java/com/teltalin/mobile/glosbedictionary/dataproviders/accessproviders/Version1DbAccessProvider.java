/*
 * Handles format-1 dictionary files by reusing all format-2 reading; it only reports version 1,
 * which supports matches against the info table, and marks such files outdated.
 */
package com.teltalin.mobile.glosbedictionary.dataproviders.accessproviders;

/**
 * Reads dictionary files of format 1. They have the same tables as format 2 and are read the same
 * way; only the format in the info table differs. Such files are still usable but outdated, so the
 * user is asked to download the dictionary again.
 */
public class Version1DbAccessProvider extends Version2DbAccessProvider {

	@Override
	public boolean isOutdated() {
		return true;
	}

	/**
	 * Also the format that {@link #supports(net.sqlcipher.database.SQLiteDatabase)} looks for.
	 */
	@Override
	public int getVersion() {
		return 1;
	}
}
