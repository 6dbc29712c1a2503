/*
 * Each test starts a fresh activity and moves through the screens by tapping the shown list at
 * fixed positions and by typing into boxes. It waits on row counts while AppTestSupport runs the
 * queued background tasks between main-looper passes. The expected rows and texts come from the
 * station table the test server loads, so they change when that file changes. Rows are read
 * through the adapter's getView, and any wait fails as soon as a ListView's adapter count runs
 * ahead of its notifications.
 */
package com.calteto.search;

import static com.calteto.search.AppTestSupport.breadcrumb;
import static com.calteto.search.AppTestSupport.rowText;
import static com.calteto.search.AppTestSupport.rows;
import static com.calteto.search.AppTestSupport.shownList;
import static com.calteto.search.AppTestSupport.startActivity;
import static com.calteto.search.AppTestSupport.tapRow;
import static com.calteto.search.AppTestSupport.tapShownRow;
import static com.calteto.search.AppTestSupport.textShown;
import static com.calteto.search.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.calteto.search.DB.DataSourcesTest;
import com.calteto.search.DB.RecentsDataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6 and 10: the lists that come from the station API, driven through the activity. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Runs once for the class; the server start is guarded, so later classes reuse the running
	 * server, and the proxy settings send each http request to it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppTestSupport.startServer();
	}

	@Test
	public void localRadioListsNearbyStationsWithSongOnNow() {
		Location newYork = new Location(LocationManager.GPS_PROVIDER);
		newYork.setLatitude(40.7128);
		newYork.setLongitude(-74.0060);
		newYork.setTime(System.currentTimeMillis());
		RadioSearchMainActivity activity = startActivity();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Set after the activity starts and before the tap, so the stations are found only if
		// Local Radio reads the location when it opens.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, newYork);

		// Home row 0 is Local Radio, row 1 Music, row 2 Talk and row 4 the artist search, as these
		// tests use them.
		tapShownRow(activity, 0);
		assertEquals("Local Radio", breadcrumb(activity));
		// Left and come back to while the stations load, the screen loads them again.
		AppTestSupport.controller.pause().resume();
		waitFor("the local stations", () -> rows(shownList(activity)) == 4);
		ListView list = shownList(activity);
		// rowText binds a fresh row with no recycled view, so each check sees only what the
		// adapter writes for that position.
		assertEquals("101.1 FM", rowText(list, 0, R.id.LocalRadioCallText));
		assertEquals("Bohemian Rhapsody - Queen", rowText(list, 0, R.id.LocalRadioDescription));
		assertEquals("880 AM", rowText(list, 1, R.id.LocalRadioCallText));
		assertEquals("Morning News Hour", rowText(list, 1, R.id.LocalRadioDescription));
	}

	@Test
	public void localRadioWithoutLocationShowsToastAndNoStationText() {
		RadioSearchMainActivity activity = startActivity();
		// With no location set, opening Local Radio must both toast the location problem and show
		// the no-station text; each is waited on separately, since either may come first.
		tapShownRow(activity, 0);
		waitFor("the no-location toast", () -> activity.getString(R.string.locationProb)
				.equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the no-station text",
				() -> textShown(activity.findViewById(R.id.realtabcontent), activity.getString(R.string.noStation)));
	}

	@Test
	public void musicGenreListsStationsWithSongOnNowAndLoadsMore() {
		RadioSearchMainActivity activity = startActivity();
		tapShownRow(activity, 1);
		waitFor("the genres", () -> rows(shownList(activity)) == 20);
		assertEquals("Music", breadcrumb(activity));
		// The click constant is used as a row position, so it must match the order in which the
		// genre list shows its rows.
		tapShownRow(activity, AppConstants.mSeventies_Click);
		// Left and come back to while a page loads, the screen asks for that page again.
		AppTestSupport.controller.pause().resume();
		// One page of 20 stations and the "Load More" row.
		waitFor("the first page", () -> rows(shownList(activity)) == 21);
		ListView list = shownList(activity);
		assertEquals("Music\u219270s", breadcrumb(activity));
		assertEquals("KSVA", rowText(list, 0, R.id.MusicTalkCallText));
		assertEquals("Dancing Queen - ABBA", rowText(list, 0, R.id.MusicTalkUberText));
		assertEquals("Load More Station(s)", rowText(list, 20, R.id.stationTextView));

		// Row 20 is the Load More row; the pause and resume below land while the second page is
		// still queued.
		tapRow(list, 20);
		AppTestSupport.controller.pause().resume();
		// 24 rows: the first 20 stations, three more from the second page, and the Load More row
		// again.
		waitFor("the second page", () -> rows(shownList(activity)) == 24);
		// The same ListView is checked, so the second page must be appended in place after the
		// first.
		assertEquals("KSVU", rowText(list, 20, R.id.MusicTalkCallText));
		assertEquals("Celebration - Kool & The Gang", rowText(list, 21, R.id.MusicTalkUberText));
		assertEquals("Load More Station(s)", rowText(list, 23, R.id.stationTextView));
	}

	@Test
	public void musicGenreWithSubGenresOpensSubGenreThenStations() {
		RadioSearchMainActivity activity = startActivity();
		tapShownRow(activity, 1);
		// The Rock row opens a sub-genre list, drawn with the SingleTextView id, instead of a list
		// of stations.
		tapShownRow(activity, AppConstants.mRocks_Click);
		waitFor("the rock sub-genres", () -> rows(shownList(activity)) == 3);
		assertEquals("Classic Rock", rowText(shownList(activity), 0, R.id.SingleTextView));
		tapShownRow(activity, 0);
		waitFor("the classic rock stations", () -> rows(shownList(activity)) == 3);
		assertEquals("Music\u2192Rock\u2192Classic Rock", breadcrumb(activity));
		ListView list = shownList(activity);
		assertEquals("WROK", rowText(list, 0, R.id.MusicTalkCallText));
		assertEquals("Kashmir - Led Zeppelin", rowText(list, 1, R.id.MusicTalkUberText));
	}

	@Test
	public void talkTopicWithSubTopicsListsStations() {
		RadioSearchMainActivity activity = startActivity();
		tapShownRow(activity, 2);
		waitFor("the talk topics", () -> rows(shownList(activity)) == 10);
		// tNews_Click is a row position in the topic list, just as the genre constants are
		// positions in the music list.
		tapShownRow(activity, AppConstants.tNews_Click);
		waitFor("the news sub-topics", () -> rows(shownList(activity)) == 3);
		tapShownRow(activity, 0);
		waitFor("the news talk stations", () -> rows(shownList(activity)) == 3);
		assertEquals("Talk\u2192News\u2192News Talk", breadcrumb(activity));
		ListView list = shownList(activity);
		assertEquals("WNWS", rowText(list, 0, R.id.MusicTalkCallText));
		assertEquals("Morning News Hour", rowText(list, 0, R.id.MusicTalkUberText));
		assertEquals("KNEW", rowText(list, 1, R.id.MusicTalkCallText));
	}

	@Test
	public void searchByArtistSuggestsArtistsThenListsStationsPlayingThem() {
		RadioSearchMainActivity activity = startActivity();
		tapShownRow(activity, 4);
		AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.SearchArtistAutoComplete);
		box.setText("qu");
		// Two letters are enough to fetch suggestions, and Queen is the only artist they match.
		waitFor("the suggestions", () -> box.getAdapter() != null && box.getAdapter().getCount() == 1);
		assertEquals("Queen", box.getAdapter().getItem(0));
		assertTrue(box.isPopupShowing());

		box.setListSelection(0);
		// Picking the suggestion fills the box and starts the station search without a separate
		// tap.
		box.performCompletion();
		assertEquals("Queen", box.getText().toString());
		ListView stations = (ListView) activity.findViewById(R.id.SearchArtistList);
		waitFor("the stations playing Queen", () -> rows(stations) == 2);
		// In this list the call-text view holds the song and artist joined by a comma, and the
		// second view holds the call sign.
		assertEquals("Bohemian Rhapsody, Queen", rowText(stations, 0, R.id.MusicTalkCallText));
		assertEquals("WROK", rowText(stations, 0, R.id.MusicTalkUberText));
		assertEquals("KSVD", rowText(stations, 1, R.id.MusicTalkUberText));

		// A name that no station plays. The earlier stations go at once, so none can be tapped.
		box.setText("Nobody Known");
		// Called with null views and position 0, so the listener must take its query from the box
		// text, as the toast naming Nobody Known confirms.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Read before any wait, so the old rows must be gone synchronously, before the search task
		// has run.
		assertEquals(0, rows(stations));
		waitFor("the no-match toast", () -> (activity.getString(R.string.noMatch) + " Nobody Known")
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(stations));
	}

	@Test
	public void slidingMenuSearchListsStationsWhoseSongMatches() {
		RadioSearchMainActivity activity = startActivity();
		activity.toggle();
		EditText box = (EditText) activity.findViewById(R.id.editText1);
		ListView results = (ListView) activity.findViewById(R.id.SearchList);
		box.setText("qu");
		// This search matches on the song, so qu finds three stations.
		waitFor("the matching stations", () -> rows(results) == 3);
		assertEquals("WROK", rowText(results, 0, R.id.MusicTalkCallText));
		assertEquals("Dancing Queen - ABBA", rowText(results, 1, R.id.MusicTalkUberText));

		// A new query empties the list at once, so no row of the old results can be tapped.
		box.setText("que");
		assertEquals(0, rows(results));
		waitFor("the matching stations", () -> rows(results) == 3);

		box.setText("q");
		// Checked only at once: the single letter must clear the list, and nothing here waits for
		// what, if anything, it loads.
		assertEquals(0, rows(results));

		box.setText("zz");
		waitFor("the no-match toast", () -> (activity.getString(R.string.noMatch) + " zz")
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(results));
	}

	@Test
	public void relatedTabShowsEmptyTextThenStationsRelatedToTheLastPlayed() {
		RadioSearchMainActivity activity = startActivity();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Tab 1 is the related tab; with no station played yet it shows the no-recommendations
		// text.
		tabs.setCurrentTab(1);
		waitFor("the no-recommendations text", () -> textShown(activity.findViewById(R.id.realtabcontent),
				activity.getString(R.string.noRecommendations)));

		// Play WROK from the search menu, which stores it in recents.
		AppTestSupport.playFromSearch(activity, "Rhapsody");
		// Shown twice while the first load still runs, the tab loads the stations once.
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1);
		waitFor("the related stations", () -> rows(shownList(activity)) == 2);
		ListView list = shownList(activity);
		assertEquals("97.3 FM", rowText(list, 0, R.id.CallSignText));
		assertEquals("Kashmir - Led Zeppelin", rowText(list, 0, R.id.DescriptionText));
		assertEquals("Back in Black - AC/DC", rowText(list, 1, R.id.DescriptionText));

		// The action bar's refresh item loads them again.
		assertTrue(AppTestSupport.backgroundWork.isEmpty());
		activity.getWindow().getDecorView().findViewById(R.id.refresh).performClick();
		// Exactly one task is queued and none has run yet, because queued work runs only inside
		// waitFor.
		assertEquals(1, AppTestSupport.backgroundWork.size());
		waitFor("the reloaded stations", () -> rows(shownList(activity)) == 2);

		// Played last, a station with no related ones empties the list, which says so.
		RecentsDataSource recents = new RecentsDataSource(activity);
		recents.open();
		// Its time is a minute past now, so it ranks after WROK's entry, which was stored moments
		// earlier.
		recents.InsertRStationToDB(DataSourcesTest.station("9999", "KGON", System.currentTimeMillis() + 60000));
		recents.close();
		activity.getWindow().getDecorView().findViewById(R.id.refresh).performClick();
		waitFor("the no-recommendations text", () -> textShown(activity.findViewById(R.id.realtabcontent),
				activity.getString(R.string.noRecommendations)));
	}
}
