/*
 * Checks the settings and menu paths of the main activity under Robolectric. SettingsActivity and
 * ChooseDictionaryActivity are reached by taking the intent the previous activity started,
 * checking its component and building a new activity from it. Preferences and list rows are then
 * clicked directly. Each language change is checked on the main title "from - dest" and on three
 * preference summaries, polled with waitUntil. The keyboard test installs a shadow of
 * InputMethodManager that records the picker request in a static flag.
 */
package com.teltalin.mobile.glosbedictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.teltalin.mobile.glosbedictionary.model.Language;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

public class SettingsTest extends AppTestSupport {

	@Test
	public void choosingALanguageOnEitherTabSetsItAndRefetchesTheShownPhrase() throws Exception {
		final MainGlosbeDictionaryActivity main = startMain(new Intent(Intent.ACTION_MAIN));
		// A phrase is shown first, so that the language change has something to refetch.
		search(main, "dog");
		assertTrue(detailsRows(main, "dog").toString().contains("pies"));
		SettingsActivity settings = openSettings(main);

		ChooseDictionaryActivity popular = chooser(settings, "language_dest");
		// Setting the filter text fires the list's text watchers as typing would.
		type(popular, "deu");
		pick(popular, "German");
		// No new search is made: the already shown "dog" must be fetched again in German.
		waitUntil("refetched details", () -> detailsRows(main, "dog").toString().contains("Hund"));
		// Languages appear by their own names ("Deutsch", "español", "polski"), while pick matches
		// on getEnglishName.
		assertPair(main, settings, "English", "Deutsch");

		ChooseDictionaryActivity all = chooser(settings, "language_from");
		// Tab index 1 is the second tab, the list the variable name calls "all".
		all.getSupportActionBar().selectTab(all.getSupportActionBar().getTabAt(1));
		// The server matches codes too, so only Spanish; the popular list would add Japanese and others.
		type(all, "es");
		pick(all, "Spanish");
		// Only the source language changes; German stays as the destination.
		assertPair(main, settings, "español", "Deutsch");
	}

	@Test
	public void flipSwapsThePairFromSettingsAndFromTheMenu() throws Exception {
		MainGlosbeDictionaryActivity main = startMain(new Intent(Intent.ACTION_MAIN));
		SettingsActivity settings = openSettings(main);

		// Two flips in a row: one from settings, one from the menu, and the second restores the
		// pair.
		click(settings, "flip_languages");
		assertPair(main, settings, "polski", "English");

		// performIdentifierAction with flags 0 runs the menu item as if it had been selected.
		optionsMenu(main).performIdentifierAction(R.id.action_flip_languages, 0);
		assertPair(main, settings, "English", "polski");
	}

