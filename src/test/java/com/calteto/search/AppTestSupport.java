package com.calteto.search;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import stationapi.StationApiServer;

/**
 * Test helper: starts the station API stand-in, points the JVM's HTTP proxy at it, and drives the
 * activity's screens as a person would.
 */
public class AppTestSupport {

	static StationApiServer server;

	/**
	 * AsyncTask work waits here and runs between main-looper passes, as on a device whose network
	 * answers slower than a frame: a list is laid out before its task starts filling it.
	 */
	static final Queue<Runnable> backgroundWork = new ConcurrentLinkedQueue<Runnable>();

	/** Starts the stand-in server once per run and aims every http:// request at it. */
	static void startServer() throws IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port. The server is started once and lives for
			// the whole run, shared by every test class.
			server = new StationApiServer(0, new File("stubs/stationapi/stations.tsv"));
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	static ActivityController<RadioSearchMainActivity> controller;

	static RadioSearchMainActivity startActivity() {
		// Work queued by an earlier test's activity must not run against this one.
		backgroundWork.clear();
		// AsyncTasks go into the queue instead of running; waitFor runs them.
		ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
		controller = Robolectric.buildActivity(RadioSearchMainActivity.class).setup();
		// Lets the work posted during startup run before the test inspects the screen.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Plays the first station the sliding-menu search finds for the text, as a user would. */
	static void playFromSearch(RadioSearchMainActivity activity, String text) {
		// Opens the sliding menu so its search box and result list are laid out and shown.
		activity.toggle();
		((EditText) activity.findViewById(R.id.editText1)).setText(text);
		ListView results = (ListView) activity.findViewById(R.id.SearchList);
		waitFor("a search result for " + text, () -> rows(results) > 0);
		tapRow(results, 0);
		// Only peeks at the intent; runStartedService is the one that takes it.
		waitFor("the service start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
	}

	/** The host's part: runs the next service intent the app started. */
	static ServiceController<MusicPlayer> runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric does not start services itself. Here the flags are 0 and the start id is 1.
		return Robolectric.buildService(MusicPlayer.class, intent).create().startCommand(0, 1);
	}

	/** The host's part: hands the activity intent the player service started to the activity. */
	static Intent deliverStatus() {
		waitFor("the player's status", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Handed to the running activity through onNewIntent rather than starting another one.
		controller.newIntent(intent);
		ShadowLooper.idleMainLooper();
		return intent;
	}

	/** Runs the main looper until the condition holds, while background tasks do their work. */
	static void waitFor(String what, BooleanSupplier condition) {
		// A 15-second wall-clock deadline for the whole wait.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			listsInStep();
			// Runs the queued tasks on the test thread, one at a time, in the order they were
			// queued.
			for (Runnable work; (work = backgroundWork.poll()) != null;) {
				work.run();
				// A layout pass may come here, before the task's result reaches the main thread.
				listsInStep();
				ShadowLooper.idleMainLooper();
			}
			// Checked after the queue has drained and the looper has run, so the condition sees
			// what the tasks posted.
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short pause lets work on real threads, such as ImageLoader downloads, make
				// progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("Timed out waiting for " + what);
	}

	/**
	 * A ListView throws at its next layout when its adapter's count changed without a
	 * notification; fails on any list under the view that is in that state.
	 */
	static void listsInStep() {
		// The views of a destroyed activity are not checked.
		if (controller != null && !controller.get().isDestroyed()) {
			listsInStep(controller.get().getWindow().getDecorView());
		}
	}

	static void listsInStep(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			// ListView.getCount is the count the adapter last reported; the adapter's own getCount
			// is live. A mismatch here is the state that throws at layout.
			if (list.getCount() != list.getAdapter().getCount()) {
				fail(list.getAdapter().getClass().getSimpleName() + " changed its rows from " + list.getCount()
						+ " to " + list.getAdapter().getCount() + " without a notification");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				listsInStep(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The list of the screen on show in the tabs' content. */
	static ListView shownList(RadioSearchMainActivity activity) {
		return shownList(activity.findViewById(R.id.realtabcontent));
	}

	static ListView shownList(View view) {
		// Hidden screens, such as those of other tabs, are skipped. The first shown list found
		// depth-first wins.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = shownList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean textShown(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (textShown(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The rows the list shows: what its adapter last told it. */
	static int rows(AdapterView<?> list) {
		// Returns -1 while there is no list or adapter, so waits on "> n" or "== n" keep waiting.
		return list == null || list.getAdapter() == null ? -1 : list.getCount();
	}

	/** The text of the given view id in a row as the list's adapter draws it. */
	static String rowText(AdapterView<?> list, int position, int textViewId) {
		// Draws a fresh row with no recycled view, so the text comes from the adapter rather than
		// from what the ListView has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textViewId)).getText().toString();
	}

	static void tapRow(AdapterView<?> list, int position) {
		// Calls the click listener directly, passing the position as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Taps a row of the screen on show once it has at least that many rows. */
	static ListView tapShownRow(final RadioSearchMainActivity activity, final int position) {
		waitFor("a list with row " + position, () -> rows(shownList(activity)) > position);
		ListView list = shownList(activity);
		tapRow(list, position);
		return list;
	}

	static String breadcrumb(RadioSearchMainActivity activity) {
		TextView tree = (TextView) activity.findViewById(R.id.treeTxtView);
		// Returns null while the breadcrumb is hidden, which is how an empty path shows.
		return tree.isShown() ? tree.getText().toString() : null;
	}
}
