/*
 * Base class for Robolectric tests that run the real activities against a stub HTTP server. Before
 * each test it starts the server and empties the application state; after each test it waits for
 * the bus's executor to go idle and empties that state again. Private fields and methods of
 * EventBus, ActionBarSherlock and the singletons are reached by reflection through field(). Tests
 * advance the main looper while polling a condition in waitUntil. They read the screen back as
 * lists of TextView texts through texts() and detailsRows().
 */
package com.teltalin.mobile.glosbedictionary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.teltalin.mobile.glosbedictionary.dataproviders.DatabaseDataProvider;
import com.teltalin.mobile.glosbedictionary.dataproviders.cache.DictionaryCacheService;
import com.teltalin.mobile.glosbedictionary.util.DictionariesManager;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.teltalin.mobile.glosbedictionary.util.LanguagesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Starts the stub server (once per JVM, through the system class loader, so every Robolectric
 * sandbox shares it) and gives each test a fresh application: the singletons and the bus that
 * outlive a test in the sandbox are emptied before and after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * Read from the stub.port system property, with 18765 as the default. Both server() and
	 * serverGet() use this value, so the client always targets the port the server was started on.
	 */
	protected static final int PORT = Integer.getInteger("stub.port", 18765);

	@Before
	public void startServerAndReset() throws Exception {
		// Runs before every test, so a test that called server("stop") does not leave the next
		// test without a server.
		server("start");
		resetApplication();
	}

	/**
	 * Lets the bus's background work end first, so that none of it reaches the next test.
	 */
	@After
	public void reset() throws Exception {
		// The bus sits in a private static field of EventBusService, and its executor in a private
		// field of EventBus, so both are read by reflection.
		EventBus bus = (EventBus) field(EventBusService.class, "eventBus").get(null);
		final ThreadPoolExecutor executor = (ThreadPoolExecutor) field(EventBus.class, "executorService").get(bus);
		// Resetting while a background delivery is still running could let that delivery post into
		// the next test's emptied bus, so the reset waits for the active count to reach zero.
		waitUntil("the bus's background threads", () -> executor.getActiveCount() == 0);
		resetApplication();
	}

	/**
	 * Starts (on the test port) or stops the stub server.
	 */
	protected static void server(String method) throws Exception {
		// Loading the class with initialization through the system class loader keeps its static
		// state outside the sandbox's own loader.
		Class<?> server = Class.forName("stubserver.DictionaryServer", true, ClassLoader.getSystemClassLoader());
		if (method.equals("start")) {
			server.getMethod("start", int.class).invoke(null, PORT);
		} else {
			// Any method name other than "start" is invoked with no arguments, as server("stop")
			// does in the tests.
			server.getMethod(method).invoke(null);
		}
	}

	/**
	 * Uses the application's own HttpUtil and decodes the body as UTF-8; the tests call it for the
	 * admin, info and error-count endpoints.
	 */
	protected static String serverGet(String path) throws Exception {
		return new String(com.teltalin.mobile.glosbedictionary.util.HttpUtil.getResponseBytes(
				"http://127.0.0.1:" + PORT + path), "UTF-8");
	}

	private static void resetApplication() throws Exception {
		EventBus bus = (EventBus) field(EventBusService.class, "eventBus").get(null);
		Map<?, ?> subscribers = (Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(bus);
		// The keys are copied first, because unregister changes the very map that is being walked.
		for (Object subscriber : new ArrayList<Object>(subscribers.keySet())) {
			bus.unregister(subscriber);
		}
		bus.removeAllStickyEvents();
		// Robolectric drops the main looper's messages between tests, so the bus's main-thread
		// poster would wait for ever for the message it sent: it starts again, empty.
		Object poster = field(EventBus.class, "mainThreadPoster").get(bus);
		// The poster is locked while its flag is cleared and its queue is drained, so that a post
		// arriving from another thread cannot fall in between.
		synchronized (poster) {
			// With handlerActive false, the next post sends a new message to the looper instead of
			// assuming one is already pending.
			field(poster.getClass(), "handlerActive").setBoolean(poster, false);
			Object queue = field(poster.getClass(), "queue").get(poster);
			Method poll = queue.getClass().getDeclaredMethod("poll");
			poll.setAccessible(true);
			// Drains the queue by calling its poll method reflectively until it returns null.
			while (poll.invoke(queue) != null) {
			}
		}
		// Each of these classes keeps its instance in a private static field named instance.
		// Setting it to null drops whatever the previous test left in it.
		for (Class<?> singleton : new Class<?>[] {GlosbeService.class, DatabaseDataProvider.class,
				DictionariesManager.class, LanguagesUtils.class, DictionaryCacheService.class}) {
			field(singleton, "instance").set(null, null);
		}
		// Clears the stored context so that an activity from an earlier test is not used as the
		// current one.
		InfrastructureUtil.setCurrentContext(null);
		// The alerts' queue is static too, and waits for messages of an earlier test.
		Crouton.cancelAllCroutons();
	}

	/**
	 * getDeclaredField searches only the class itself, so owner must be the class that declares
	 * the field; otherwise NoSuchFieldException is thrown.
	 */
	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Runs the main looper, its clock moving on, until the condition holds while background
	 * threads work.
	 */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Each round advances the looper's clock by 50 ms, checks the condition, then sleeps 20 ms
		// of real time so background threads can progress. The 20-second limit is wall-clock time.
		// For example, a condition that becomes true on the third round returns after 150 ms of
		// looper time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Reached only after the deadline; the what argument names the awaited state in the
		// failure message.
		fail("Timed out waiting for " + what);
	}

	protected static MainGlosbeDictionaryActivity startMain(Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views and menu exist once this returns.
		return Robolectric.buildActivity(MainGlosbeDictionaryActivity.class, intent).setup().get();
	}

	/**
	 * Types the phrase into the search box and presses the search button.
	 */
	protected static void search(Activity activity, String phrase) {
		((EditText) activity.findViewById(R.id.searchBox_textEdit)).setText(phrase);
		// The click runs synchronously, but the search it starts finishes later, so callers follow
		// this with a wait such as detailsRows.
		activity.findViewById(R.id.searchBox_searchButton).performClick();
	}

	/**
	 * The rows of the phrase details list, each as its texts joined by " | ", once they show the
	 * answer for the phrase.
	 */
	protected static List<String> detailsRows(final Activity activity, final String phrase) throws Exception {
		// Declared outside the lambda so that the rows from the last successful check are the ones
		// returned.
		final List<String> rows = new ArrayList<String>();
		waitUntil("details of " + phrase, () -> {
			// Cleared on every round, so rows from an earlier, half-drawn list never pile up.
			rows.clear();
			ListView list = (ListView) activity.findViewById(R.id.phraseDetails_contentList);
			if (list == null) {
				return false;
			}
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				rows.add(StringUtils.join(texts(list.getAdapter().getView(i, null, list)), " | "));
			}
			// Succeeds only when there are at least two rows, the first starts with the phrase and
			// the second no longer says Loading. For example, rows of ["dog …", "Loading"] keep
			// the wait going, and rows headed by an earlier phrase are rejected.
			return rows.size() > 1 && rows.get(0).startsWith(phrase) && !rows.get(1).contains("Loading");
		});
		return rows;
	}

	/**
	 * The action bar menu: ActionBarSherlock wraps the platform menu that the window created.
	 */
	protected static Menu optionsMenu(SherlockFragmentActivity activity) throws Exception {
		// getSherlock is not public on SherlockFragmentActivity, so it is looked up as a declared
		// method and opened.
		Method getSherlock = SherlockFragmentActivity.class.getDeclaredMethod("getSherlock");
		getSherlock.setAccessible(true);
		Object sherlock = getSherlock.invoke(activity);
		// mMenu holds the MenuWrapper; unwrapping it gives the platform Menu, on which the tests
		// call findItem and performIdentifierAction.
		return ((MenuWrapper) field(sherlock.getClass(), "mMenu").get(sherlock)).unwrap();
	}

	/**
	 * The texts of all TextViews below the view, in layout order.
	 */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Views that are INVISIBLE or GONE add nothing, and neither do any of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			// Buttons and EditTexts are TextViews too, so their labels appear in the list; this is
			// how rows show "Cancel" or "Delete".
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			// Children are visited depth first, in index order, which gives the layout order of
			// the result.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
