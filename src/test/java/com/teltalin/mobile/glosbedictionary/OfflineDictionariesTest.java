/*
 * End-to-end tests of offline dictionaries. The manage screen fetches descriptors from the stub
 * server, a download goes through the storage dialog and DownloadService2, and the home screen,
 * subtitle and menu are checked as a dictionary is downloaded, used, switched, updated, damaged or
 * deleted. Setup fakes Wi-Fi, free blocks on both storages and a mounted SD card through
 * Robolectric shadows, and tests change these mid-way. A download starts only when download()
 * takes the service intent that the app recorded and runs DownloadService2 on it. SlowStart holds
 * the download back so that the in-progress row can be read.
 */
package com.teltalin.mobile.glosbedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalin.mobile.glosbedictionary.events.PhraseDetailsFetchedEvent;
import com.teltalin.mobile.glosbedictionary.util.DictionariesManager;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.teltalin.mobile.glosbedictionary.util.LanguagesUtils;
import com.teltalin.mobile.glosbedictionary.util.StringUtils;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadEndedEvent;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadService2;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadStartedEvent;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class OfflineDictionariesTest extends AppTestSupport {

	/**
	 * Read in setup; the tests use it to reach storage paths, connectivity, strings and the
	 * recorded service intents.
	 */
	private Application app;
	/**
	 * Built once per test, so setNetworkConnected(true) always restores the same Wi-Fi info.
	 */
	private NetworkInfo network;
	/**
	 * Each test must set this before calling homeView, homeText or downloadDictionary, which all
	 * read the main activity through it.
	 */
	private MainGlosbeDictionaryActivity main;
	/**
	 * Built on the first download and reused afterwards, so a second download in the same test
	 * reaches the same service instance through startCommand.
	 */
	private ServiceController<DownloadService2> service;

	/** Holds the download thread when it starts, as a slow connection would. */
	public static class SlowStart {
		/**
		 * The test counts this down to let the held download go on.
		 */
		final CountDownLatch release = new CountDownLatch(1);

		public void onEvent(DownloadStartedEvent e) throws InterruptedException {
			// The 20-second cap means a test that never releases the latch still lets the download
			// continue eventually.
			release.await(20, TimeUnit.SECONDS);
		}
	}

	@Before
	public void onWifiWithSpaceAndAnSdCard() {
		app = RuntimeEnvironment.getApplication();
		// on Wi-Fi, so that no metered-connection warning comes first
		network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// Uses the Wi-Fi info built just above it.
		setNetworkConnected(true);
		// Gives 100000 free and available blocks on both the files directory and the external one,
		// so either storage has room for the dictionary.
		setFreeBlocks(100000);
		// The external storage is offered only while it is mounted; later assertions depend on
		// this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void offersTheDictionaryAndDownloadsItIntoTheChosenStorage() throws Exception {
		// the server has no dictionary for English and Nederlands: nothing to offer
		main = startMain(new Intent(Intent.ACTION_MAIN));
		// The language is switched before the manage screen starts, so that screen fetches
		// descriptors for the pair with nothing to offer.
		InfrastructureUtil.setDestLanguage(LanguagesUtils.getInstance().getLanguageForIsoCode("nl"));
		ActivityController<ManageDictionariesActivity> none = startManage();
		// shown() is also 0 in any state where none of the four views is visible, so the
		// descriptor state must also be FETCHED before the empty offer counts.
		waitUntil("nothing offered", () -> shown(none.get()) == 0
				&& DictionariesManager.getInstance().getRemoteDescriptorsState() == DictionariesManager.RemoteDescriptorsState.FETCHED);
		// The screen is taken through pause, stop and destroy, then the test checks that the
		// stored context has moved off the destroyed activity.
		none.pause().stop().destroy();
		assertNotSame(none.get(), InfrastructureUtil.getCurrentContext());
		InfrastructureUtil.setDestLanguage(LanguagesUtils.getInstance().getLanguageForIsoCode("pl"));

		// The home screen offers a download while no offline en–pl dictionary exists.
		assertTrue(homeView(R.id.welcome_screen_dictionary_download_btn).isShown());
		ManageDictionariesActivity manage = startManage().get();
		waitForOffer(manage);
		// The button label carries the size that the server reports, formatted the same way the
		// app formats it.
		assertEquals("Download English-polski (" + StringUtils.printBytesHumanReadable(serverSize()) + ")",
				((TextView) manage.findViewById(R.id.downloadCurrentDictionaryButton)).getText().toString());

		SlowStart slow = new SlowStart();
		EventBusService.register(slow);
		// too little room inside: the SD card is the only choice offered
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 1, 1);
		manage.findViewById(R.id.downloadCurrentDictionaryButton).performClick();
		File file = download(manage, 0);
		assertEquals(app.getExternalFilesDir(null), file.getParentFile());
		// The row reads 0% because SlowStart is still holding the download.
		waitUntil("progress in the row", () -> row(manage).equals(
				Arrays.asList("English - polski", StringUtils.printBytesHumanReadable(serverSize()), "Cancel", "Downloading 0%")));
		// Releasing the latch lets the download run to its end.
		slow.release.countDown();

		waitUntil("downloaded row", () -> row(manage).contains("Delete"));
		// The finished file must be exactly the size that the server reports.
		assertEquals(serverSize(), file.length());
		waitUntil("home screen offline", () -> "English - polski (offline)".equals(homeText(R.id.welcome_screen_dictionary_name)));
		assertFalse(homeView(R.id.welcome_screen_dictionary_download_btn).isShown());
		assertFalse(manage.findViewById(R.id.downloadCurrentDictionaryButton).isShown());
		assertEquals("Dictionary (offline)", main.getSupportActionBar().getSubtitle());
	}

	@Test
	public void downloadedDictionaryAnswersOfflineCanBeCheckedOnlineAndTheMenuSwitchesBetweenThem() throws Exception {
		main = startMain(new Intent(Intent.ACTION_MAIN));
		downloadDictionary(startManage().get());
		search(main, "dog");
		// Offline answers have no Images row, while the online answer reached through the last row
		// does, so the presence of Images tells the two sources apart.
		assertFalse(detailsRows(main, "dog").contains("Images"));
		ListView details = (ListView) main.findViewById(R.id.phraseDetails_contentList);
		// The last row of the list is the view that switches this phrase to an online lookup.
		View checkOnline = details.getAdapter().getView(details.getAdapter().getCount() - 1, null, details);
		assertEquals(main.getString(R.string.Check_in_online_Glosbe), ((TextView) checkOnline).getText().toString());
		assertTrue(checkOnline.getVisibility() == View.VISIBLE);
		checkOnline.performClick();
		assertTrue(detailsRows(main, "dog").contains("Images"));

		// With no network and no server, the next search can be answered only from the downloaded
		// file.
		setNetworkConnected(false);
		server("stop");

		search(main, "cat");
		List<String> rows = detailsRows(main, "cat");
		// Row 1 holds the first translation, right below the phrase header.
		assertTrue(rows.toString(), rows.get(1).startsWith("kot"));
		// every translation's row carries the examples, each shown once
		int examples = rows.indexOf("Examples");
		assertEquals(Arrays.asList("The cat is asleep. | Kot śpi.", "Our cat likes milk. | Nasz kot lubi mleko."),
				rows.subList(examples + 1, examples + 3));
		assertEquals(1, Collections.frequency(rows, "The cat is asleep. | Kot śpi."));
		waitUntil("offline suggestions", () -> {
			ListView suggestions = (ListView) main.findViewById(R.id.translationsList);
			// The suggestions list must have more than ten items, with "cat" at index 10.
			return suggestions != null && suggestions.getCount() > 10 && "cat".equals(suggestions.getItemAtPosition(10));
		});
		// The sticky event records which provider answered; LOCAL confirms the file was used.
		assertEquals(GlosbeService.AvailableDataProviders.LOCAL,
				EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class).getDataProvider());

		Menu menu = optionsMenu(main);
		// Only the switch to the other mode is shown: online while offline, and offline after
		// switching.
		assertTrue(menu.findItem(R.id.action_switch_to_online).isVisible());
		assertFalse(menu.findItem(R.id.action_switch_to_offline).isVisible());
		menu.performIdentifierAction(R.id.action_switch_to_online, 0);
		waitUntil("online subtitle", () -> "Dictionary (online)".equals(main.getSupportActionBar().getSubtitle()));
		assertTrue(menu.findItem(R.id.action_switch_to_offline).isVisible());
		assertFalse(menu.findItem(R.id.action_switch_to_online).isVisible());

		menu.performIdentifierAction(R.id.action_switch_to_offline, 0);
		waitUntil("offline subtitle", () -> "Dictionary (offline)".equals(main.getSupportActionBar().getSubtitle()));
		assertTrue(menu.findItem(R.id.action_switch_to_online).isVisible());
		assertFalse(menu.findItem(R.id.action_switch_to_offline).isVisible());
	}

	@Test
	public void cancelDuringTheDownloadAndDeleteRemoveTheFile() throws Exception {
		main = startMain(new Intent(Intent.ACTION_MAIN));
		ManageDictionariesActivity manage = startManage().get();
		waitForOffer(manage);
		SlowStart slow = new SlowStart();
		EventBusService.register(slow);
		manage.findViewById(R.id.downloadCurrentDictionaryButton).performClick();
		File file = download(manage, 0);
		waitUntil("downloading row", () -> row(manage).contains("Cancel"));
		// The cancel happens while SlowStart still holds the download; only afterwards is the
		// download released.
		rowButton(manage, R.id.row_dictionary_cancel_btn).performClick();
		slow.release.countDown();
		// After cancelling, the partial file is gone, the list is empty and the download offer is
		// back.
		waitUntil("cancelled", () -> !file.exists() && list(manage).getAdapter().getCount() == 0
				&& manage.findViewById(R.id.downloadCurrentDictionaryButton).isShown());

		// The second download goes through the same service controller that the cancelled download
		// used.
		File downloaded = downloadDictionary(manage);
		rowButton(manage, R.id.row_dictionary_delete_btn).performClick();
		waitUntil("deleted", () -> !downloaded.exists() && list(manage).getAdapter().getCount() == 0
				&& "Dictionary (online)".equals(main.getSupportActionBar().getSubtitle())
				&& homeView(R.id.welcome_screen_dictionary_download_btn).isShown());
		Menu menu = optionsMenu(main);
		// With no offline dictionary left, neither menu switch is visible.
		assertFalse(menu.findItem(R.id.action_switch_to_online).isVisible());
		assertFalse(menu.findItem(R.id.action_switch_to_offline).isVisible());
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAndUpdatingReplacesTheFile() throws Exception {
		main = startMain(new Intent(Intent.ACTION_MAIN));
		ActivityController<ManageDictionariesActivity> first = startManage();
		File old = downloadDictionary(first.get());
		assertFalse(homeView(R.id.home_screen_new_version_available_message).isShown());
		// The admin endpoint publishes a newer en–pl file and returns its version, which the
		// file-name check below uses.
		long version = new JSONObject(serverGet("/admin/publish?dict=en-pl")).getLong("version");
		// The second manage screen is started after publishing, so its row reflects the newer
		// version.
		first.pause().stop().destroy();

		ManageDictionariesActivity manage = startManage().get();
		waitUntil("update action", () -> row(manage).contains("Update"));
		waitUntil("new version message", () -> homeView(R.id.home_screen_new_version_available_message).isShown());
		// leaving the storage choice keeps the old file
		rowButton(manage, R.id.row_dictionary_update_btn).performClick();
		// Pressing the negative button closes the storage dialog without a download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(old.exists());
		rowButton(manage, R.id.row_dictionary_update_btn).performClick();
		File updated = download(manage, 0);
		waitUntil("updated", () -> row(manage).contains("Delete") && updated.length() == serverSize());
		// The new file's name starts with the pair and the published version, followed by a dash.
		assertTrue(updated.getName(), updated.getName().startsWith("glosbeDict_en-pl-" + version + "-"));
		// Once the update is in place, the old file is removed.
		assertFalse(old.exists());
		assertFalse(row(manage).contains("Update"));
		waitUntil("message gone", () -> !homeView(R.id.home_screen_new_version_available_message).isShown());
	}

	@Test
	public void oldFormatFileStillReadsAndAFileThatFailsToOpenIsDeletedReportedAndAlerted() throws Exception {
		main = startMain(new Intent(Intent.ACTION_MAIN));
		File file = downloadDictionary(startManage().get());
		whileTheDictionaryIsClosed(() -> {
			// While the pair is switched away, the test rewrites the format row of the info table
			// directly in the SQLite file.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues format = new ContentValues();
			format.put("value", "1");
			db.update("info", format, "name = ?", new String[] { "format" });
			db.close();
		});
		// Coming back to the pair raises the new-version toast, and the file still answers
		// searches locally.
		assertEquals(app.getString(R.string.New_dictionary_version_available), ShadowToast.getTextOfLatestToast());
		search(main, "cat");
		assertTrue(detailsRows(main, "cat").get(1).startsWith("kot"));
		assertEquals(GlosbeService.AvailableDataProviders.LOCAL,
				EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class).getDataProvider());

		long length = file.length();
		// The count of error reports is taken now, so the check at the end can expect exactly one
		// more.
		int reports = Integer.parseInt(serverGet("/api/reportError/count").trim());
		whileTheDictionaryIsClosed(() -> {
			RandomAccessFile garbage = new RandomAccessFile(file, "rw");
			// Overwrites the whole file with zero bytes of the same length, so it no longer opens
			// as a database.
			garbage.write(new byte[(int) length]);
			garbage.close();
		});
		String alert = app.getString(R.string.Cant_open_offline_dictionary_please_dowload_once_again);
		// The alert is found among the texts of the window's decor view.
		waitUntil("can't-open alert", () -> texts(main.getWindow().getDecorView()).contains(alert));
		// The file that failed to open is deleted, the mode falls back to online, and one error
		// report reaches the server.
		assertFalse(file.exists());
		waitUntil("online again", () -> "Dictionary (online)".equals(main.getSupportActionBar().getSubtitle()));
		waitUntil("error report", () -> Integer.parseInt(serverGet("/api/reportError/count").trim()) == reports + 1);
	}

	@Test
	public void noNetworkAndAFailedFetchShowTheirMessagesAndTryAgainFetches() throws Exception {
		setNetworkConnected(false);
		server("stop");
		main = startMain(new Intent(Intent.ACTION_MAIN));
		ManageDictionariesActivity manage = startManage().get();
		// With no network and no server, the manage screen shows only the no-internet message.
		waitUntil("no-internet message", () -> shown(manage) == R.id.activity_manage_dictionaries_no_internet_message);

		setNetworkConnected(true);
		// The connectivity broadcast makes the screen try again; with the server still down, it
		// shows the fetch error instead.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("try again", () -> shown(manage) == R.id.activity_manage_dictionaries_fetching_information_about_offline_dictionary_error);

		server("start");
		manage.findViewById(R.id.activity_manage_dictionaries_try_again_fetching_dictionaries_information_btn).performClick();
		// Once the server is back, the try-again button leads to the download offer.
		waitUntil("download offer", () -> shown(manage) == R.id.downloadCurrentDictionaryButton);
	}

	/** Records how downloads go. */
	public static class DownloadRecorder {
		/**
		 * volatile, because the download thread sets these fields and the test thread reads them.
		 */
		volatile boolean started;
		volatile boolean ended;

		public void onEvent(DownloadStartedEvent e) {
			started = true;
		}

		public void onEvent(DownloadEndedEvent e) {
			ended = true;
		}
	}

	@Test
	public void aDownloadWhoseMd5DiffersIsDeleted() throws Exception {
		main = startMain(new Intent(Intent.ACTION_MAIN));
		ManageDictionariesActivity manage = startManage().get();
		waitForOffer(manage);
		manage.findViewById(R.id.downloadCurrentDictionaryButton).performClick();
		// The storage dialog is answered by hand here, because download() would run the service on
		// the unchanged intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = taskIntent();
		DownloadTask task = (DownloadTask) intent.getSerializableExtra(DownloadService2.EXTRA_TASK);
		// as if the transfer had been corrupted: the file no longer matches
		intent.putExtra(DownloadService2.EXTRA_TASK, new DownloadTask(task.getKey(), task.getUrl(), task.getDestPath(),
				"00000000000000000000000000000000", 1L, 0, DownloadTask.DownloadTaskState.NEW, 0, true));
		DownloadRecorder recorder = new DownloadRecorder();
		EventBusService.register(recorder);
		// The service runs on this altered intent, outside the shared service field.
		Robolectric.buildService(DownloadService2.class, intent).create().startCommand(0, 1);

		File file = new File(task.getDestPath());
		// Waits until the download has started, is no longer running for that path, its file is
		// gone and the offer shows again.
		waitUntil("failed download removed", () -> recorder.started && !DownloadService2.isDownloadingToDestFile(file.getPath())
				&& !file.exists() && manage.findViewById(R.id.downloadCurrentDictionaryButton).isShown());
		// A download that fails its check never posts DownloadEndedEvent.
		assertFalse(recorder.ended);
	}

	@Test
	public void tooLittleSpaceShowsTheNotEnoughSpaceDialog() throws Exception {
		main = startMain(new Intent(Intent.ACTION_MAIN));
		ManageDictionariesActivity manage = startManage().get();
		waitForOffer(manage);
		// Sets one block on both storages, so neither has room for the dictionary.
		setFreeBlocks(1);
		manage.findViewById(R.id.downloadCurrentDictionaryButton).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not enough disk space", shadowOf(dialog).getTitle().toString());
		assertEquals("Please free some disk space. File size: " + StringUtils.printBytesHumanReadable(serverSize()),
				shadowOf(dialog).getMessage().toString());
		// No task intent was recorded, so the download service was never asked to start.
		assertNull(taskIntent());
	}

	private void setFreeBlocks(int blocks) {
		// Both storages get the same block counts.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, blocks, blocks);
		ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, blocks, blocks);
	}

	private void setNetworkConnected(boolean connected) {
		// A null active network makes the connectivity manager report no connection.
		shadowOf(connectivity()).setActiveNetworkInfo(connected ? network : null);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static void waitForOffer(ManageDictionariesActivity manage) throws Exception {
		waitUntil("download offer", () -> manage.findViewById(R.id.downloadCurrentDictionaryButton).isShown());
	}

	private static ActivityController<ManageDictionariesActivity> startManage() {
		// Returns the controller, so a test can later take the screen through pause, stop and
		// destroy.
		return Robolectric.buildActivity(ManageDictionariesActivity.class).setup();
	}

	/** Downloads the current dictionary into the internal storage and waits until it is in use. */
	private File downloadDictionary(ManageDictionariesActivity manage) throws Exception {
		waitForOffer(manage);
		manage.findViewById(R.id.downloadCurrentDictionaryButton).performClick();
		// Item 0 is the first storage the dialog offers, which is the internal one when both have
		// room.
		File file = download(manage, 0);
		waitUntil("offline dictionary in use", () -> row(manage).contains("Delete")
				&& "Dictionary (offline)".equals(main.getSupportActionBar().getSubtitle()));
		return file;
	}

	/**
	 * Picks the storage from the open dialog and runs the download service with the intent the app
	 * started.
	 */
	private File download(ManageDictionariesActivity manage, int storage) throws Exception {
		// The item index follows the order in which the dialog lists the storages.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(storage);
		Intent intent = taskIntent();
		// The first call builds and creates the service; later calls only pass the new intent to
		// the same instance.
		if (service == null) {
			service = Robolectric.buildService(DownloadService2.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, 1);
		// The destination path of the file comes from the task carried in the intent.
		return new File(((DownloadTask) intent.getSerializableExtra(DownloadService2.EXTRA_TASK)).getDestPath());
	}

	private Intent taskIntent() {
		Intent intent;
		// Each call takes the next recorded intent off the queue, so intents without a task are
		// dropped. The result is null once the queue is empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.hasExtra(DownloadService2.EXTRA_TASK)) {
				return intent;
			}
		}
		return null;
	}

	/** Closes the offline dictionary by choosing another pair, changes the file, and comes back. */
	private void whileTheDictionaryIsClosed(ThrowingRunnable change) throws Exception {
		// The change runs while another pair is selected.
		InfrastructureUtil.setDestLanguage(LanguagesUtils.getInstance().getLanguageForIsoCode("de"));
		change.run();
		// Switching back makes the app open the changed file again, which is when the tests expect
		// the toast or the alert.
		InfrastructureUtil.setDestLanguage(LanguagesUtils.getInstance().getLanguageForIsoCode("pl"));
	}

	private interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static long serverSize() throws Exception {
		// Reads the size field of the first object in the info array that the server returns for
		// en–pl.
		return new JSONArray(serverGet("/mobileDictionary/getDictInfo?dict=en-pl")).getJSONObject(0).getLong("size");
	}

	private static ListView list(ManageDictionariesActivity manage) {
		return (ListView) manage.findViewById(R.id.manage_dictionaries_list);
	}

	/** The texts of the first dictionary row, as the list draws it now. */
	private static List<String> row(ManageDictionariesActivity manage) {
		ListView list = list(manage);
		// An empty list makes contains and equals checks fail quietly while the row is still
		// missing, so waits keep going instead of throwing.
		return list.getAdapter().getCount() == 0 ? Collections.<String> emptyList()
				: texts(list.getAdapter().getView(0, null, list));
	}

	private static View rowButton(ManageDictionariesActivity manage, int id) {
		ListView list = list(manage);
		// Builds row 0 anew, as row() does, and looks up the button inside it.
		return list.getAdapter().getView(0, null, list).findViewById(id);
	}

	/** Which one of the manage screen's message, progress and download views shows. */
	private static int shown(ManageDictionariesActivity manage) {
		int shown = 0;
		for (int id : new int[] { R.id.activity_manage_dictionaries_no_internet_message,
				R.id.activity_manage_dictionaries_fetching_information_about_offline_dictionary,
				R.id.activity_manage_dictionaries_fetching_information_about_offline_dictionary_error,
				R.id.downloadCurrentDictionaryButton }) {
			if (manage.findViewById(id).getVisibility() == View.VISIBLE) {
				// The result is 0 when none of the views is visible, -1 when more than one is, and
				// otherwise the visible view's id. For example, if the fetching view and the error
				// view are both visible, the result is -1.
				shown = shown == 0 ? id : -1;
			}
		}
		return shown;
	}

	private View homeView(int id) {
		return main.findViewById(id);
	}

	private String homeText(int id) {
		return ((TextView) homeView(id)).getText().toString();
	}
}
