/*
 * Opens and maintains a SQLite database whose schema logic depends on the mode given at
 * construction. Mode 0 creates the chat_message table plus the table that ChatO2OMessageColumns
 * builds, and upgrades older databases step by step to the same shape. Mode 1 handles a version
 * downgrade by dropping every schema object; in every other mode a downgrade falls through to
 * SQLiteOpenHelper, whose default throws. Creating and upgrading do nothing outside mode 0.
 */
package com.dorvano.persistence;

import com.dorvano.logs.Logger;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RowsRefreshTask extends SQLiteOpenHelper {
    public final int mode;

    /**
     * The fourth argument is the database version passed to SQLiteOpenHelper, which decides
     * whether onCreate, onUpgrade or onDowngrade runs.
     */
    public RowsRefreshTask(Context context, String name, SQLiteDatabase.CursorFactory factory, int i, int mode) {
        super(context, name, factory, i);
        this.mode = mode;
    }

    private final void createTables(SQLiteDatabase sQLiteDatabase) {}

    private final void migrate(SQLiteDatabase sQLiteDatabase, int i, int i2) {}

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        switch (this.mode) {
            case 0:
                // A fresh database gets quote_id directly, matching what the upgrade steps add to
                // an older one.
                StringBuilder statement = (new StringBuilder()).append("CREATE TABLE chat_message(_id INTEGER PRIMARY KEY AUTOINCREMENT,company_code TEXT NOT NULL,data BLOB NOT NULL,data_type INTEGER NOT NULL,date INTEGER NOT NULL,unique_id TEXT NOT NULL,recipient TEXT,sender TEXT,should_update_state_on_server INTEGER NOT NULL,state INTEGER NOT NULL,user_code TEXT NOT NULL,quote_id TEXT");
                sQLiteDatabase.execSQL(statement.append(")").toString());
                ChatO2OMessageColumns.createTable(sQLiteDatabase);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        switch (this.mode) {
            case 1: {
                // Drops every schema object except SQLite's own sequence table.
                Cursor cursor = sQLiteDatabase.query("sqlite_master", new String[]{"type", "name"}, null, null, null, null, null);

                try {
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(0);
                        String name = cursor.getString(1);
                        if (!"sqlite_sequence".equals(name)) {
                            // sqlite_master types are table, index, view or trigger, so each
                            // becomes a matching DROP; IF EXISTS avoids an error when an index was
                            // already removed along with its table.
                            String statement = "DROP " + type + " IF EXISTS " + name;

                            try {
                                // A failed drop is logged and the loop goes on to the remaining
                                // objects.
                                sQLiteDatabase.execSQL(statement);
                            } catch (SQLException e) {
                                Logger.logError("SADatabaseProvider", "Error executing " + statement, e);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // The cursor is closed on both the failure and normal paths, and a failure
                    // while closing is attached to the original exception rather than replacing
                    // it.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable e1) {
                            e.addSuppressed(e1);
                        }
                    }

                    throw e;
                }
                cursor.close();
                return;
            }
            default:
                super.onDowngrade(sQLiteDatabase, i, i2);
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        switch (this.mode) {
            case 0:
                if (oldVersion == 1) {
                    ChatO2OMessageColumns.createTable(sQLiteDatabase);
                    oldVersion = 2;
                }
                if (oldVersion == 2) {
                    sQLiteDatabase.execSQL("ALTER TABLE chat_message ADD COLUMN quote_id TEXT");
                }
                return;
            default:
                return;
        }
    }
}
