package com.dorvano.persistence;

import android.content.SharedPreferences;

import app.dispatch.Logger2;

import prefs.PreferenceReader;

import com.dorvano.data.Customer;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.utilities.Lazy;

import utils.BackgroundExecutor;
import utils.JsonUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static facade over an in-memory map cache that is written in full to the "PersistenceManager"
 * SharedPreferences file.
 */
public abstract class PersistenceManager {

    static final int VERSION = 7;

    private static final String PREFS_NAME = "PersistenceManager";
    private static final String STORAGE_LOG_TAG = "PersistenceStorage";

    /**
     * True while the cache has changes not yet saved; guarded by the class lock.
     */
    private static boolean savePending;
    private static final PreferenceStore preferenceStore = new PreferenceStoreImpl(4);

    private static final StorageMarker jsonStore = new PreferenceReader(4);

    private static final Lazy<Map<String, Object>> cache = Lazy.c(new PersistenceDispatcher(0));


    /**
     * The flag is cleared before writing and set again if saveToPreferences returns false. Setting
     * it again also posts a new PersistenceStarter, so a failed save is retried.
     */
    public static void flushIfPending() {
        synchronized (PersistenceManager.class) {
            boolean savePending;
            synchronized (PersistenceManager.class) {
                savePending = PersistenceManager.savePending;
            }
            if (savePending) {
                synchronized (PersistenceManager.class) {
                    setSavePending(false);
                    if (!saveToPreferences(cache.a())) {
                        setSavePending(true);
                    }
                }
            }
        }
    }

    public static Lazy getCache() {
        return cache;
    }

    public static boolean containsKey2(String key) {
        boolean containsKey;
        synchronized (PersistenceManager.class) {
            containsKey = cache.a().containsKey(key);
        }
        return containsKey;
    }

    /**
     * Only a true result marks the cache dirty; false leaves the pending state unchanged.
     */
    public static synchronized boolean applyUpdate(StorageUpdate storageUpdate) {
        boolean updated = storageUpdate.applyTo(preferenceStore);
        if (updated) {
            setSavePending(true);
        }
        return updated;
    }

    /**
     * Returns null when no default_customer is stored. Otherwise its value is resolved through
     * JsonUtils.getObject against the "customers" object.
     */
    public static synchronized Object getDefaultCustomer(PersistenceDispatcher dispatcher) {
        PreferenceReader reader = (PreferenceReader) jsonStore;
        String value = reader.getString("default_customer");
        return value == null ? null
                : Customer.fromJson(JsonUtils.getObject(value, reader.getJsonObject("customers")));
    }

    public static JSONArray getLastSessionCodes() {
        JSONArray codes;
        synchronized (PersistenceManager.class) {
            codes = JsonUtils.parseArray(((PreferenceReader) jsonStore).getString("expert.last_session_codes"));
        }
        return codes;
    }

    /**
     * A null value from the reader yields defaultValue.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        Boolean fallback = defaultValue;
        Boolean result;
        synchronized (PersistenceManager.class) {
            Boolean value = (Boolean) PreferenceReader.getValue(key, Boolean.class);
            result = value != null ? value : fallback;
        }
        return result;
    }

    /**
     * An absent count reads as 0.
     */
    public static int getOfflineWorkflowCount() {
        Integer fallback = 0;
        Integer result;
        synchronized (PersistenceManager.class) {
            Integer value = (Integer) PreferenceReader.getValue(
                    "workflows_offline_count", Integer.class);
            result = value != null ? value : fallback;
        }
        return result;
    }

    public static JSONObject getJsonObject(String key) {
        JSONObject result;
        synchronized (PersistenceManager.class) {
            result = ((PreferenceReader) jsonStore).getJsonObject(key);
        }
        return result;
    }

    public static String getString(String key) {
        String result;
        synchronized (PersistenceManager.class) {
            result = ((PreferenceReader) jsonStore).getString(key);
        }
        return result;
    }

    /**
     * clear() runs first, so keys removed from the cache also disappear from disk. Null values and
     * any other class, such as Double or JSONObject, are skipped with a warning.
     */
    public static boolean saveToPreferences(Map<String, Object> data) {
        Logger2.debug(STORAGE_LOG_TAG, "Saving storage.");
        SharedPreferences.Editor editor = AppContext.get()
                .getSharedPreferences(PREFS_NAME, 0)
                .edit();
        // Returning false makes flushIfPending set the pending flag again.
        if (editor == null) {
            Logger2.warning(STORAGE_LOG_TAG, "Failed to save storage: missing editor.");
            return false;
        }
        editor.clear();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            Object value = data.get(key);
            if (value == null) {
                String warning = String.format(Locale.US,
                        "Skipping storage field while saving: missing value. [key = '%s']",
                        key);
                Logger2.warning(STORAGE_LOG_TAG, warning);
            } else {
                Class type = value.getClass();
                if (type == Boolean.class) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (type == Float.class) {
                    editor.putFloat(key, (Float) value);
                } else if (type == Integer.class) {
                    editor.putInt(key, (Integer) value);
                } else if (type == Long.class) {
                    editor.putLong(key, (Long) value);
                } else if (type == String.class) {
                    editor.putString(key, (String) value);
                } else {
                    String warning = String.format(Locale.US,
                            "Skipping storage field while saving: unsupported value type. "
                                    + "[key = '%s'; type = '%s']", key, type.getName());
                    Logger2.warning(STORAGE_LOG_TAG, warning);
                }
            }
        }
        // apply() writes asynchronously, so true means the write was queued, not that it finished.
        editor.apply();
        Logger2.debug(STORAGE_LOG_TAG, "Storage saved.");
        return true;
    }

    /**
     * PersistenceStarter is posted only on a false-to-true change, so repeated changes between
     * saves post it once.
     */
    public static synchronized void setSavePending(boolean pending) {
        if (savePending != pending) {
            savePending = pending;
            if (pending) {
                BackgroundExecutor.post(new PersistenceStarter());
            }
        }
    }
}
