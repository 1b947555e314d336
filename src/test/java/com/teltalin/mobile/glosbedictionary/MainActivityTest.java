/*
 * Checks the first screen after a plain launch against the stub server. It expects the search
 * fragment, a pager with one page, six menu items, and a title, subtitle and welcome text that
 * name the English–polski pair in online mode.
 */
package com.teltalin.mobile.glosbedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.TextView;

import com.teltalin.mobile.glosbedictionary.fragments.SearchBoxFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestSupport {

	@Test
	public void startsOnTheHomeScreenShowingTheCurrentDictionary() throws Exception {
		MainGlosbeDictionaryActivity activity = startMain(new Intent(Intent.ACTION_MAIN));

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.searchFragment) instanceof SearchBoxFragment);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		Menu menu = optionsMenu(activity);
		// Menu.size counts every item in the unwrapped platform menu, including items that are
		// currently hidden.
		assertEquals(6, menu.size());
		assertEquals("English - polski", activity.getTitle().toString());
		assertEquals("Dictionary (online)", activity.getSupportActionBar().getSubtitle());
		assertEquals("English - polski (online)",
				((TextView) activity.findViewById(R.id.welcome_screen_dictionary_name)).getText().toString());
	}
}
