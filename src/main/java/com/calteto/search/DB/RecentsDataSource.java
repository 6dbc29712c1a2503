/*
 * Wraps the recents table, capped at AppConstants.RecentsListCount rows. After open(), inserting a
 * known station bumps its play count and sets its last-played time to now. A new station is
 * inserted once the oldest row has been evicted, if the table is full. Listing orders rows by
 * last-played time, newest first, and CursorToDataModel maps each row by column index. As in the
 * favourites source, a shared cursor field is reassigned and closed within each method, and a
 * station is matched by trimmed ID or, failing that, by name.
 */
package com.calteto.search.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calteto.search.AppConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecentsDataSource {

	private SQLiteDatabase	database;
	private DBHelper		dbHelper;
	/**
	 * Column order fixes the indexes CursorToDataModel reads, 0 to 8.
	 */
	private String[]		allColumns		= { DBHelper.RStationID,
			DBHelper.RStationName, DBHelper.RStationGenre,
			DBHelper.RStreamLink, DBHelper.REncodingType,
			DBHelper.RStationCity, DBHelper.RStationCountry,
			DBHelper.RTimesPlayed, DBHelper.RLastPlayedDT };

	Cursor	cursor;

	public RecentsDataSource(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	public void open() throws SQLException {
		this.database = this.dbHelper.getWritableDatabase();
	}

	public void close() {
		this.dbHelper.close();
	}

	/**
	 * Inserts the station into the database. If station is already present, then updates its "times played" and "last
	 * played".
	 * 
	 * @return true if new row is inserted. false if row already present or some DB problem arose
	 */
	public boolean InsertRStationToDB(RFDataModel data) {
		// Checking if station is already present in DB.
		// If present get the times played, last played values then update.
		// else insert new row.

		// First check whether stationID is present or not.
		// If present then use that as parameter else use stationName as parameter

		Log.i("RFDATA", data.getStationId() + "   " + data.getStationName());

		if (data.getStationId().trim().length() == 0) {
			this.cursor = this.database.query(DBHelper.RecentsTable, this.allColumns, DBHelper.RStationName + "=?",
					new String[] { data.getStationName() },
					null, null, null);
		} else {
			this.cursor = this.database.query(DBHelper.RecentsTable, this.allColumns, DBHelper.RStationID + "=?",
					new String[] { data.getStationId() }, null, null, null);
		}
		Log.i("CursorSize", cursor.getCount() + "");

		// Read values from cursor
		// If row found.
		if (this.cursor.getCount() == 1) {
			this.cursor.moveToFirst();

			String timesPlayed = this.cursor.getString(7); // Times Played #
			this.cursor.close();
			Log.i("TimesPlayed", timesPlayed);
			// Text count parsed and incremented, so "2" becomes "3"; a non-numeric value throws
			// NumberFormatException.
			timesPlayed = String.valueOf(Integer.parseInt(timesPlayed) + 1);

			ContentValues cv = new ContentValues();
			cv.put(DBHelper.RTimesPlayed, timesPlayed);
			// Setting last-played to now moves the station to the top of getRecentStations.
			cv.put(DBHelper.RLastPlayedDT, (Calendar.getInstance()).getTimeInMillis());

			int noOfRowsUpdated = 0;

			// Update
			if (data.getStationId().trim().length() == 0) {
				noOfRowsUpdated = this.database.update(DBHelper.RecentsTable, cv, DBHelper.RStationName + "=?",
						new String[] { data.getStationName() });
			} else {
				noOfRowsUpdated = this.database.update(DBHelper.RecentsTable, cv, DBHelper.RStationID + "=?",
						new String[] { data.getStationId() });
			}

			if (noOfRowsUpdated == 1) {// If matched return false because no insertion.
				return false;
			}

		} else {
			this.cursor.close();
			// content values with given data.

			// If rows are == 10 then delete 1.
			this.cursor = this.database.query(DBHelper.RecentsTable, this.allColumns, null, null, null, null, null);
			int rows = this.cursor.getCount();
			this.cursor.close();
			// Eviction happens only when the count equals the cap, before the insert. With a cap
			// of 10 and 10 rows, one is deleted and the insert brings the table back to 10. A
			// table already above the cap is left as it is.
			if (rows == AppConstants.RecentsListCount) {
				// The subquery deletes every row sharing the smallest last-played time, so a tie
				// removes more than one row and logs "Error".
				int noOfRowsDeleted = this.database.delete(DBHelper.RecentsTable, DBHelper.RLastPlayedDT
						+ "=(SELECT MIN(" + DBHelper.RLastPlayedDT + ")FROM " + DBHelper.RecentsTable + ")", null);
				if (noOfRowsDeleted == 1) {
					Log.i("RowDeletion", "Done");
				} else {
					Log.i("RowDeletion", "Error");
				}
			}

			ContentValues cv = new ContentValues();
			cv.put(DBHelper.RStationID, data.getStationId());
			cv.put(DBHelper.RStationName, data.getStationName());
			cv.put(DBHelper.RStationGenre, data.getStationGenre());
			cv.put(DBHelper.RStreamLink, data.getStreamLink());
			cv.put(DBHelper.REncodingType, data.getEncodingType());
			cv.put(DBHelper.RStationCity, data.getCity());
			cv.put(DBHelper.RStationCountry, data.getCountry());
			cv.put(DBHelper.RTimesPlayed, data.getTimesPlayed());
			// A new row keeps the model's last-played value, not the current time.
			cv.put(DBHelper.RLastPlayedDT, data.getLastPlayedDT());

			long rowId = this.database.insert(DBHelper.RecentsTable, null, cv);

			if (rowId != -1) {
				Log.i("RowInserted", "Done");
				return true; // new row inserted. return true.
			}
		}
		return false;
	}

	/**
	 * Reads by index in allColumns order and expects the cursor already positioned on a row; the
	 * empty song title makes RFDataAdapter show the genre.
	 */
	public RFDataModel CursorToDataModel(Cursor cursor) {
		RFDataModel data = new RFDataModel();
		data.setStationId(cursor.getString(0));
		data.setStationName(cursor.getString(1));
		data.setStationGenre(cursor.getString(2));
		data.setStreamLink(cursor.getString(3));
		data.setEncodingType(cursor.getString(4));
		data.setCity(cursor.getString(5));
		data.setCountry(cursor.getString(6));
		data.setTimesPlayed(cursor.getString(7));
		data.setLastPlayedDT(cursor.getLong(8));
		data.setSongTitle("");

		return data;
	}

	public List<RFDataModel> getRecentStations() {
		List<RFDataModel> mList = new ArrayList<RFDataModel>();
		this.cursor = this.database.query(DBHelper.RecentsTable, this.allColumns, null, null, null, null,
				DBHelper.RLastPlayedDT + " DESC");

		this.cursor.moveToFirst();
		while (!this.cursor.isAfterLast()) {

			mList.add(this.CursorToDataModel(this.cursor));
			this.cursor.moveToNext();
		}
		this.cursor.close();
		return mList;
	}

	/**
	 * Requires a non-empty table, since on an empty one moveToFirst fails and reading a column
	 * throws; isRecentDBEmpty can be checked first.
	 */
	public RFDataModel getMostRecentStation() {
		this.cursor = this.database.query(DBHelper.RecentsTable, this.allColumns, null, null, null, null,
				DBHelper.RLastPlayedDT + " DESC");

		this.cursor.moveToFirst();

		RFDataModel data = this.CursorToDataModel(this.cursor);
		this.cursor.close();
		return data;
	}

	public int getListSize() {
		this.cursor = this.database.query(DBHelper.RecentsTable, this.allColumns, null, null, null, null, null);
		int size = this.cursor.getCount();
		this.cursor.close();
		return size;
	}

	/**
	 * Empty means the full-table query returned zero rows.
	 */
	public boolean isRecentDBEmpty() {
		this.cursor = this.database.query(DBHelper.RecentsTable, this.allColumns, null, null, null, null, null);
		int rows = this.cursor.getCount();
		this.cursor.close();
		if (rows == 0)
			return true;
		else
			return false;
	}

}
