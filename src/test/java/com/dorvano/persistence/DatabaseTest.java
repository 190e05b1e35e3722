package com.dorvano.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Database.class, "com.dorvano.client.providers.persistence");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues roomMessage(String uniqueId, long date) {
        ContentValues values = new ContentValues();
        values.put("company_code", "C1");
        values.put("data", new byte[] { 1, 2 });
        values.put("data_type", 4);
        values.put("date", date);
        values.put("unique_id", uniqueId);
        values.put("should_update_state_on_server", 0);
        values.put("state", 0);
        values.put("user_code", "U1");
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void roomMessagesAreInsertedQueriedUpdatedAndDeleted() {
        Uri first = resolver.insert(Database.CHAT_MESSAGE_URI, roomMessage("m1", 10L));
        resolver.insert(Database.CHAT_MESSAGE_URI, roomMessage("m2", 20L));
        resolver.insert(Database.CHAT_MESSAGE_URI, roomMessage("m3", 30L));
        assertEquals(ContentUris.withAppendedId(Database.CHAT_MESSAGE_URI, 1), first);

        // The single-row URI reads back the inserted row, with the quote_id column of version 3.
        try (Cursor cursor = resolver.query(first, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("m1", cursor.getString(cursor.getColumnIndexOrThrow("unique_id")));
            assertTrue(cursor.isNull(cursor.getColumnIndexOrThrow("quote_id")));
        }
        // The limited URI takes its limit from the last path segment.
        Uri limited = Uri.withAppendedPath(Database.CHAT_MESSAGE_URI, "limit/2");
        try (Cursor cursor = resolver.query(limited, null, null, null, "date DESC")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("m3", cursor.getString(cursor.getColumnIndexOrThrow("unique_id")));
        }

        ContentValues update = new ContentValues();
        update.put("state", 5);
        assertEquals(1, resolver.update(Database.CHAT_MESSAGE_URI, update, "unique_id = ?", new String[] { "m2" }));
        // A single-row URI ANDs the row id with the selection, so a selection that misses changes
        // nothing.
        assertEquals(0, resolver.update(first, update, "unique_id = ?", new String[] { "m2" }));
        assertEquals(1, count(Database.CHAT_MESSAGE_URI, "state = ?", "5"));

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(2, count(Database.CHAT_MESSAGE_URI, null));
        assertEquals(2, resolver.delete(Database.CHAT_MESSAGE_URI, null, null));
        assertEquals(0, count(Database.CHAT_MESSAGE_URI, null));
    }

    @Test
    public void channelMessagesLiveInTheirOwnTable() {
        ContentValues values = new ContentValues();
        values.put("author", "{}");
        values.put("data", new byte[] { 3 });
        values.put("data_type", 1);
        values.put("date", 5L);
        values.put("unique_id", "c1");
        values.put("room", "R1");
        values.put("state", 0);
        values.put("state_synced", 1);
        Uri row = resolver.insert(Database.CHAT_O2O_MESSAGE_URI, values);
        assertNotNull(row);

        assertEquals(1, count(Database.CHAT_O2O_MESSAGE_URI, "room = ?", "R1"));
        assertEquals(0, count(Database.CHAT_MESSAGE_URI, null));
        assertEquals("vnd.android.cursor.item/com.dorvano.client.providers.persistencechat_o2o_message",
                resolver.getType(ContentUris.withAppendedId(Database.CHAT_O2O_MESSAGE_URI, 1)));
    }

    @Test
    public void requestsOutsideTheServedUrisAreRejected() {
        Uri unknown = Uri.parse("content://com.dorvano.client.providers.persistence/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Rows are only inserted through the multi-row URIs.
        Uri single = ContentUris.withAppendedId(Database.CHAT_MESSAGE_URI, 7);
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(single, roomMessage("x", 1L)));
        // A NOT NULL column left out fails the insert.
        ContentValues incomplete = roomMessage("y", 1L);
        incomplete.remove("user_code");
        assertThrows(android.database.SQLException.class, () -> resolver.insert(Database.CHAT_MESSAGE_URI, incomplete));
    }
}
