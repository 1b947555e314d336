/*
 * Pairs a storage kind with the number of bytes free on it. The kind's display name is looked up
 * from a string resource each time it is asked for, and the byte count is formatted for display
 * only on request.
 */
package com.teltalin.mobile.glosbedictionary.util.helpers;

import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.teltalin.mobile.glosbedictionary.util.StringUtils;

/**
 * Free space on one storage a dictionary can be downloaded to.
 */
public class FsSpaceInfo {

	/**
	 * Where a dictionary file is kept: the application's files directory or its directory on the
	 * external storage.
	 */
	public enum StorageMediaType {
		/**
		 * Each constant keeps only a string resource id, so getName resolves the label when it is
		 * called rather than when the enum is loaded.
		 */
		INTERNAL(R.string.internal_storage), EXTERNAL(R.string.external_storage);

		private final int nameId;

		private StorageMediaType(int nameId) {
			this.nameId = nameId;
		}

		/**
		 * The name shown to the user, in the language of the device.
		 */
		public String getName() {
			return InfrastructureUtil.getLocalizedString(nameId);
		}
	}

	public final StorageMediaType type;

	/** Bytes available to the application on that storage. */
	public final long availableSpace;

	public FsSpaceInfo(StorageMediaType type, long availableSpace) {
		this.type = type;
		this.availableSpace = availableSpace;
	}

	/**
	 * The formatting is left to StringUtils.printBytesHumanReadable, which the tests also use to
	 * build the labels they expect, so both sides agree.
	 */
	public String getAvailableSpaceHumanReadable() {
		return StringUtils.printBytesHumanReadable(availableSpace);
	}

	@Override
	public String toString() {
		// Prints the constant's name and the raw byte count, for example "EXTERNAL: 1048576", not
		// the localized name.
		return type + ": " + availableSpace;
	}
}
