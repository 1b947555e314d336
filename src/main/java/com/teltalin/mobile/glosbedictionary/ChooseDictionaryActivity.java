/*
 * Lets the user pick a language for one of two preferences, chosen by the key in the launching
 * intent, and stores the pick before closing. Two action-bar tabs switch the source of the list.
 * POPULAR uses a local list filtered by the adapter. ALL is filled over the event bus: typing
 * posts a GetLanguagesEvent, and the answering LanguagesFetchedEvent replaces the list. List
 * refreshes go through a Handler created with the activity, so the adapter is updated on that
 * thread's looper whichever thread delivers the event.
 */
package com.teltalin.mobile.glosbedictionary;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.teltalin.mobile.glosbedictionary.adapters.LanguagesListAdapter;
import com.teltalin.mobile.glosbedictionary.events.GetLanguagesEvent;
import com.teltalin.mobile.glosbedictionary.events.LanguagesFetchedEvent;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.util.GlosbeConstants;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.teltalin.mobile.glosbedictionary.util.LanguagesUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChooseDictionaryActivity extends BaseEventBusAwareActivity
		implements ActionBar.TabListener {

	private ListView listView;
	private EditText filterEditText;
	private List<Language> languages;
	private LanguagesListAdapter adapter;
	private String key;
	/**
	 * Every message triggers a refresh, whatever its what value; callers send an empty message 0.
	 */
	private Handler updateLanguagesListHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			updateLanguagesList();
		}
	};

	/**
	 * Starts as POPULAR to match the list loaded in onCreate.
	 */
	private ViewType viewType = ViewType.POPULAR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set old look
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar);
		}
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);
		// One tab per enum value, in declaration order, and the tag carries the ViewType to
		// onTabSelected. Tabs are added before setContentView, which is why onTabSelected defers
		// its refresh and checks filterEditText for null.
		for (ViewType viewType : ViewType.values()) {
			ActionBar.Tab tab = getSupportActionBar().newTab();
			tab.setText(viewType.getTextResource());
			tab.setTabListener(this);
			tab.setTag(viewType);
			getSupportActionBar().addTab(tab);
		}
		setContentView(R.layout.activity_choose_dictionary);
		listView = (ListView) findViewById(R.id.chooseDictionaryListView);
		filterEditText = (EditText) findViewById(R.id.chooseDictionaryListView_filter);
		languages = LanguagesUtils.getInstance().getMostPopularLanguages();
		// Sorts in place whatever list LanguagesUtils returns, using Language's natural order.
		Collections.sort(languages);
		adapter = new LanguagesListAdapter(this);
		listView.setAdapter(adapter);
		filterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextQueryChanged(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				final Language lang = adapter.getItem(position);
				// The key passed by the launching preference decides which language is set; an
				// unknown key only logs, and the activity still closes.
				if (key.equals(GlosbeConstants.LANGUAGE_FROM_PREF)) {
					InfrastructureUtil.setFromLanguage(lang);
				} else if (key.equals(GlosbeConstants.LANGUAGE_DEST_PREF)) {
					InfrastructureUtil.setDestLanguage(lang);
				} else {
					Log.e(ChooseDictionaryActivity.class.getName(),
							"Unknown key for a dictionary: " + key);
				}
				finish();
			}
		});
		this.key = this.getIntent().getStringExtra(ChooseDictionaryPreference.EXTRA_PREFERENCE_KEY);
		updateLanguagesList();
	}

	/**
	 * ALL asks for languages matching the query over the bus and shows them when the reply
	 * arrives; POPULAR filters the loaded list locally through the adapter's Filter.
	 */
	private void onTextQueryChanged(String query) {
		if (viewType == ViewType.ALL) {
            EventBusService.post(new GetLanguagesEvent(query));
		} else if (viewType == ViewType.POPULAR) {
			adapter.getFilter().filter(query);
		}
	}

	/**
	 * Replies are dropped unless ALL is active, so a reply arriving after a switch to POPULAR
	 * leaves the list alone.
	 */
	public void onEvent(LanguagesFetchedEvent languagesFetched) {
		if (viewType == ViewType.ALL) {
			languages = languagesFetched.getLanguages();
			updateLanguagesListHandler.sendEmptyMessage(0);
		}
	}

	private void updateLanguagesList() {
		adapter.setLanguages(languages);
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewType = (ViewType) tab.getTag();
		if (viewType == ViewType.POPULAR) {
			languages = LanguagesUtils.getInstance().getMostPopularLanguages();
			updateLanguagesListHandler.sendEmptyMessage(0);
		} else if (viewType == ViewType.ALL) {
			// Empty until a query is typed, because the full list is only fetched for a query.
			languages = new ArrayList<Language>();
			updateLanguagesListHandler.sendEmptyMessage(0);
		}
		// Reapplies non-blank filter text to the new tab. For example, "pol" typed under POPULAR
		// is posted as a fetch when switching to ALL.
		if (filterEditText != null
				&& StringUtils.isNotBlank(filterEditText.getText().toString())) {
			onTextQueryChanged(filterEditText.getText().toString());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// EasyTracker needs a context before the screen view is sent on each start.
		EasyTracker.getInstance().setContext(getApplication());
		EasyTracker.getInstance().getTracker().sendView("choose dictionary");
	}

	private static enum ViewType {
		POPULAR(R.string.popular), ALL(R.string.all);

		private final int textResource;

		private ViewType(int textResource) {
			this.textResource = textResource;
		}

		public int getTextResource() {
			return textResource;
		}
	}
}
