/*
 * Keeps track of the offline dictionary files on the device and of the dictionaries the server
 * offers. Local dictionaries are found by scanning the internal and external app directories for
 * file names that encode the languages, version, expected size and checksum. Truncated files and
 * duplicate language pairs are deleted during that scan. Remote descriptors are fetched
 * asynchronously when an event arrives, stored, and linked to the local ones on every scan.
 * Downloads are handed to DownloadService2, and its progress, end and out-of-space events clear or
 * set a per-path error that the scan then reports.
 */
package com.teltalin.mobile.glosbedictionary.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.events.CancelDownloadEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesInformationFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryDownloadedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryRemovedEvent;
import com.teltalin.mobile.glosbedictionary.events.GetDictionariesInfoEvent;
import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadEndedEvent;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadErrorNotEnoughSpace;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadProgressEvent;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadService2;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadTask;
import com.teltalin.mobile.glosbedictionary.util.helpers.FsSpaceInfo;
import com.cloudinside.encoding.EncoderException;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionariesManager {

	/**
	 * Progress of the remote info fetch: it stays NOT_FETCHED until onEventAsync sets FETCHING,
	 * then FETCHED or ERROR.
	 */
	public enum RemoteDescriptorsState {
		NOT_FETCHED, FETCHING, FETCHED, ERROR
	}

	// ----------------------
	// Static
	// ----------------------
	private static DictionariesManager instance;
	private static Object mutex = new Object();

	// ----------------------
	// Constants
	// ----------------------
	private static final String DICTIONARY_INFO_PATH = GlosbeConstants.GLOSBE_OFFDICT_REMOTE_URL + "/mobileDictionary/getDictInfo?";

	/**
	 * downloadDictionary completes this query with from, dest and version parameters.
	 */
	private static final String DICTIONARY_DOWNLOAD_PATH = GlosbeConstants.GLOSBE_OFFDICT_REMOTE_URL + "/mobileDictionary/get?";

	private static final String GLOSBE_DICTIONARY_PATTERN = "glosbeDict_LANGUAGEFROM-LANGUAGETO-VERSION-SIZE-CHECKSUM.dat";
	private static final String LOGTAG = "DictionariesManager";
	/**
	 * Groups: 1 source language, 2 target language, 3 version, 4 expected size in bytes, 5
	 * checksum made of letters, digits, plus or underscore with up to two trailing '=' signs.
	 */
	private static final Pattern dictionaryFilePattern = Pattern.compile(getDictionaryFileName("([a-z]+)", "([a-z]+)", "(\\d+)", "(\\d+)", "([a-zA-Z0-9+_]+={0,2})"));

	// ----------------------
	// Instance fields
	// ----------------------

	private List<DictionaryDescriptor> remoteDescriptors;
	private RemoteDescriptorsState remoteDescriptorsFetchingState;

	/**
	 * Download errors keyed by absolute destination path. An out-of-space event sets an entry, any
	 * progress or end event for the same path clears it, and the directory scan reads it.
	 */
	private final Map<String, DictionaryErrorType> dictionaryErrorByPath;

	// ----------------------
	// Instance access
	// ----------------------
	public static DictionariesManager getInstance() {
		// On first use the instance is subscribed to the event bus before the info request is
		// posted. Leftover in-progress files are removed from internal storage before that post.
		if (instance == null) {
			synchronized (mutex) {
				instance = new DictionariesManager();
				EventBusService.register(instance);
				instance.cleanUpOldinProgress();
				EventBusService.post(new GetDictionariesInfoEvent());
			}
		}
		return instance;
	}

	/**
	 * Only destinations whose name matches the dictionary pattern count as dictionary downloads.
	 * The pair taken from groups 1 and 2 is reported, e.g. en-pl.
	 */
	public void onEvent(DownloadEndedEvent e) {
		dictionaryErrorByPath.remove(e.getTask().getDestPath());
		Matcher m = dictionaryFilePattern.matcher(new File(e.getTask().getDestPath()).getName());
		if (m.matches()) {
			EasyTracker.getTracker().sendEvent("Dictionary management", "downloaded", m.group(1) + "-" + m.group(2), null);
			EventBusService.post(new DictionaryDownloadedEvent());
			EventBusService.post(new DictionaryChangedEvent());
		}
	}

	/**
	 * A download that makes progress again no longer counts as failed.
	 */
	public void onEvent(DownloadProgressEvent e) {
		dictionaryErrorByPath.remove(e.getTask().getDestPath());
	}

	public DictionaryDescriptor getCurrentDictionaryIfAvailable() {
		for (DictionaryDescriptor descriptor : getDictionaries()) {
			if (descriptor.isForLanguages(InfrastructureUtil.getFromLanguage(), InfrastructureUtil.getDestLanguage())) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * Internal storage is scanned first, then external storage if it is mounted read-write or
	 * read-only. The scan deletes files as it goes, so calling this changes the disk. Each local
	 * descriptor gets the remote descriptor with the same language pair.
	 */
	public List<DictionaryDescriptor> getDictionaries() {
		Context context = InfrastructureUtil.getCurrentContext();

		List<DictionaryDescriptor> dictionaries = new LinkedList<DictionaryDescriptor>();

		File internalDir = context.getFilesDir();
		getDictionariesFromDir(internalDir, dictionaries);

		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
		}
		if (mExternalStorageAvailable) {
			File externalDir = context.getExternalFilesDir(null);
			getDictionariesFromDir(externalDir, dictionaries);
		}

		// set corresponding remoteDescriptors
		for (DictionaryDescriptor dd : dictionaries) {
			// While the remote list is still empty, before a fetch succeeds, no local descriptor
			// gets a remote descriptor.
			for (DictionaryDescriptor remoteDd : remoteDescriptors) {
				if (dd.getIsoA().equals(remoteDd.getIsoA()) && dd.getIsoB().equals(remoteDd.getIsoB())) {
					dd.setRemoteDescriptor(remoteDd);
				}
			}
		}
		return dictionaries;
	}

	private void cleanUpOldinProgress() {
		removeInProgressDictionariesFromDir(InfrastructureUtil.getCurrentContext().getFilesDir());
	}

	private void removeInProgressDictionariesFromDir(File dir) {
		if (dir == null) {
			return;
		}

		// Make sure it's a valid, non-file path.
		if (dir.exists() && dir.isDirectory()) {
			// Matches names where version, size and checksum are all the literal word inprogress,
			// e.g. glosbeDict_en-pl-inprogress-inprogress-inprogress.dat.
			Pattern dictionaryFilePattern = Pattern.compile(getDictionaryFileName("([a-z]+)", "([a-z]+)", "inprogress", "inprogress", "inprogress"));

			FileFilter filter = new FileFilter() {

				public boolean accept(File pathname) {
					return dictionaryFilePattern.matcher(pathname.getName()).matches();
				}
			};

			for (File dictionaryFile : dir.listFiles(filter)) {
				dictionaryFile.delete();
			}
		} else {
			Log.w("Glosbe", "Unknown dictionaries container directory");
		}
	}

	/**
	 * Adds each matching file in dir to the list as a descriptor, comparing it against entries
	 * already in the list, including those from a directory scanned earlier.
	 */
	private void getDictionariesFromDir(File dir, List<DictionaryDescriptor> allDictionariesList) {
		if (dir == null) {
			return;
		}

		// Make sure it's a valid, non-file path.
		if (dir.exists() && dir.isDirectory()) {
			Log.i(DictionariesManager.class.getName(), "scanning directory: " + dir.getAbsolutePath());

			FileFilter filter = new FileFilter() {

				public boolean accept(File pathname) {
					return dictionaryFilePattern.matcher(pathname.getName()).matches();
				}
			};

			for (File dictionaryFile : dir.listFiles(filter)) {
				Log.i(LOGTAG, "Found dictionary file: " + dictionaryFile.getAbsolutePath());
				Matcher m = dictionaryFilePattern.matcher(dictionaryFile.getName());
				// The filter already matched this name, so find succeeds and all five groups are
				// set.
				m.find();
				String fromLang = m.group(1);
				String destLang = m.group(2);
				Long version = Long.parseLong(m.group(3));
				Long size = Long.parseLong(m.group(4));
				long downloadedBytes = 0;
				String checksum = m.group(5);
				DictionaryDescriptor.State state = DictionaryDescriptor.State.DOWNLOADED;
				DictionaryErrorType errorType = dictionaryErrorByPath.get(dictionaryFile.getAbsolutePath());
				Log.i(LOGTAG, String.format("%s %d %d %d", dictionaryFile.getAbsolutePath(), size, dictionaryFile.length(), size - dictionaryFile.length()));
				// Compares the size encoded in the name with the real length. Example: name size
				// 1000 with 400 bytes on disk is a partial file. If no download is writing it, the
				// file is deleted and reported. Otherwise it is shown as ERROR when an error is
				// recorded for its path, or as DOWNLOADING with 400 bytes done.
				if (size > dictionaryFile.length()) { // if file is truncated
														// delete file
					if (!DownloadService2.isDownloadingToDestFile(dictionaryFile.getAbsolutePath())) {
						String msg = String.format("Deleting corrupted dictionary file: %s-%s %s expectedSize: %d actualSize: %d", fromLang, destLang,
								dictionaryFile.getAbsolutePath(), size, dictionaryFile.length());
						dictionaryFile.delete();
						Log.i(LOGTAG, msg);
						EasyTracker.getTracker().sendException(msg, false);
						continue;
					} else {
						if (errorType != null) {
							state = DictionaryDescriptor.State.ERROR;
						} else {
							state = DictionaryDescriptor.State.DOWNLOADING;
							downloadedBytes = dictionaryFile.length();
						}
					}
				}
				// The version number also serves as the date, read as milliseconds since the
				// epoch.
				DictionaryDescriptor descriptor = new DictionaryDescriptor(fromLang, destLang, size, 0, new Date(version), checksum, version, state, errorType);
				descriptor.setDownloadedBytes(downloadedBytes);
				Log.i(LOGTAG, "State: " + state);
				descriptor.setPath(dictionaryFile);
				// For one language pair only the highest version survives. Against an existing
				// version 5, a new file of version 7 causes the old entry to be removed and its
				// file deleted. A new file of version 3 or 5 is itself deleted instead.
				for (Iterator<DictionaryDescriptor> ddIterator = allDictionariesList.iterator(); ddIterator.hasNext();) {
					DictionaryDescriptor dd = ddIterator.next();
					if (dd.getIsoA().equals(fromLang) && dd.getIsoB().equals(destLang)) {
						if (dd.getVersion() < version) { // delete older dictionary
							ddIterator.remove();
							dd.getPath().delete();
						} else if (dd.getVersion() >= version) { // already have the same
																	// or a newer version
							dictionaryFile.delete();
						}
					}
				}
				// a file deleted above as the same or an older version is not listed
				if (dictionaryFile.exists()) {
					allDictionariesList.add(descriptor);
				}
			}
			Log.i(DictionariesManager.class.getName(), "finished scanning directory: " + dir.getAbsolutePath());
		}

	}

	public DictionariesManager() {
		super();
		this.remoteDescriptors = new ArrayList<DictionaryDescriptor>();
		this.remoteDescriptorsFetchingState = RemoteDescriptorsState.NOT_FETCHED;
		dictionaryErrorByPath = new HashMap<String, DictionaryErrorType>();
	}

	/**
	 * Does nothing when no remote descriptor for the current pair has been fetched.
	 */
	public void downloadDictionary(FsSpaceInfo.StorageMediaType storage) {
		DictionaryDescriptor descriptor = getCurrentDictionaryRemoteDescriptor();
		if (descriptor != null) {
			downloadDictionary(storage, descriptor);
		}
	}

	public void downloadDictionary(FsSpaceInfo.StorageMediaType storage, DictionaryDescriptor descriptor) {
		// Any existing local file for the descriptor is deleted first, so an update replaces the
		// old version.
		if (descriptor.getPath() != null) {
			descriptor.getPath().delete();
		}
		EasyTracker.getTracker().sendEvent("Dictionary management", "download", descriptor.getIsoA() + "-" + descriptor.getIsoB(), null);
		Log.i(DictionariesManager.class.getName(), "Downloading dictionary " + descriptor.getIsoA() + "-" + descriptor.getIsoB());
		// If the encoder throws, the download is abandoned before any file or service work.
		try {
			InfrastructureUtil.getEncoder().encode("Glosbe Mobile " + descriptor.getIsoA() + " - " + descriptor.getIsoB() + " " + new Date().getTime());
		} catch (EncoderException e) {
			Log.e(LOGTAG, "Can't create token", e);
			return;
		}
		// make URL for downloading the dictionary
		String downloadUrl = DICTIONARY_DOWNLOAD_PATH + "from=" + descriptor.getIsoA() + "&dest=" + descriptor.getIsoB() + "&version=" + descriptor.getVersion();

		// make the destination file
		Context context = InfrastructureUtil.getCurrentContext();
		File parentDir = context.getFilesDir();
		// Any storage type other than EXTERNAL uses internal storage.
		if (storage == FsSpaceInfo.StorageMediaType.EXTERNAL) {
			parentDir = context.getExternalFilesDir(null);
		}
		String outputFileName = getDictionaryFileName(descriptor.getIsoA(), descriptor.getIsoB(), String.valueOf(descriptor.getVersion()),
				String.valueOf(descriptor.getSize()), String.valueOf(descriptor.getChecksumForFileName()));
		// The name is built from server-supplied values. If File reads it as containing a path,
		// its name part differs, and the download is refused rather than resolving outside
		// parentDir.
		if (!outputFileName.equals(new File(outputFileName).getName())) {
			Log.e(LOGTAG, "Invalid dictionary file name: " + outputFileName);
			return;
		}
		File outputFile = new File(parentDir, outputFileName);
		// The absolute path serves as both the task key and its destination, matching the paths by
		// which download events and dictionaryErrorByPath are keyed.
		String downloadKey = outputFile.getAbsolutePath();

		// make downloadTask and start download using DownloadService
		Intent intent = new Intent(InfrastructureUtil.getCurrentContext(), DownloadService2.class);
		intent.putExtra("task", new DownloadTask(downloadKey, downloadUrl, outputFile.getAbsolutePath(), descriptor.getMd5(), 1L, 0,
				DownloadTask.DownloadTaskState.NEW, 0, true));
		InfrastructureUtil.getCurrentContext().startService(intent);
		EventBusService.post(new DictionariesChangedEvent());
	}

	public DictionaryDescriptor getCurrentDictionaryRemoteDescriptor() {
		String lang1 = InfrastructureUtil.getFromLanguage().getCode();
		String lang2 = InfrastructureUtil.getDestLanguage().getCode();

		// Codes are put in lexicographic order before isoA and isoB are matched, so a lookup from
		// pl to en becomes en-pl.
		if (lang1.compareTo(lang2) > 0) {
			String tmp = lang1;
			lang1 = lang2;
			lang2 = tmp;
		}

		for (DictionaryDescriptor descriptor : remoteDescriptors) {
			if (descriptor.getIsoA().equals(lang1) && descriptor.getIsoB().equals(lang2)) {
				return descriptor;
			}
		}
		return null;
	}

	public void deleteDictionary(DictionaryDescriptor descriptor) {
		// A null descriptor, or one with no local file, is ignored. Otherwise listeners are told
		// of the removal before the file is deleted.
		if (descriptor == null || descriptor.getPath() == null) {
			return;
		}
		EventBusService.post(new DictionaryRemovedEvent(descriptor.getPath().getAbsolutePath()));
		descriptor.getPath().delete();
		EventBusService.post(new DictionariesChangedEvent());
	}

	public void cancelDictionaryDownload(DictionaryDescriptor dd) {
		// Cancellation is posted for the absolute path, the same key the download task was started
		// with, and then the partial file is deleted.
		EventBusService.post(new CancelDownloadEvent(dd.getPath().getAbsolutePath()));
		dd.getPath().delete();
		EventBusService.post(new DictionariesChangedEvent());
	}

	/**
	 * Requests info for every local pair, plus the current pair if it is not local. Example: with
	 * local en-pl and current fr-de, the list is en, pl, de, fr. On error, the previously stored
	 * remote descriptors are kept.
	 */
	public void onEventAsync(GetDictionariesInfoEvent event) {
		try {
			List<String> langsFromTo = new ArrayList<String>();
			String fromLangCode = InfrastructureUtil.getFromLanguage().getCode();
			String destLangCode = InfrastructureUtil.getDestLanguage().getCode();
			if (fromLangCode.compareTo(destLangCode) > 0) {
				String tmpLangCode = fromLangCode;
				fromLangCode = destLangCode;
				destLangCode = tmpLangCode;
			}
			boolean hasCurrent = false;
			for (DictionaryDescriptor dd : getDictionaries()) {
				langsFromTo.add(dd.getIsoA());
				langsFromTo.add(dd.getIsoB());
				if (dd.getIsoA().equals(fromLangCode) && dd.getIsoB().equals(destLangCode)) {
					hasCurrent = true;
				}
			}
			if (!hasCurrent) {
				langsFromTo.add(fromLangCode);
				langsFromTo.add(destLangCode);
			}
			// The state is FETCHING for the whole blocking HTTP call.
			remoteDescriptorsFetchingState = RemoteDescriptorsState.FETCHING;
			EventBusService.post(new FetchingDictionariesInfoEvent());
			List<DictionaryDescriptor> tmp = this.getDictionariesInfoInternal(langsFromTo.toArray(new String[0]));
			remoteDescriptors = tmp;
			remoteDescriptorsFetchingState = RemoteDescriptorsState.FETCHED;
			EventBusService.post(new DictionariesInformationFetchedEvent(langsFromTo.toArray(new String[0]), tmp));
		} catch (GlosbeException e) {
			Log.e("DictionariesManager", "error when fetching dictionaries info", e);
			remoteDescriptorsFetchingState = RemoteDescriptorsState.ERROR;
			EventBusService.post(new DictionariesInformationFetchedEvent(null, null, true));
		}
	}

	public RemoteDescriptorsState getRemoteDescriptorsState() {
		return remoteDescriptorsFetchingState;
	}

	/**
	 * True when a local file exists for the ordered pair, whether complete or still downloading,
	 * since the scan lists both.
	 */
	public boolean isCurrentOfflineDictionaryAvailableOrBeingDownloaded() {
		String lang1 = InfrastructureUtil.getFromLanguage().getCode();
		String lang2 = InfrastructureUtil.getDestLanguage().getCode();
		if (lang1.compareTo(lang2) > 0) {
			String tmpLang = lang1;
			lang1 = lang2;
			lang2 = tmpLang;
		}
		for (DictionaryDescriptor dd : getDictionaries()) {
			if (dd.getIsoA().equals(lang1) && dd.getIsoB().equals(lang2)) {
				return true;
			}
		}
		return false;
	}

	private List<DictionaryDescriptor> getDictionariesInfoInternal(String... fromToLangs) throws GlosbeException {
		List<DictionaryDescriptor> ret = new ArrayList<DictionaryDescriptor>();
		// Languages come in pairs, from then to, so an odd count is rejected. Two pairs en, pl,
		// de, fr give dict=en-pl&dict=de-fr appended to the info path.
		if (fromToLangs.length % 2 != 0) {
			throw new GlosbeException("Unknown parameters count");
		}

		StringBuilder dictsQueryStr = new StringBuilder();
		dictsQueryStr.append(DICTIONARY_INFO_PATH);
		for (int i = 0; i < fromToLangs.length; i = i + 2) {
			if (i >= 2) {
				dictsQueryStr.append("&");
			}
			dictsQueryStr.append("dict=");
			dictsQueryStr.append(fromToLangs[i]);
			dictsQueryStr.append("-");
			dictsQueryStr.append(fromToLangs[i + 1]);
		}

		String response = HttpUtil.getResponseContent(dictsQueryStr.toString());
		try {
			// Expects a JSON array of objects. A missing or mistyped field aborts the whole parse
			// and surfaces as GlosbeException.
			JSONArray descriptors = new JSONArray(response);
			for (int i = 0; i < descriptors.length(); i++) {
				JSONObject obj = descriptors.getJSONObject(i);
				DictionaryDescriptor dd = new DictionaryDescriptor();
				dd.setChecksum(obj.getString("checksum"));
				dd.setMd5(obj.getString("hash"));
				dd.setVersion(obj.getLong("version"));
				dd.setSize(obj.getLong("size"));
				dd.setWordsCount(obj.getInt("wordCount"));
				dd.setIsoA(obj.getString("from"));
				dd.setIsoB(obj.getString("to"));
				ret.add(dd);
			}
			return ret;
		} catch (JSONException e) {
			Log.e(LOGTAG, "Error when processing response for query: " + dictsQueryStr.toString(), e);
			EasyTracker.getTracker().sendException(String.format("Can't process response to getDictInfo query: %s", dictsQueryStr.toString()), e, false);
			throw new GlosbeException("Can't parse dict info response", e);
		}
	}

	/**
	 * Replaces each placeholder in turn: en, pl, 3, 1000, abc gives
	 * glosbeDict_en-pl-3-1000-abc.dat. Regex groups are also passed here to build the matching
	 * patterns.
	 */
	private static String getDictionaryFileName(String fromLang, String destLang, String version, String size, String checksum) {
		String fileName = GLOSBE_DICTIONARY_PATTERN;
		fileName = fileName.replace("LANGUAGEFROM", fromLang);
		fileName = fileName.replace("LANGUAGETO", destLang);
		fileName = fileName.replace("VERSION", version);
		fileName = fileName.replace("SIZE", size);
		fileName = fileName.replace("CHECKSUM", checksum);
		return fileName;
	}

	/**
	 * Marks the destination as failed for lack of space until a later progress or end event for
	 * that path.
	 */
	public void onEvent(DownloadErrorNotEnoughSpace e) {
		dictionaryErrorByPath.put(e.getTask().getDestPath(), DictionaryErrorType.NO_SPACE_LEFT);
	}

}
