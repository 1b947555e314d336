/*
 * Drives the main activity through Robolectric and the dictionary server: typing into the search
 * box, searching, clicking rows, sharing text and starting QuickTranslationService. Results arrive
 * asynchronously, so each step polls with waitUntil until the lists, pager pages, toasts or
 * notifications reach the expected state. The assertions expect pager page 1 after typing, page 2
 * after a search and page 3 after an image click. One test registers a FailureRecorder on
 * EventBusService to catch what subscribers throw. Another stops the server to check that a phrase
 * fetched earlier still shows while a new one gives the connection error.
 */
package com.teltalin.mobile.glosbedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.model.PhraseImage;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.teltalin.mobile.glosbedictionary.util.LanguagesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class OnlineSearchTest extends AppTestSupport {

	@Test
	public void typingShowsSuggestionsThatGrowAtEitherEnd() throws Exception {
		final MainGlosbeDictionaryActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
		((EditText) activity.findViewById(R.id.searchBox_textEdit)).setText("do");
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The list view may not exist yet, hence the null check. Twenty rows with "do" at index 10
		// means ten suggestions before the typed word and nine after it.
		waitUntil("suggestions", () -> list(activity) != null && list(activity).getCount() == 20);
		final ListView list = list(activity);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("cold", list.getItemAtPosition(9));
		assertEquals("do", list.getItemAtPosition(10));
		assertEquals("garden", list.getItemAtPosition(19));

		// Selecting the last row should load later suggestions. The wait ends when the count grew
		// and "garden" is no longer last, and "garden" still at 19 shows the new rows were added
		// after it.
		list.setSelection(19);
		waitUntil("more after", () -> list.getCount() > 20 && !"garden".equals(list.getItemAtPosition(list.getCount() - 1)));
		assertEquals("garden", list.getItemAtPosition(19));
		// Copied into a local so the lambda below can read it, and so the next wait compares
		// against the size after the append.
		int count = list.getCount();
		// Selecting row 0 should load earlier suggestions. The wait ends once the list grew again
		// and row 0 is no longer "bread".
		list.setSelection(0);
		waitUntil("more before", () -> list.getCount() > count && !"bread".equals(list.getItemAtPosition(0)));
		assertEquals("apple", list.getItemAtPosition(1));
	}

	/**
	 * findViewById gives null until the page holding the list has been created, which the
	 * suggestion wait allows for.
	 */
	private static ListView list(MainGlosbeDictionaryActivity activity) {
		return (ListView) activity.findViewById(R.id.translationsList);
	}

	@Test
	public void searchShowsTheDetailsOrNotFound() throws Exception {
		MainGlosbeDictionaryActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
		search(activity, "dog");
		// Joined into one string so substrings of the rendered rows can be searched; it also
		// serves as the failure message listing every row.
		String rows = detailsRows(activity, "dog").toString();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(rows, rows.contains("pies | a domestic animal"));
		assertTrue(rows, rows.contains("Examples, The dog barks. | Pies szczeka."));
		assertTrue(rows, rows.contains("Similar, dogs — psy"));
		assertTrue(rows, rows.contains("Declension, pies, psa"));

		search(activity, "qwxz");
		// A phrase with no entries must replace the previous phrase's rows with a "Not found" row.
		assertTrue(detailsRows(activity, "qwxz").contains("Not found"));
	}

	@Test
	public void clickingAnImageRowOpensTheImagesPageAndLoadsTheImage() throws Exception {
		final MainGlosbeDictionaryActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
		search(activity, "dog");
		detailsRows(activity, "dog");
		ListView details = (ListView) activity.findViewById(R.id.phraseDetails_contentList);
		// The image row's position depends on how many rows come before it, so it is found by
		// scanning the adapter's items.
		int position = 0;
		while (!(details.getAdapter().getItem(position) instanceof PhraseImage)) {
			position++;
		}
		// getView with a null convertView builds a fresh row to pass to the click.
		View row = details.getAdapter().getView(position, null, details);
		details.performItemClick(row, position, details.getItemIdAtPosition(position));
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Page 3 is the one showing the image; it counts as loaded only when the view is visible
		// and has a drawable.
		waitUntil("image", () -> {
			ImageView image = (ImageView) activity.findViewById(R.id.phrase_image_image);
			return pager.getCurrentItem() == 3 && image != null && image.getVisibility() == View.VISIBLE
					&& image.getDrawable() != null;
		});

		// German has one image of the two: the second image's page gives way without an error
		FailureRecorder recorder = new FailureRecorder();
		// Registered before the language change so that exceptions thrown while the images are
		// refetched are recorded.
		EventBusService.register(recorder);
		InfrastructureUtil.setDestLanguage(LanguagesUtils.getInstance().getLanguageForIsoCode("de"));
		waitUntil("German image", () -> texts(activity.findViewById(R.id.phrase_details_images_pager)).contains("Hund"));
		// An empty list means no subscriber threw while the destination language changed.
		assertEquals(Collections.emptyList(), recorder.failures);
	}

	/** Records what the subscribers throw, which the bus only logs. */
	public static class FailureRecorder {
		final List<Throwable> failures = new ArrayList<Throwable>();

		/**
		 * EventBus of de.greenrobot.event finds subscriber methods by the onEvent name and the
		 * parameter type, so renaming this method would stop the recording.
		 */
		public void onEvent(SubscriberExceptionEvent e) {
			failures.add(e.throwable);
		}
	}

	@Test
	public void sharedTextIsSearched() throws Exception {
		// Imitates another app sharing plain text; the activity must search the EXTRA_TEXT word at
		// startup.
		Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "house");
		ActivityController<MainGlosbeDictionaryActivity> controller = Robolectric.buildActivity(
				MainGlosbeDictionaryActivity.class, shared).setup();
		MainGlosbeDictionaryActivity activity = controller.get();
		assertTrue(detailsRows(activity, "house").toString().contains("dom"));
		// another search, then back from another screen: the shared text is not searched again
		search(activity, "dog");
		detailsRows(activity, "dog");
		// Pausing and resuming imitates coming back from another screen. The sticky
		// GetPhraseDetailsEvent must still name "dog", so resuming did not post a new search for
		// the shared "house".
		controller.pause().resume();
		assertEquals("dog", EventBusService.getEventSticky(GetPhraseDetailsEvent.class).getPhrase());
	}

	@Test
	public void quickTranslationPostsANotificationThatOpensItsWord() throws Exception {
		for (String word : new String[] {"dog", "bird"}) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickTranslationService.class)
					.putExtra(Intent.EXTRA_TEXT, word);
			// Each word gets its own service and start command: flags 0, start id 1.
			Robolectric.buildService(QuickTranslationService.class, intent).create().startCommand(0, 1);
		}
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("notifications", () -> shadowOf(manager).getAllNotifications().size() == 2);
		// The test expects the word's hashCode as the notification id, so a different word adds a
		// notification, while the same word again would replace its own.
		Notification notification = shadowOf(manager).getNotification("dog".hashCode());
		assertEquals("dog: English - polski", shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).getContentText().toString().startsWith("pies\n"));
		// The last saved intent of the PendingIntent is the one expected to carry the word back to
		// the app.
		Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals("dog", opened[opened.length - 1].getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheFirstSuggestionShowsBesideTheList() throws Exception {
		final MainGlosbeDictionaryActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
		((EditText) activity.findViewById(R.id.searchBox_textEdit)).setText("hou");
		assertTrue(detailsRows(activity, "house").toString().contains("dom"));
		assertEquals("house", list(activity).getItemAtPosition(list(activity).getSelectedItemPosition()));
	}

	@Test
	public void aServerThatIsDownShowsTheConnectionErrorUnlessTheAnswerIsCached() throws Exception {
		final MainGlosbeDictionaryActivity activity = startMain(new Intent(Intent.ACTION_MAIN));
		search(activity, "dog");
		detailsRows(activity, "dog");
		// With the server down, the new phrase "cat" can only end in the connection-error toast,
		// while "dog", fetched earlier, must still show its details.
		server("stop");
		search(activity, "cat");
		waitUntil("toast", () -> activity.getString(R.string.Internet_connection_error).equals(ShadowToast.getTextOfLatestToast()));
		search(activity, "dog");
		assertTrue(detailsRows(activity, "dog").contains("pies | a domestic animal"));
	}
}
