/*
 * Names the one-to-one message table and its columns, and creates that table on a given SQLite
 * database. Database builds its one-to-one content URI from TABLE_NAME, and callers filter rows by
 * these column names.
 */
package com.dorvano.persistence;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.android.gms.internal.measurement.t3_2;

/**
 * Defines the table of one-to-one chat messages.
 */
public abstract class ChatO2OMessageColumns implements BaseColumns {

    /**
     * Creates the SQLite database table.
     */
    public static void createTable(final SQLiteDatabase database) {

        // The CREATE TABLE text is passed through t3_2.k in pieces and closed with ')'. Every
        // column is NOT NULL, so an insert missing any of them fails. Only _id is a key and
        // unique_id carries no constraint, so a delete by unique_id removes every row that shares
        // it.
        database.execSQL(t3_2.k(t3_2.k(t3_2.k(
                "CREATE TABLE " + ChatO2OMessageColumns.TABLE_NAME + "("
                        + ChatO2OMessageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ChatO2OMessageColumns.AUTHOR + " TEXT NOT NULL,"
                        + ChatO2OMessageColumns.DATA + " BLOB NOT NULL,"
                        + ChatO2OMessageColumns.DATA_TYPE + " INTEGER NOT NULL,"
                        + ChatO2OMessageColumns.DATE + " INTEGER NOT NULL,"
                        + ChatO2OMessageColumns.UNIQUE_ID + " TEXT NOT NULL",
                "," + ChatO2OMessageColumns.ROOM + " TEXT NOT NULL"),
                "," + ChatO2OMessageColumns.STATE + " INTEGER NOT NULL"),
                "," + ChatO2OMessageColumns.STATE_SYNCED + " INTEGER NOT NULL"
            ) + ')'
        );
    }

    /**
     * These strings are the SQL identifiers themselves, so renaming one changes the schema and
     * every query that uses it.
     */
    public static final String TABLE_NAME = "chat_o2o_message";
    public static final String AUTHOR = "author";
    public static final String DATA = "data";
    public static final String DATA_TYPE = "data_type";
    public static final String DATE = "date";
    public static final String UNIQUE_ID = "unique_id";
    public static final String ROOM = "room";
    public static final String STATE = "state";
    public static final String STATE_SYNCED = "state_synced";
}
