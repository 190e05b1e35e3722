/*
 * Writable view of the settings that StorageUpdate implementations receive. Its writes edit
 * PersistenceManager's cache map, which the next flush saves.
 */
package com.dorvano.persistence;

import java.util.Map;

import prefs.PreferenceReader;
import utils.JsonUtils;

import org.json.JSONObject;

public final class PreferenceStoreImpl extends PreferenceReader implements PreferenceStore {

    public PreferenceStoreImpl(int mode) {
        super(mode);
    }

    // Writes into the shared storage cache; a null value removes the key.
    public static void putValue(Object value, String key) {
        // Does not mark a save pending itself; applyUpdate does that when the update returns true.
        Map map = (Map) PersistenceManager.getCache().get();
        if (value == null) {
            map.remove(key);
            return;
        }
        map.put(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        putValue(value, key);
    }

    public final void putJson(String key, JSONObject jsonObject) {
        // JSON is kept in its string form because saveToPreferences writes only primitives and
        // strings.
        putValue(JsonUtils.stringify(jsonObject), key);
    }
}
