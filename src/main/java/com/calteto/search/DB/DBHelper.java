/*
 * Describes the SQLite file behind the recents and favourites lists. It holds two tables with the
 * same nine columns, and the data-source classes build their queries from the public table and
 * column name constants. The one-argument constructor opens a fixed file at version 1.
 * SQLiteOpenHelper calls onCreate to build both tables when the file is first made, and onUpgrade
 * when the stored version is lower than the one requested.
 */
package com.calteto.search.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Both data-source classes use the one-argument constructor, so they open this same file.
     */
    private static final String Database_Name = "RadioSearchDataBase.db";
    /**
     * Raising this makes existing installs run onUpgrade, which drops every saved row.
     */
    private static final int DATABASE_VERSION = 1;

    // [START] Recents Table
    public static final String RecentsTable = "TblRecents";

    public static final String RStationID = "rStationId";
    public static final String RStationName = "rStationName";
    public static final String RStationGenre = "rStationGenre";
    public static final String RStreamLink = "rStreamLink";
    public static final String REncodingType = "rEncoding";
    public static final String RStationCity = "rStationCity";
    public static final String RStationCountry = "rStationCountry";
    /**
     * Stored as text. The data sources parse it to an int, add one and write it back as a string.
     */
    public static final String RTimesPlayed = "rTimesPlayed";
    /**
     * Updates write epoch milliseconds here, and the recents cap deletes the rows with the
     * smallest value.
     */
    public static final String RLastPlayedDT = "rLastPlayedDT";

    /**
     * There is no primary key or unique constraint, so a station is kept to one row only by the
     * look-up-before-insert in the data sources.
     */
    private static final String RecentsTable_Create = "create table "+ RecentsTable+" ("+
            RStationID+" VARCHAR NOT NULL, "+
            RStationName+" VARCHAR NOT NULL, "+
            RStationGenre+" VARCHAR NOT NULL, "+
            RStreamLink+" VARCHAR NOT NULL, "+
            REncodingType+" VARCHAR NOT NULL, "+
            RStationCity+" VARCHAR NOT NULL, "+
            RStationCountry+" VARCHAR NOT NULL, "+
            RTimesPlayed+" VARCHAR NOT NULL, "+
            RLastPlayedDT +" INTEGER NOT NULL"+
            ");";
    // [END] Recents Table

    // [START] Favourites Table
    public static final String FavouritesTable = "TblFavourites";

    public static final String FStationID = "fStationId";
    public static final String FStationName = "fStationName";
    public static final String FStationGenre = "fStationGenre";
    public static final String FStreamLink = "fStreamLink";
    public static final String FEncodingType = "fEncoding";
    public static final String FStationCity = "fStationCity";
    public static final String FStationCountry = "fStationCountry";
    public static final String FTimesPlayed = "fTimesPlayed";
    public static final String FLastPlayedDT = "fLastPlayedDT";

    /**
     * Columns follow the same order as the recents table, so both data sources read a row with the
     * same indexes 0 to 8.
     */
    private static final String FavouritesTable_Create = "create table "+ FavouritesTable+" ("+
            FStationID+" VARCHAR NOT NULL, "+
            FStationName+" VARCHAR NOT NULL, "+
            FStationGenre+" VARCHAR NOT NULL, "+
            FStreamLink+" VARCHAR NOT NULL, "+
            FEncodingType+" VARCHAR NOT NULL, "+
            FStationCity+" VARCHAR NOT NULL, "+
            FStationCountry+" VARCHAR NOT NULL, "+
            FTimesPlayed+" VARCHAR NOT NULL, "+
            FLastPlayedDT +" INTEGER NOT NULL"+
        ");";
    // [END] Favourites Table

    public DBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        // Lets a caller pick another file name, cursor factory or version.
        super(context, name, factory, version);
    }

    public DBHelper(Context context) {
        super(context, Database_Name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //[START] Create Tables
        db.execSQL(RecentsTable_Create);
        db.execSQL(FavouritesTable_Create);
        //[END] Create Tables
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade throws away all stored recents and favourites, then makes the tables anew.
        Log.w(DBHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + RecentsTable);
        db.execSQL("DROP TABLE IF EXISTS " + FavouritesTable);
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(db);
    }

}
