/*
 * Activity screen that lists dictionaries and lets the user download or update the offline
 * dictionary for the current language pair. onCreate asks for dictionary information over the
 * event bus, wires the views and builds the list. Bus events for dictionary changes, network
 * changes, fetch progress and downloads then trigger refresh or
 * updateMessagesAndButtonsVisibility. A download runs startDownloadProcess, an optional
 * metered-network confirmation, showAvailableStorageOptions and doDownloadDictionary in that
 * order. All of these steps read the descriptorForDownload field, which is set by the download
 * button or by an UpdateDictionaryEvent.
 */
package com.teltalin.mobile.glosbedictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.teltalin.mobile.glosbedictionary.adapters.DictionariesListAdapter;
import com.teltalin.mobile.glosbedictionary.events.DictionariesChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesInformationFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesStateChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.GetDictionariesInfoEvent;
import com.teltalin.mobile.glosbedictionary.events.NetworkConnectedEvent;
import com.teltalin.mobile.glosbedictionary.events.NetworkDisconnectedEvent;
import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;
import com.teltalin.mobile.glosbedictionary.util.DictionariesManager;
import com.teltalin.mobile.glosbedictionary.util.FetchingDictionariesInfoEvent;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.teltalin.mobile.glosbedictionary.util.StringUtils;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadEndedEvent;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadService2;
import com.teltalin.mobile.glosbedictionary.util.download.DownloadStartedEvent;
import com.teltalin.mobile.glosbedictionary.util.helpers.FsSpaceInfo;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class ManageDictionariesActivity extends BaseEventBusAwareActivity {
	private Button downloadDictionaryBtn;
	private View tryAgainFetchingDictInfoView;
	private Button tryAgainFetchingDictInfoBtn;
	private DictionariesListAdapter dictionariesListAdapter;
	private DictionariesManager dictionariesManager;
	/**
	 * Target of the pending download. It is read only later, when the dialogs are answered, so a
	 * new assignment before the user picks a storage changes what gets downloaded.
	 */
	private DictionaryDescriptor descriptorForDownload;
	private TextView noInternetMessage;
	private View fetchingDictInfoView;
	/**
	 * Created in onCreate on the main thread, so the messages it receives run refresh on that
	 * thread.
	 */
	private Handler updateDictionariesHandler;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance();
		EasyTracker.getTracker().sendView("manage dictionaries");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InfrastructureUtil.init(this);
		dictionariesManager = DictionariesManager.getInstance();

		// Below API 14 the ActionBarSherlock theme is set here; it has to come before
		// setContentView, which inflates the views with the theme current at that moment.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar);
		}
		
		setContentView(R.layout.activity_manage_dictionaries);

		// Nothing here waits for an answer; the screen follows the outcome through the bus events
		// handled further down.
		EventBusService.post(new GetDictionariesInfoEvent(InfrastructureUtil
				.getFromLanguage().getCode(), InfrastructureUtil
				.getDestLanguage().getCode()));

		ListView dictionariesList = (ListView) findViewById(R.id.manage_dictionaries_list);
		noInternetMessage = (TextView) findViewById(R.id.activity_manage_dictionaries_no_internet_message);
		fetchingDictInfoView = findViewById(R.id.activity_manage_dictionaries_fetching_information_about_offline_dictionary);
		tryAgainFetchingDictInfoView = findViewById(R.id.activity_manage_dictionaries_fetching_information_about_offline_dictionary_error);
		tryAgainFetchingDictInfoBtn = (Button) findViewById(R.id.activity_manage_dictionaries_try_again_fetching_dictionaries_information_btn);

		dictionariesListAdapter = new DictionariesListAdapter(this);
		// The adapter receives bus events itself and is unregistered in onDestroy, so the bus
		// keeps no reference to it after the activity ends.
		EventBusService.register(dictionariesListAdapter);
		dictionariesList.setAdapter(dictionariesListAdapter);
		downloadDictionaryBtn = (Button) findViewById(R.id.downloadCurrentDictionaryButton);
		downloadDictionaryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateMessagesAndButtonsVisibility shows this button only when the same remote
				// descriptor is non-null.
				descriptorForDownload = dictionariesManager
						.getCurrentDictionaryRemoteDescriptor();
				startDownloadProcess();
			}
		});

		updateDictionariesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh();
			}
		};

		tryAgainFetchingDictInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the no-argument event, unlike the request with language codes sent
				// from onCreate.
				EventBusService.post(new GetDictionariesInfoEvent());
			}
		});

		// Builds the list from what DictionariesManager already holds, before any fetch result
		// arrives.
		refresh();
		DownloadService2.ping();
	}

	/**
	 * Without network only the message views are updated, which brings up the no-internet text. On
	 * a metered network the storage choice waits behind a confirmation dialog, and cancelling that
	 * dialog ends the process with nothing changed.
	 */
	private void startDownloadProcess() {
		if (!InfrastructureUtil.isNetworkAvailable()) {
			updateMessagesAndButtonsVisibility();
		} else {
			if (InfrastructureUtil.isNetworkMetered()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.Download_dictionary_warning)
						.setCancelable(true)
						.setMessage(R.string.Download_dictionary_warning)
						.setPositiveButton(R.string.Download,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										showAvailableStorageOptions();
									}
								}).setNegativeButton(R.string.Cancel, null)
						.show();
			} else {
				showAvailableStorageOptions();
			}
		}
	}

	/**
	 * descriptorForDownload must be set before this call, because its size is read
	 * unconditionally. An existing local copy stays until a storage is chosen.
	 */
	private void showAvailableStorageOptions() {
		long size = descriptorForDownload.getSize();
		// An update carries a remote descriptor, whose size is the one that must fit: a 40 MB
		// local copy with a 55 MB remote one needs 55 MB.
		if (descriptorForDownload.getRemoteDescriptor() != null) {
			size = descriptorForDownload.getRemoteDescriptor().getSize();
		}
		
		final List<FsSpaceInfo> spaceInfos = InfrastructureUtil
				.getAvailableStorageOptions();
		// types and offered are filled in step, so dialog item i labels offered.get(i).
		final ArrayList<String> types = new ArrayList<String>();
		final List<FsSpaceInfo> offered = new ArrayList<FsSpaceInfo>();
		for (FsSpaceInfo info : spaceInfos) {
			// Free space must exceed the size strictly: with 55 MB needed, a storage with exactly
			// 55 MB free is left out.
			if (info.availableSpace - size > 0) {
				offered.add(info);
				types.add(info.type.getName() + " ("
						+ info.getAvailableSpaceHumanReadable() + ")");
			}
		}
		if (!types.isEmpty()) {
			// The -1 leaves no item preselected; picking an item starts the download at once and
			// closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.Download_dictionary_into)
					.setCancelable(true)
					.setSingleChoiceItems(types.toArray(new String[0]), -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									doDownloadDictionary(offered.get(id));
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.Cancel, null).show();
		} else {
			// No storage fits, so the dialog reports the required size instead and offers only a
			// dismiss button.
			new AlertDialog.Builder(this)
					.setTitle(R.string.Not_enough_disk_space)
					.setMessage(
							InfrastructureUtil
									.getLocalizedString(R.string.Please_free_some_disk_space_File_size)
									+ ": "
									+ StringUtils
											.printBytesHumanReadable(size))
					.setPositiveButton(R.string.Cancel, null).show();
		}
	}

	/**
	 * Downloads the remote descriptor when there is one, else the descriptor itself, into the
	 * chosen storage type. An existing local copy is deleted first.
	 */
	private void doDownloadDictionary(FsSpaceInfo fsSpaceInfo) {
		// The old local copy is removed before the new download starts, whichever storage was
		// chosen.
		if (descriptorForDownload != null && descriptorForDownload.getPath() != null && descriptorForDownload.getPath().exists()) {
			dictionariesManager.deleteDictionary(descriptorForDownload);
		}

		// Prefers the remote descriptor, matching the size that showAvailableStorageOptions
		// checked.
		if (descriptorForDownload.getRemoteDescriptor() != null) {
			dictionariesManager.downloadDictionary(fsSpaceInfo.type, descriptorForDownload.getRemoteDescriptor());
		} else {
			dictionariesManager.downloadDictionary(fsSpaceInfo.type, descriptorForDownload);
		}

		// Refreshes right away so the list reflects the deletion and the started download.
		refresh();
	}

	/**
	 * Rebuilds the list in a fixed order: dictionaries for the current language pair, then an
	 * Other dictionaries header string, then the rest.
	 */
	private void refresh() {
		dictionariesListAdapter.clear();
		
		List<DictionaryDescriptor> dictionaries = dictionariesManager.getDictionaries();
		DictionaryDescriptor currentDescriptor = null;
		for (DictionaryDescriptor descriptor : dictionaries) {
			if (descriptor.isForLanguages(InfrastructureUtil.getFromLanguage(), InfrastructureUtil
							.getDestLanguage())) {
				dictionariesListAdapter.addItem(descriptor);
				// Keeps the last match; it serves only the header test below.
				currentDescriptor = descriptor;
			}
		}

		// Example: three dictionaries with one match give match, header, two others. One
		// dictionary that matches gives no header. Two dictionaries with no match give header, two
		// others.
		if ((currentDescriptor == null && !dictionaries.isEmpty())
				|| (currentDescriptor != null && dictionaries.size() > 1)) {
			dictionariesListAdapter.addItem(InfrastructureUtil.getLocalizedString(R.string.Other_dictionaries));
		}

		for (DictionaryDescriptor descriptor : dictionaries) {
			if (!descriptor.isForLanguages(InfrastructureUtil.getFromLanguage(), InfrastructureUtil.getDestLanguage())) {
				dictionariesListAdapter.addItem(descriptor);
			}
		}

		dictionariesListAdapter.notifyDataSetChanged();
		// updateMessagesAndButtonsVisibility, called at the end, sets this button's visibility
		// again from the network and fetch state.
		if (GlosbeService.getInstance().isLocalDataProviderAvailable() && downloadDictionaryBtn != null) {
			downloadDictionaryBtn.setVisibility(View.GONE);
		} else {
			downloadDictionaryBtn.setVisibility(View.VISIBLE);
		}

		updateMessagesAndButtonsVisibility();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusService.unregister(dictionariesListAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Posting to the handler instead of calling refresh here runs the rebuild on the main thread,
	 * whichever thread delivers the event.
	 */
	public void onEvent(DictionariesChangedEvent event) {
		updateDictionariesHandler.sendEmptyMessage(0);
	}

	public void onEvent(DictionariesStateChangedEvent event) {
		updateDictionariesHandler.sendEmptyMessage(0);
	}

	public void onEventMainThread(NetworkConnectedEvent event) {
		updateMessagesAndButtonsVisibility();
	}

	public void onEventMainThread(NetworkDisconnectedEvent event) {
		updateMessagesAndButtonsVisibility();
	}

	/**
	 * Shows at most one of the four views. No network gives the no-internet message. With network,
	 * FETCHING gives the progress view, and FETCHED gives the download button, but only when no
	 * offline copy of the current pair exists or is downloading and the server has one. Any other
	 * state gives the retry view. Every view defaults to GONE, so a view shown earlier is hidden
	 * again when the state moves on.
	 */
	public void updateMessagesAndButtonsVisibility() {
		int noInternetMsgVisibility = View.GONE;
		int downloadDictionaryBtnVisibility = View.GONE;
		int fetchingDictInfoVisibility = View.GONE;
		int tryAgainFetchingDictInfoVisibility = View.GONE;

		if (InfrastructureUtil.isNetworkAvailable()) {
			if (dictionariesManager.getRemoteDescriptorsState() == DictionariesManager.RemoteDescriptorsState.FETCHING) {
				fetchingDictInfoVisibility = View.VISIBLE;
			} else if (dictionariesManager.getRemoteDescriptorsState() == DictionariesManager.RemoteDescriptorsState.FETCHED) {
				if (!dictionariesManager.isCurrentOfflineDictionaryAvailableOrBeingDownloaded()) {
					DictionaryDescriptor dd = dictionariesManager.getCurrentDictionaryRemoteDescriptor();
					// Offered only when the server has a dictionary for the pair. The label is the
					// Download string, "from-dest" local language names and the size in brackets.
					if (dd != null) {
						downloadDictionaryBtnVisibility = View.VISIBLE;
						downloadDictionaryBtn.setText(InfrastructureUtil.getCurrentContext().getResources().getString(R.string.Download)
								+ " " + InfrastructureUtil.getFromLanguage().getLocalName()
								+ "-" + InfrastructureUtil.getDestLanguage().getLocalName()
								+ " (" + StringUtils.printBytesHumanReadable(dd.getSize()) + ")");
					}
				}
			} else {
				tryAgainFetchingDictInfoVisibility = View.VISIBLE;
			}
		} else {
			noInternetMsgVisibility = View.VISIBLE;
		}

		noInternetMessage.setVisibility(noInternetMsgVisibility);
		downloadDictionaryBtn.setVisibility(downloadDictionaryBtnVisibility);
		fetchingDictInfoView.setVisibility(fetchingDictInfoVisibility);
		tryAgainFetchingDictInfoView.setVisibility(tryAgainFetchingDictInfoVisibility);
	}

	public void onEventMainThread(DictionariesInformationFetchedEvent event) {
		refresh();
	}

	public void onEventMainThread(DownloadStartedEvent event) {
		refresh();
	}

	public void onEventMainThread(FetchingDictionariesInfoEvent event) {
		updateMessagesAndButtonsVisibility();
	}

	public void onEventMainThread(DownloadEndedEvent e) {
		refresh();
	}
	
	/**
	 * Acts only when the descriptor has a remote descriptor, so the later steps use the remote
	 * size and download the remote copy, replacing any local file.
	 */
	public void onEventMainThread(UpdateDictionaryEvent e) {
		if (e.getDictionaryDescriptor() != null && e.getDictionaryDescriptor().getRemoteDescriptor() != null) {
			descriptorForDownload = e.getDictionaryDescriptor();
			EasyTracker.getTracker().sendEvent(
					"Dictionary management",
					"update", 
					descriptorForDownload.getIsoA() + "-"
							+ descriptorForDownload.getIsoB(),
					null);
			startDownloadProcess();
		}
	}
}
