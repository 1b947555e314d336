/*
 * Drives the main activity the way a user would and prints what the screen then shows. It relies
 * on AppTestSupport to start the server, to reset state and to run the main looper. Each step
 * waits through waitUntil: first for the home screen's dictionary name, then, when a phrase is
 * given, for the details fetch to finish before the rows are read.
 */
package com.teltalin.mobile.glosbedictionary;

import android.widget.EditText;
import android.widget.ListView;

import com.teltalin.mobile.glosbedictionary.events.PhraseDetailsFetchedEvent;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's run command: starts the main activity against the stub server. Given a phrase
 * (-Dphrase=...) it types it into the search box, presses the search button and prints the action
 * bar and the rows of the details list; without one it prints the home screen. Not part of the
 * test suite: surefire runs it only when named with -Dtest=AppRunner.
 */
public class AppRunner extends AppTestSupport {

	@Test
	public void run() throws Exception {
		final MainGlosbeDictionaryActivity activity = startMain(new android.content.Intent(android.content.Intent.ACTION_MAIN));
		// An empty default sends the run down the home-screen branch below.
		String phrase = System.getProperty("phrase", "");
		// Waiting for the welcome view first ensures the home screen is built before anything is
		// typed or printed.
		waitUntil("dictionary information", () -> activity.findViewById(R.id.welcome_screen_dictionary_name) != null);
		if (StringUtils.isNotBlank(phrase)) {
			((EditText) activity.findViewById(R.id.searchBox_textEdit)).setText(phrase);
			activity.findViewById(R.id.searchBox_searchButton).performClick();
			// Both conditions must hold, so the rows are read only after a fetch has posted its
			// sticky event and the details list exists.
			waitUntil("phrase details", () -> EventBusService.getEventSticky(PhraseDetailsFetchedEvent.class) != null
					&& activity.findViewById(R.id.phraseDetails_contentList) != null);
		}
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
		if (StringUtils.isBlank(phrase)) {
			// The home screen is printed one text per line, taken from every visible TextView
			// inside the pager.
			System.out.println(StringUtils.join(texts(activity.findViewById(R.id.pager)), "\n"));
			return;
		}
		ListView list = (ListView) activity.findViewById(R.id.phraseDetails_contentList);
		// Passing a null convertView makes the adapter build every row, including rows that would
		// be off screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println(StringUtils.join(texts(list.getAdapter().getView(i, null, list)), " | "));
		}
	}
}
