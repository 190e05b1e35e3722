package com.dorvano.persistence;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Table names, column names and creation statements for the app's SQLite database, with its file
 * name and schema version.
 */
public abstract class DatabaseModel
{
    //
    // Interface
    //

    public abstract static class Chat
    {
        /**
         * Table of chat messages tagged with company and user codes. Whether a message's state
         * still has to be sent is stored per row.
         */
        public abstract static class C2OMessage implements BaseColumns
        {
            public static void createTable(SQLiteDatabase database)
            {
                // _ID is the SQLite row key, separate from the message's own unique id column.
                // Recipient and sender are the only nullable columns, so every insert must supply
                // all the other values. Flags and enums are stored as INTEGER.
                String SQL_CREATE_ENTRIES = "CREATE TABLE " + C2OMessage.TABLE_NAME +
                        "(" +
                        C2OMessage._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        "," + C2OMessage.COLUMN_COMPANY_CODE + " TEXT NOT NULL" +
                        "," + C2OMessage.COLUMN_DATA + " BLOB NOT NULL" +
                        "," + C2OMessage.COLUMN_DATA_TYPE + " INTEGER NOT NULL" +
                        "," + C2OMessage.COLUMN_DATE + " INTEGER NOT NULL" +
                        "," + C2OMessage.COLUMN_IDENTIFIER + " TEXT NOT NULL" +
                        "," + C2OMessage.COLUMN_RECIPIENT + " TEXT" +
                        "," + C2OMessage.COLUMN_SENDER + " TEXT" +
                        "," + C2OMessage.COLUMN_SHOULD_UPDATE_STATE_ON_SERVER + " INTEGER NOT NULL" +
                        "," + C2OMessage.COLUMN_STATE + " INTEGER NOT NULL" +
                        "," + C2OMessage.COLUMN_USER_CODE + " TEXT NOT NULL" +
                        ")";
                database.execSQL(SQL_CREATE_ENTRIES);
            }

            public static final String TABLE_NAME = "chat_message";
            public static final String COLUMN_COMPANY_CODE = "company_code";
            public static final String COLUMN_DATA = "data";
            public static final String COLUMN_DATA_TYPE = "data_type";
            public static final String COLUMN_DATE = "date";
            /**
             * Both tables name their message identifier column "unique_id".
             */
            public static final String COLUMN_IDENTIFIER = "unique_id";
            public static final String COLUMN_RECIPIENT = "recipient";
            public static final String COLUMN_SENDER = "sender";
            public static final String COLUMN_SHOULD_UPDATE_STATE_ON_SERVER = "should_update_state_on_server";
            public static final String COLUMN_STATE = "state";
            public static final String COLUMN_USER_CODE = "user_code";
        }

        public abstract static class O2OMessage implements BaseColumns
        {
            public static void createTable(SQLiteDatabase database)
            {
                // Unlike the other table, every column here is NOT NULL, and state sync is tracked
                // by a state_synced flag.
                String SQL_CREATE_ENTRIES = "CREATE TABLE " + O2OMessage.TABLE_NAME +
                        "(" +
                        O2OMessage._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        "," + O2OMessage.COLUMN_AUTHOR + " TEXT NOT NULL" +
                        "," + O2OMessage.COLUMN_DATA + " BLOB NOT NULL" +
                        "," + O2OMessage.COLUMN_DATA_TYPE + " INTEGER NOT NULL" +
                        "," + O2OMessage.COLUMN_DATE + " INTEGER NOT NULL" +
                        "," + O2OMessage.COLUMN_IDENTIFIER + " TEXT NOT NULL" +
                        "," + O2OMessage.COLUMN_ROOM + " TEXT NOT NULL" +
                        "," + O2OMessage.COLUMN_STATE + " INTEGER NOT NULL" +
                        "," + O2OMessage.COLUMN_STATE_SYNCED + " INTEGER NOT NULL" +
                        ")";
                database.execSQL(SQL_CREATE_ENTRIES);
            }

            public static final String TABLE_NAME = "chat_o2o_message";
            public static final String COLUMN_AUTHOR = "author";
            public static final String COLUMN_DATA = "data";
            public static final String COLUMN_DATA_TYPE = "data_type";
            public static final String COLUMN_DATE = "date";
            public static final String COLUMN_IDENTIFIER = "unique_id";
            public static final String COLUMN_ROOM = "room";
            public static final String COLUMN_STATE = "state";
            public static final String COLUMN_STATE_SYNCED = "state_synced";
        }
    }

    //
    // Static Fields
    //

    public static final String NAME = "Acty";
    /**
     * Schema version of the database. A layout change to either table needs a new value here.
     */
    public static final int VERSION = 2;

    //
    // Constructor
    //

    protected DatabaseModel() {}
}
