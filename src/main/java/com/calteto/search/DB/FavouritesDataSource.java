/*
 * Wraps the favourites table. After open() obtains a writable database, it can add a station or
 * bump its play count, check membership, delete, count and list favourites with the most played
 * first. A station is matched by its ID when the trimmed ID is non-empty and by its name
 * otherwise, and lookup, update, membership and delete all use that rule. close() closes the
 * helper and the database it opened.
 */
package com.calteto.search.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FavouritesDataSource {

    private SQLiteDatabase	database;
    private DBHelper		dbHelper;
    /**
     * Column order fixes the read indexes used below: index 7 is the play count and index 8 the
     * last-played time.
     */
    private String[]		allColumns		= { DBHelper.FStationID,
            DBHelper.FStationName, DBHelper.FStationGenre,
            DBHelper.FStreamLink, DBHelper.FEncodingType,
            DBHelper.FStationCity, DBHelper.FStationCountry,
            DBHelper.FTimesPlayed, DBHelper.FLastPlayedDT };

    /**
     * Every query method shares this one cursor, reassigning and closing it, so calls on the same
     * instance should not overlap.
     */
    Cursor	cursor;

    public FavouritesDataSource(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * Must run before any other method, since they all use the database field set here;
     * getWritableDatabase may also create or upgrade the file.
     */
    public void open() throws SQLException {
        this.database = this.dbHelper.getWritableDatabase();
    }

    public void close() {
        this.dbHelper.close();
    }

    /**
     * Inserts the station into the database. If station is already present, then updates its "times played" and
     * "last played".
     * 
     * @return true if station is inserted as favourite
     */
    public boolean InsertStationAsFavourite(RFDataModel data) {
        // Checking if station is already present in DB.
        // If present get the times played, last played values then update.
        // else insert new row.

        // First check whether stationID is present or not.
        // If present then use that as parameter else use stationName as parameter

        if (data.getStationId().trim().length() == 0) {
            // An ID that is empty after trimming, such as "  ", falls back to matching on the
            // station name; the update below uses the same rule.
            this.cursor = this.database.query(DBHelper.FavouritesTable, this.allColumns, DBHelper.FStationName
                    + "=?",
                    new String[] { data.getStationName() },
                    null, null, null);
        } else {
            this.cursor = this.database.query(DBHelper.FavouritesTable, this.allColumns, DBHelper.FStationID + "=?",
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
            // The stored text is parsed and incremented, so "4" becomes "5"; a non-numeric value
            // throws NumberFormatException.
            timesPlayed = String.valueOf(Integer.parseInt(timesPlayed) + 1);

            ContentValues cv = new ContentValues();
            cv.put(DBHelper.FTimesPlayed, timesPlayed);
            // Last-played becomes the current time, not the model's value.
            cv.put(DBHelper.FLastPlayedDT, (Calendar.getInstance()).getTimeInMillis());

            int noOfRowsUpdated = 0;

            // Update
            if (data.getStationId().trim().length() == 0) {
                noOfRowsUpdated = this.database.update(DBHelper.FavouritesTable, cv, DBHelper.FStationName
                        + "=?",
                        new String[] { data.getStationName() });
            } else {
                noOfRowsUpdated = this.database.update(DBHelper.FavouritesTable, cv, DBHelper.FStationID + "=?",
                        new String[] { data.getStationId() });
            }

            // An existing station returns false even when its count was bumped, so true means only
            // that a new favourite row was added.
            if (noOfRowsUpdated == 1) {
                return false;
            }

        } else {
            this.cursor.close();
            // content values with given data.

            ContentValues cv = new ContentValues();
            cv.put(DBHelper.FStationID, data.getStationId());
            cv.put(DBHelper.FStationName, data.getStationName());
            cv.put(DBHelper.FStationGenre, data.getStationGenre());
            cv.put(DBHelper.FStreamLink, data.getStreamLink());
            cv.put(DBHelper.FEncodingType, data.getEncodingType());
            cv.put(DBHelper.FStationCity, data.getCity());
            cv.put(DBHelper.FStationCountry, data.getCountry());
            // A new row takes its play count and last-played time straight from the model.
            cv.put(DBHelper.FTimesPlayed, data.getTimesPlayed());
            cv.put(DBHelper.FLastPlayedDT, data.getLastPlayedDT());

            long rowId = this.database.insert(DBHelper.FavouritesTable, null, cv);

            // insert returns -1 when the row could not be written, which falls through to the
            // final false.
            if (rowId != -1) {
                Log.i("RowInserted", "Done");
                return true;
            }

        }
        return false;
    }

    public int getListSize() {
        this.cursor = this.database.query(DBHelper.FavouritesTable, this.allColumns, null, null, null, null, null);
        int size = this.cursor.getCount();
        this.cursor.close();
        return size;
    }

    public boolean isStationInDB(RFDataModel data) {
        if (data.getStationId().trim().length() == 0) {
            this.cursor = this.database.query(DBHelper.FavouritesTable, this.allColumns, DBHelper.FStationName
                    + "=?",
                    new String[] { data.getStationName() },
                    null, null, null);
        } else {
            this.cursor = this.database.query(DBHelper.FavouritesTable, this.allColumns, DBHelper.FStationID + "=?",
                    new String[] { data.getStationId() }, null, null, null);
        }
        int rows = this.cursor.getCount();
        this.cursor.close();
        // Exactly one match is required, so duplicate rows for a station make this report false.
        if (rows == 1) {
            return true;
        }
        return false;
    }

    public boolean DeleteStationFromDB(RFDataModel data) {
        int noOfRowsDeleted = 0;

        if (data.getStationId().trim().length() == 0) {
            noOfRowsDeleted = this.database.delete(DBHelper.FavouritesTable, DBHelper.FStationName + "=?",
                    new String[] { data.getStationName() });
        } else {
            noOfRowsDeleted = this.database.delete(DBHelper.FavouritesTable, DBHelper.FStationID + "=?",
                    new String[] { data.getStationId() });
        }

        // Any positive count is success. Every row matching the ID or name is removed, duplicates
        // included.
        if (noOfRowsDeleted <= 0) {
            return false;
        }
        return true;
    }

    public List<RFDataModel> getFavouriteStations() {
        List<RFDataModel> mList = new ArrayList<RFDataModel>();
        // Sorted by play count, highest first; the trailing null leaves the row limit unset.
        this.cursor = this.database.query(DBHelper.FavouritesTable, this.allColumns, null, null, null, null,
                DBHelper.FTimesPlayed + " DESC", null);

        // On an empty table the cursor is already past the last row, so the loop is skipped and an
        // empty list is returned.
        this.cursor.moveToFirst();
        while (!this.cursor.isAfterLast()) {
            RFDataModel data = new RFDataModel();
            data.setStationId(this.cursor.getString(0));
            data.setStationName(this.cursor.getString(1));
            data.setStationGenre(this.cursor.getString(2));
            data.setStreamLink(this.cursor.getString(3));
            data.setEncodingType(this.cursor.getString(4));
            data.setCity(this.cursor.getString(5));
            data.setCountry(this.cursor.getString(6));
            data.setTimesPlayed(this.cursor.getString(7));
            data.setLastPlayedDT(this.cursor.getLong(8));
            // An empty song title makes RFDataAdapter show the genre line instead.
            data.setSongTitle("");

            mList.add(data);
            this.cursor.moveToNext();
        }
        this.cursor.close();
        return mList;
    }

}
