/*
 * Serves the chat message tables as a ContentProvider. A static UriMatcher maps each MessageUri
 * path to its code, and every operation first resolves the incoming URI to a MessageUri, rejecting
 * unknown ones. Single-row URIs carry a numeric row ID that becomes an _id filter, multi-row URIs
 * pass the caller's selection through, and the limited variants add a LIMIT taken from the last
 * path segment. Writes use the helper's writable database and reads its readable one. Each write
 * notifies the content resolver so that cursors registered by query can reload.
 */
package com.dorvano.persistence;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dorvano.roots.AppContext;
import com.google.android.gms.internal.measurement.t3_2;

import text.StringBuilders;

/**
 * {@link ContentProvider} to access the SQLite database. Inserts, deletes, updates, and queries can be made by using the appropriate URI.
 */
public class Database extends ContentProvider {

    /**
     * This is built once in the static block and shared by every provider instance, and it is only
     * read after setup.
     */
    private static final UriMatcher URI_MATCHER;

    static {

        // AppContext is initialized before anything else in the class is set up.
        AppContext.ensureInitialized();
        final String packageName = "com.dorvano.client.providers.persistence";
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Each MessageUri registers its own path and code under the provider authority, and a URI
        // matching none of them yields UriMatcher.NO_MATCH.
        for (final MessageUri messageUri : MessageUri.values()) {
            uriMatcher.addURI(packageName, messageUri.getPath(), messageUri.getCode());
        }

        AUTHORITY = packageName;
        final Uri baseUri = Uri.parse("content://" + packageName);
        BASE_URI = baseUri;
        // These are the public base URIs callers use for the two message tables; the one-to-one
        // URI reuses ChatO2OMessageColumns.TABLE_NAME as its path.
        CHAT_MESSAGE_URI = Uri.withAppendedPath(baseUri, "chat_message");
        CHAT_O2O_MESSAGE_URI = Uri.withAppendedPath(baseUri, ChatO2OMessageColumns.TABLE_NAME);
        URI_MATCHER = uriMatcher;
    }

    private static final Uri BASE_URI;
    public static final Uri CHAT_MESSAGE_URI;
    public static final Uri CHAT_O2O_MESSAGE_URI;

    private static final String AUTHORITY;

    public Database() { }

    /**
     * Return the {@link MessageUri} that maps to the given {@link Uri#toString()} string.
     *
     * @param uri The {@link Uri} to match.
     * @return The matching {@link MessageUri}.
     */
    public static MessageUri matchUri(final Uri uri) {
        // Throws IllegalArgumentException instead of returning null, so every caller can switch on
        // the result directly.
        final MessageUri pUri = MessageUri.fromCode(Database.URI_MATCHER.match(uri));
        if (pUri == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return pUri;
    }

    /**
     * Builds a SQL where statement for a specific row.
     *
     * @param uri The URI to query. This can potentially have a record ID if this is an
     *            update request.
     * @param where The WHERE argument passed to the ContentProvider.
     * @return The final version of the WHERE statement.
     */
    public static String buildRowSelection(final Uri uri, final String where) {

        // A URI ending in /7 gives rowId 7 and the selection "_id = 7". A non-numeric last segment
        // makes parseId throw NumberFormatException, which is rethrown as IllegalArgumentException
        // in the same way as a missing ID.
        long rowId = -1;
        try {
            rowId = ContentUris.parseId(uri); // Throws UnsupportedOperationException if not present
        }
        catch (final NumberFormatException | UnsupportedOperationException error) {
            throw new IllegalArgumentException("Missing row ID in URI: " + uri, error);
        }

        final StringBuilder selection = new StringBuilder(BaseColumns._ID + " = " + rowId);
        // With a null or empty where the row test stands alone; otherwise text built from where by
        // t3_2.l is appended after it.
        if (!TextUtils.isEmpty(where)) {
            selection.append(t3_2.l(" AND (", where, ")"));
        }
        return selection.toString();
    }

    /**
     * Helper used to open the SQLite database.
     */
    private SQLiteOpenHelper databaseHelper;

    @Override
    public final boolean onCreate() {

        // The provider keeps only the helper, and each operation asks it for a database when it
        // runs; returning true reports the provider as loaded.
        this.databaseHelper = new RowsRefreshTask(this.getContext(), "Acty", null, 3, 0);
        return true;
    }

    /**
     * A writable {@link SQLiteDatabase} to be used to handle all local data operations.
     */
    public final SQLiteDatabase getWritableDatabase() {

        // Throws NullPointerException when onCreate has not run yet or the helper returns no
        // database.
        final SQLiteDatabase database = (this.databaseHelper == null) ? null : this.databaseHelper.getWritableDatabase();
        if (database == null) {
            throw new NullPointerException("Missing database.");
        }
        return database;
    }

    @Override
    public final String getType(final Uri uri) {

        // The MIME type joins the item or dir prefix, the authority and the table name. Single-row
        // URIs get item, and every multi-row kind, including the limited ones, gets dir.
        final MessageUri pUri = Database.matchUri(uri);
        final String baseType;
        switch (pUri) {
            case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
            case CHAT_ROOM_MESSAGE_SINGLE_ROW: {
                baseType = "vnd.android.cursor.item/";
                break;
            }
            case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
            case CHAT_ROOM_MESSAGE_MULTI_ROWS:
            case CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED:
            case CHAT_ROOM_MESSAGE_MULTI_ROWS_LIMITED: {
                baseType = "vnd.android.cursor.dir/";
                break;
            }
            default: {
                // Reached only for a MessageUri value not handled above, since matchUri has
                // already rejected unknown URIs.
                throw new IncompatibleClassChangeError();
            }
        }
        return baseType + Database.AUTHORITY + pUri.getTableName();
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {

        final MessageUri pUri = Database.matchUri(uri);
        final Uri baseUri;
        // Inserts are accepted only on the two multi-row URIs. The channel variant maps to the
        // one-to-one base URI and the room variant to the chat_message one, and that base URI
        // prefixes the returned row URI.
        switch (pUri) {
            case CHAT_CHANNEL_MESSAGE_MULTI_ROWS: {
                baseUri = Database.CHAT_O2O_MESSAGE_URI;
                break;
            }
            case CHAT_ROOM_MESSAGE_MULTI_ROWS: {
                baseUri = Database.CHAT_MESSAGE_URI;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported insert URI: " + uri);
            }
        }

        final SQLiteDatabase database = this.getWritableDatabase();
        final long rowID = database.insertOrThrow(pUri.getTableName(), null, values); // Throws a SQLException on error
        // For example, a new row ID of 42 in the channel table yields the one-to-one base URI with
        // /42 appended, and observers of that URI are notified.
        final Uri insertedUri = ContentUris.withAppendedId(baseUri, rowID);
        final Context context = this.getContext();
        if (context != null) {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(insertedUri, null);
            }
        }
        return insertedUri;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

        final MessageUri pUri = Database.matchUri(uri);
        final String limit, rowIdColumn;
        switch (pUri) {
            case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
            case CHAT_ROOM_MESSAGE_SINGLE_ROW: {
                rowIdColumn = BaseColumns._ID;
                limit = null;
                break;
            }
            case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
            case CHAT_ROOM_MESSAGE_MULTI_ROWS: {
                rowIdColumn = null;
                limit = null;
                break;
            }
            case CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED:
            case CHAT_ROOM_MESSAGE_MULTI_ROWS_LIMITED:
                // For example, a URI ending in /20 limits the result to 20 rows; the segment is
                // passed to SQLite without being parsed.
                limit = uri.getLastPathSegment();
                rowIdColumn = null;
                break;
            default: {
                throw new IllegalArgumentException("Unsupported query URI: " + uri);
            }
        }

        // The single-row filter is added with appendWhere, so SQLiteQueryBuilder combines it by
        // AND with any selection the caller passes.
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        if (rowIdColumn != null) { // Restricts the query to the row ID found in the URI.
            final StringBuilder whereClause = StringBuilders.of(rowIdColumn, " = ");

            long rowId;
            try {
                rowId = ContentUris.parseId(uri); // Throws an UnsupportedOperationException if not present
            }
            catch (final NumberFormatException | UnsupportedOperationException error) {
                throw new IllegalArgumentException("Missing row ID in URI: " + uri, error);
            }

            whereClause.append(rowId);
            builder.appendWhere(whereClause.toString());
        }
        builder.setTables(pUri.getTableName());
        // Reads use the readable database, unlike writes, which go through getWritableDatabase.
        final SQLiteDatabase database = (this.databaseHelper == null) ? null : this.databaseHelper.getReadableDatabase();
        if (database == null) {
            throw new NullPointerException("Missing database.");
        }
        final Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder, limit);
        final Context context = this.getContext();
        if (context != null) {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                // Registering the request URI lets a later notifyChange, such as the ones update
                // and delete send, tell holders of this cursor to reload.
                cursor.setNotificationUri(resolver, uri);
            }
        }

