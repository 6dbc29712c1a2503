/*
 * Runs the recents and favourites data sources against a real SQLite database under Robolectric
 * and checks that a schema upgrade leaves both tables present and empty. The static station
 * builder is shared with the UI tests, so its link pattern and starting play count matter beyond
 * this class. The tests insert a station, insert it again, and check three things: the play count
 * goes up in place, a blank or whitespace id falls back to matching by call sign, and recents stay
 * capped at ten. Every query is expected to leave the data source's cursor closed.
 */
package com.calteto.search.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

	public static RFDataModel station(String id, String name, long lastPlayed) {
		RFDataModel data = new RFDataModel();
		data.setStationId(id);
		data.setStationName(name);
		data.setStationGenre("Rock");
		data.setStreamLink("http://streams.radio.test/stream/" + name + ".mp3");
		data.setEncodingType("MP3");
		data.setCity("");
		data.setCountry("");
		data.setTimesPlayed("1");
		data.setLastPlayedDT(lastPlayed);
		return data;
	}

	@Test
	public void recentsCountPlaysMatchByIdOrNameAndKeepTen() {
		RecentsDataSource recents = new RecentsDataSource(RuntimeEnvironment.getApplication());
		recents.open();
		assertTrue(recents.isRecentDBEmpty());
		assertTrue(recents.InsertRStationToDB(station("1", "WONE", 1000)));
		// Same id "1" under a new name still matches the first row, so the insert reports false
		// and only bumps the count.
		assertFalse(recents.InsertRStationToDB(station("1", "renamed", 1001)));
		assertEquals("2", recents.getRecentStations().get(0).getTimesPlayed());
		// A blank id is matched by call sign instead.
		assertTrue(recents.InsertRStationToDB(station("", "WNAME", 1002)));
		// Taken just before the replay, so the check below can prove the stored stamp is the
		// current time and not the 1003 passed in.
		long replayed = System.currentTimeMillis();
		// A whitespace id counts as blank, so this matches WNAME by name and leaves two rows.
		assertFalse(recents.InsertRStationToDB(station(" ", "WNAME", 1003)));
		assertEquals(2, recents.getListSize());
		// The replay's stamp is read back whole, not cut to an int.
		assertTrue(recents.getMostRecentStation().getLastPlayedDT() >= replayed);
		assertTrue(recents.cursor.isClosed());

		// Adds W3 to W10 with stamps 2003 to 2010, all older than the two replays, which bring the
		// list to ten.
		for (int i = 3; i <= 10; i++) {
			assertTrue(recents.InsertRStationToDB(station(String.valueOf(i), "W" + i, 2000 + i)));
		}
		assertEquals(10, recents.getListSize());
		// The eleventh drops the one played longest ago (W3: replays stamp WONE and WNAME now).
		assertTrue(recents.InsertRStationToDB(station("11", "W11", 3000)));
		assertTrue(recents.cursor.isClosed());
		// Newest first: WNAME and WONE hold current-time stamps, then W11 at 3000 and W10 down to
		// W4; W3 at 2003 was dropped.
		List<RFDataModel> list = recents.getRecentStations();
		assertTrue(recents.cursor.isClosed());
		assertEquals(10, list.size());
		assertEquals("WNAME", list.get(0).getStationName());
		assertEquals("W4", list.get(list.size() - 1).getStationName());
		recents.close();
	}

	@Test
	public void favouritesInsertRepeatDeleteAndLookUp() {
		FavouritesDataSource favourites = new FavouritesDataSource(RuntimeEnvironment.getApplication());
		favourites.open();
		RFDataModel wrok = station("1001", "WROK", 1000);
		assertFalse(favourites.isStationInDB(wrok));
		assertTrue(favourites.InsertStationAsFavourite(wrok));
		assertFalse(favourites.InsertStationAsFavourite(wrok));
		assertEquals(1, favourites.getListSize());
		assertEquals("2", favourites.getFavouriteStations().get(0).getTimesPlayed());
		assertTrue(favourites.isStationInDB(wrok));

		// The 13-digit millisecond stamp is beyond int range, so reading it back unchanged proves
		// the column keeps a long.
		RFDataModel byName = station("", "KCLR", 1765432109876L);
		assertTrue(favourites.InsertStationAsFavourite(byName));
		assertEquals(1765432109876L, favourites.getFavouriteStations().get(1).getLastPlayedDT());
		assertTrue(favourites.cursor.isClosed());
		// A whitespace id with a zero stamp still finds KCLR by call sign.
		assertTrue(favourites.isStationInDB(station("  ", "KCLR", 0)));
		assertTrue(favourites.DeleteStationFromDB(byName));
		assertFalse(favourites.isStationInDB(byName));
		// A second delete of the same station finds nothing and reports false.
		assertFalse(favourites.DeleteStationFromDB(byName));
		assertEquals(1, favourites.getListSize());
		assertTrue(favourites.cursor.isClosed());
		favourites.close();
	}

	@Test
	public void anUpgradeMakesTheTablesAnew() {
		// Creating the file at version 1 and reopening it at version 2 runs the upgrade path;
		// queryNumEntries would throw if either table were missing.
		new DBHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null, 1).getWritableDatabase().close();
		SQLiteDatabase upgraded = new DBHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null, 2)
				.getWritableDatabase();
		assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, DBHelper.RecentsTable));
		assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, DBHelper.FavouritesTable));
		upgraded.close();
	}
}