	@Test
	public void feedbackStartsAMailChooserForTheFeedbackAddress() throws Exception {
		MainGlosbeDictionaryActivity main = startMain(new Intent(Intent.ACTION_MAIN));

		optionsMenu(main).performIdentifierAction(R.id.action_feedback, 0);

		// Robolectric removes the intent it returns, so each call yields the next started
		// activity.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual mail intent travels inside the chooser as EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"feedback@dictionary.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	@Config(shadows = PickerRecordingInputMethodManager.class)
	public void keyboardItemOpensTheInputMethodPicker() throws Exception {
		MainGlosbeDictionaryActivity main = startMain(new Intent(Intent.ACTION_MAIN));
		// The flag is static and outlives earlier tests, so it is cleared before the action.
		PickerRecordingInputMethodManager.pickerShown = false;

		optionsMenu(main).performIdentifierAction(R.id.action_change_keyboard, 0);

		assertTrue(PickerRecordingInputMethodManager.pickerShown);
	}

	@Test
	public void searchWithOnlineUseOffAndNoOfflineDictionaryShowsTheNoDataSourceAlertAndOffersTheSwitch() throws Exception {
		// Built here rather than through startMain so the controller is kept for pausing and
		// resuming the main activity.
		ActivityController<MainGlosbeDictionaryActivity> controller = Robolectric.buildActivity(
				MainGlosbeDictionaryActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		final MainGlosbeDictionaryActivity main = controller.get();
		SettingsActivity settings = openSettings(main);
		// Main is paused while settings is in front and resumed only after the change, as when
		// returning from settings.
		controller.pause();

		click(settings, "use_online_dictionary");
		// The checkbox starts checked, so one click turns online use off.
		assertFalse(((CheckBoxPreference) preference(settings, "use_online_dictionary")).isChecked());
		controller.resume();
		Menu menu = optionsMenu(main);
		assertTrue(menu.findItem(R.id.action_switch_to_online).isVisible());
		search(main, "dog");

		final String alert = main.getString(R.string.No_data_source_available_connect_or_download);
		// The alert is found by collecting every text under the window's decor view.
		waitUntil("the no-data-source alert", () -> texts(main.getWindow().getDecorView()).contains(alert));

		menu.performIdentifierAction(R.id.action_switch_to_online, 0);
		// After switching, neither switch item is offered any more.
		assertFalse(menu.findItem(R.id.action_switch_to_online).isVisible());
		assertFalse(menu.findItem(R.id.action_switch_to_offline).isVisible());
	}

	/**
	 * Records the picker request, which Robolectric's own shadow does not observe.
	 */
	@Implements(InputMethodManager.class)
	public static class PickerRecordingInputMethodManager extends ShadowInputMethodManager {
		/**
		 * Static because Robolectric creates the shadow instance itself; the test can only read
		 * the result through the class.
		 */
		static boolean pickerShown;

		@Implementation
		protected void showInputMethodPicker() {
			pickerShown = true;
		}
	}

	private static SettingsActivity openSettings(MainGlosbeDictionaryActivity main) throws Exception {
		optionsMenu(main).performIdentifierAction(R.id.action_settings, 0);
		return follow(main, SettingsActivity.class);
	}

	private static ChooseDictionaryActivity chooser(SettingsActivity settings, String key) {
		click(settings, key);
		return follow(settings, ChooseDictionaryActivity.class);
	}

	/**
	 * The started intent must name the expected class; a new activity is then built from it and
	 * run by setup up to resumed.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * PreferenceActivity.findPreference is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private static Preference preference(SettingsActivity settings, String key) {
		return settings.findPreference(key);
	}

	@SuppressWarnings("deprecation")
	private static void click(SettingsActivity settings, String key) {
		preference(settings, key).performClick(settings.getPreferenceScreen());
	}

	private static void type(Activity chooser, String text) {
		((EditText) chooser.findViewById(R.id.chooseDictionaryListView_filter)).setText(text);
	}

	/**
	 * Waits until the list shows only the language, then clicks it.
	 */
	private static void pick(Activity chooser, final String englishName) throws Exception {
		final ListView list = (ListView) chooser.findViewById(R.id.chooseDictionaryListView);
		// Polled because the filtering may finish after setText returns; the cast assumes the
		// chooser's items are Language objects.
		waitUntil(englishName + " alone in the list", () -> list.getAdapter().getCount() == 1
				&& ((Language) list.getAdapter().getItem(0)).getEnglishName().equals(englishName));
		// Clicks row 0 with id 0, after the wait ensured it is the only row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Choosing a language must close the chooser.
		assertTrue(chooser.isFinishing());
	}

	private static void assertPair(final MainGlosbeDictionaryActivity main, SettingsActivity settings,
			String from, String dest) throws Exception {
		// The same "from - dest" text is expected both as the main title and as the flip
		// preference's summary.
		final String pair = from + " - " + dest;
		waitUntil("main title " + pair, () -> pair.equals(main.getTitle().toString()));
		assertEquals(from, preference(settings, "language_from").getSummary());
		assertEquals(dest, preference(settings, "language_dest").getSummary());
		assertEquals(pair, preference(settings, "flip_languages").getSummary());
	}
}