        return cursor;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String where, final String[] whereArgs) {

        final MessageUri pUri = Database.matchUri(uri);
        final String selection;
        // Single-row updates restrict the caller's where clause to the row ID from the URI,
        // multi-row updates use the where clause as given, and limited URIs are rejected.
        switch (pUri) {
            case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
            case CHAT_ROOM_MESSAGE_SINGLE_ROW: {
                selection = Database.buildRowSelection(uri, where);
                break;
            }
            case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
            case CHAT_ROOM_MESSAGE_MULTI_ROWS: {
                selection = where;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported update URI: " + uri);
            }
        }

        final SQLiteDatabase database = this.getWritableDatabase();
        final int result = database.update(pUri.getTableName(), values, selection, whereArgs); // values - a map from column names to new column values, null is a valid value  that will be translated to NULL.
        final Context context = this.getContext();
        if (context != null) {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                // The notification uses the request URI rather than each changed row's URI, and it
                // is sent even when no row matched.
                resolver.notifyChange(uri, null);
            }
        }
        // This is the number of rows SQLite reports as changed, which is 0 when nothing matched.
        return result;
    }

    @Override
    public final int delete(final Uri uri, final String where, final String[] whereArgs) {

        final MessageUri pUri = Database.matchUri(uri);
        final String selection;
        // Delete accepts the same URI kinds as update, with the same row-ID restriction for
        // single-row URIs.
        switch (pUri) {
            case CHAT_CHANNEL_MESSAGE_MULTI_ROWS:
            case CHAT_ROOM_MESSAGE_MULTI_ROWS: {
                selection = where;
                break;
            }
            case CHAT_CHANNEL_MESSAGE_SINGLE_ROW:
            case CHAT_ROOM_MESSAGE_SINGLE_ROW:
                selection = Database.buildRowSelection(uri, where);
                break;
            default: {
                throw new IllegalArgumentException("Unsupported delete URI: " + uri);
            }
        }

        final SQLiteDatabase database = this.getWritableDatabase();
        final int result = database.delete(pUri.getTableName(), selection, whereArgs); // whereArgs - You may include ?s in selection, which will be replaced by the values from whereArgs
        final Context context = this.getContext();
        if (context != null) {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(uri, null);
            }
        }
        // This is the number of rows removed as counted by SQLite; the one-to-one delete block
        // treats a count above 0 as success.
        return result;
    }
}
