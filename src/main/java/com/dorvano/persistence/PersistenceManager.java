/*
 * Keeps the app's settings in an in-memory map and mirrors that map to one SharedPreferences file.
 * Writers go through applyUpdate, which runs a StorageUpdate against the writable store and, when
 * the update reports a change, marks a save as pending. The first pending mark posts a
 * PersistenceStarter to the background executor, and flushIfPending writes the whole map out.
 * Readers use the static getters, each under the class lock that applyUpdate also holds. The
 * shared instance wraps these calls as typed getters and setters for the operator screens, turning
 * dates into ISO 8601 strings and bitmaps into Base64 text before the update runs.
 */
package com.dorvano.persistence;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.dispatch.Logger2;

import prefs.PreferenceReader;

import com.dorvano.data.ChatChannel;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.HistoryItem;
import com.dorvano.data.SessionCode;
import com.dorvano.data.old.OldCustomer;
import com.dorvano.data.old.OldOperator;
import com.dorvano.roots.AppContext;
import com.dorvano.utilities.DateConverter;
import com.jackfelle.jfkit.utilities.Lazy;

import utils.BackgroundExecutor;
import utils.DateFormatter;
import utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersistenceManager {

    static final int VERSION = 7;

    private static final String PREFS_NAME = "PersistenceManager";
    private static final String STORAGE_LOG_TAG = "PersistenceStorage";

    /**
     * Guarded by the class lock and set only through setSavePending, where a change from false to
     * true is what posts a flush.
     */
    private static boolean savePending;
    private static final PreferenceStore preferenceStore = new PreferenceStoreImpl(4);

    private static final StorageMarker jsonStore = new PreferenceReader(4);

    /**
     * The live settings map: saveToPreferences writes exactly its contents, and
     * PreferenceStoreImpl.putValue edits it.
     */
    private static final Lazy<Map<String, Object>> cache = Lazy.newSynchronizedInstance(new PersistenceDispatcher(0));


    /**
     * The flag is cleared before saving so that a failed save can set it back. That counts as a
     * new change from false to true and posts another flush; setting the flag while it was still
     * true would post nothing.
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
                    if (!saveToPreferences(cache.get())) {
                        setSavePending(true);
                    }
                }
            }
        }
    }

    /**
     * PreferenceStoreImpl.putValue reaches the map through this; inside applyUpdate that happens
     * under the class lock.
     */
    public static Lazy getCache() {
        return cache;
    }

    public static boolean containsKey2(String key) {
        boolean containsKey;
        synchronized (PersistenceManager.class) {
            containsKey = cache.get().containsKey(key);
        }
        return containsKey;
    }

    /**
     * Runs under the class lock, so an update's reads and writes cannot interleave with a flush or
     * with another update. A false result leaves the pending flag untouched; for example,
     * setLastLaunchAppVersion with the version already stored writes nothing and schedules no
     * save.
     */
    public static synchronized boolean applyUpdate(StorageUpdate storageUpdate) {
        boolean updated = storageUpdate.applyTo(preferenceStore);
        if (updated) {
            setSavePending(true);
        }
        return updated;
    }

    /**
     * The default customer is stored as an ID under "default_customer" and looked up in the
     * "customers" JSON object. With no ID stored, the result is null and the customers are not
     * read.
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
     * A missing key gives defaultValue; for example, isPrivacyAllowed gets true when
     * "settings.media_privacy_allowed" was never stored.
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
     * Returns zero when no count was ever stored.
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
     * Rewrites the whole file from the map, and clear drops every key that is no longer in it.
     * Only Boolean, Float, Integer, Long and String values are written, matched by exact class.
     * For a map {a=true, b=null, c=1.0 as a Double}, only a is written; b and c are logged and
     * skipped, so JSON has to be kept as strings, as putJson does. It returns false only when
     * there is no editor, and apply queues the disk write without waiting for it or reporting its
     * result.
     */
    public static boolean saveToPreferences(Map<String, Object> data) {
        Logger2.debug(STORAGE_LOG_TAG, "Saving storage.");
        SharedPreferences.Editor editor = AppContext.get()
                .getSharedPreferences(PREFS_NAME, 0)
                .edit();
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
        editor.apply();
        Logger2.debug(STORAGE_LOG_TAG, "Storage saved.");
        return true;
    }

    /**
     * Posts a PersistenceStarter only on a change from false to true, so any number of updates
     * made before a flush post only one.
     */
    public static synchronized void setSavePending(boolean pending) {
        if (savePending != pending) {
            savePending = pending;
            if (pending) {
                BackgroundExecutor.post(new PersistenceStarter());
            }
        }
    }

    //
    // The same storage as the operator screens read and write it: one shared instance whose
    // methods go through the store's setters and keys above.
    //

    private static final PersistenceManager sharedInstance = new PersistenceManager() { };

    public static PersistenceManager getSharedInstance() {
        return sharedInstance;
    }

    public boolean isOperatorModeActive() {
        return getBoolean("expert_mode_active", false);
    }

    public void setOperatorModeActive(boolean active) {
        applyUpdate(store -> PersistenceStore.setExpertModeActive(active, store));
    }

    public OldOperator loadCurrentOperator() {
        return OldOperator.newOldOperatorFromExpert(PersistenceStore.getDefaultExpert());
    }

    public void saveCurrentOperator(OldOperator operator) {
        // The JSON is built before applyUpdate, so the operator conversion runs outside the class
        // lock.
        JSONObject expertJson = (operator == null) ? null : Expert.toJson(OldOperator.newExpertFromOldOperator(operator));
        applyUpdate(store -> PersistenceStore.setDefaultExpert(store, expertJson));
    }

    public OldCustomer loadCurrentCustomer() {
        Customer customer = PersistenceStore.getDefaultCustomer();
        return (customer == null) ? null : OldCustomer.newOldCustomerFromCustomer(customer);
    }

    public boolean isCurrentCustomer(OldCustomer customer) {
        // Compares the customer's numeric ID with the stored default ID by value; a null customer
        // is never current.
        return (customer != null) && Objects.equals(customer.getNumericID(), getString("default_customer"));
    }

    public Company getDefaultCompany() {
        return PersistenceStore.getDefaultCompany();
    }

    public void setDefaultCompany(Company company) {
        PersistenceStore.saveDefaultCompany(company);
    }

    public boolean isPrivacyAllowed() {
        return getBoolean("settings.media_privacy_allowed", true);
    }

    public void setPrivacyAllowed(boolean allowed) {
        applyUpdate(store -> PersistenceStore.setMediaPrivacyAllowed(allowed, store));
    }

    public String getCustomServerHost() {
        return getString("settings.server_host");
    }

    public void setCustomServerHost(String serverHost) {
        applyUpdate(store -> PersistenceStore.setServerHost(serverHost, store));
    }

    public void setCustomServerHostExpirationDate(Date expirationDate) {
        // Converted before the update so the lambda captures a ready string.
        String value = DateConverter.iso8601StringFromDate(expirationDate);
        applyUpdate(store -> PersistenceStore.setServerHostExpirationDate(value, store));
    }

    public String getLastLaunchAppVersion() {
        return getString("last_launch_app_version");
    }

    /**
     * Stores the given version, unlike PersistenceStore.setLastLaunchAppVersion, which stores the
     * running one.
     */
    public void setLastLaunchAppVersion(String version) {
        // Returns false when the same version is already stored, so no save is scheduled;
        // otherwise it writes the cache directly and reports a change.
        applyUpdate(store -> {
            if (Objects.equals(version, getString("last_launch_app_version"))) {
                return false;
            }
            PreferenceStoreImpl.putValue(version, "last_launch_app_version");
            return true;
        });
    }

    public String getCustomLayoutCompanyCode() {
        return getString("app_skin.company_code");
    }

    public void setCustomLayoutCompanyCode(String companyCode) {
        applyUpdate(store -> PersistenceStore.setAppSkinCompanyCode(companyCode, store));
    }

    public boolean isCompanySelectionMandatory() {
        return getBoolean("company_selection_mandatory", false);
    }

    public void setCompanySelectionMandatory(boolean mandatory) {
        applyUpdate(store -> PersistenceStore.setCompanySelectionMandatory(mandatory, store));
    }

    public Date getCustomLayoutLastModifiedDate() {
        return DateConverter.dateFromISO8601String(getString("app_skin.last_modified_date"));
    }

    public void setCustomLayoutLastModifiedDate(Date date) {
        String value = DateConverter.iso8601StringFromDate(date);
        applyUpdate(store -> PersistenceStore.setAppSkinLastModifiedDate(value, store));
    }

    public JSONObject getCustomSessionCodeSettings() {
        return getJsonObject("app_skin.localized_strings");
    }

    public void setCustomSessionCodeSettings(JSONObject settings) {
        applyUpdate(store -> PersistenceStore.setAppSkinLocalizedStrings(store, settings));
    }

    public JSONObject getCustomLayoutAttributes() {
        return getJsonObject("app_skin.theme");
    }

    public void setCustomLayoutAttributes(JSONObject attributes) {
        applyUpdate(store -> PersistenceStore.setAppSkinTheme(store, attributes));
    }

    public boolean isRegistrationMandatory() {
        return getBoolean("customer_sign_up_mandatory", false);
    }

    public void setRegistrationMandatory(boolean mandatory) {
        applyUpdate(store -> PersistenceStore.setCustomerSignUpMandatory(mandatory, store));
    }

    public Bitmap getCustomLayoutImageBackgroundLogo() {
        return decodeBitmap(getString("app_skin.theme.background_logo_image"));
    }

    public void setCustomLayoutImageBackgroundLogo(Bitmap image) {
        String value = encodeBitmap(image);
        applyUpdate(store -> PersistenceStore.setAppSkinThemeBackgroundLogoImage(value, store));
    }

    public Bitmap getCustomLayoutImageLogo() {
        return decodeBitmap(getString("app_skin.theme.logo_image"));
    }

    public void setCustomLayoutImageLogo(Bitmap image) {
        String value = encodeBitmap(image);
        applyUpdate(store -> PersistenceStore.setAppSkinThemeLogoImage(value, store));
    }

    /**
     * The skin's images are kept as Base64 text of their PNG bytes.
     */
    private static Bitmap decodeBitmap(String value) {
        if (value == null) {
            return null;
        }
        // Decodes with Base64.DEFAULT, the same flag encodeBitmap uses; decodeByteArray returns
        // null for bytes that are not an image.
        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String encodeBitmap(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public void clearFavoritedCompanies() {
        applyUpdate(store -> PersistenceStore.clearFavoritedCompanies(store));
    }

    /**
     * Favourites are keyed by company id; companies already stored are updated, none removed.
     */
    public void addFavoritedCompanies(List<Company> companies) {
        // Built before the update. A company with no ID or no JSON is left out, and when two
        // companies share an ID the later one wins.
        HashMap<String, JSONObject> favoritedCompanies = new HashMap<>();
        for (Company company : companies) {
            JSONObject json = company.toJson();
            if ((company.id != null) && (json != null)) {
                favoritedCompanies.put(company.id, json);
            }
        }
        applyUpdate(store -> PersistenceStore.updateFavoritedCompanies(favoritedCompanies, store));
    }

    public String getOperatorCustomerInvitationExpiration() {
        return getString("expert.customer_invitation.expiration");
    }

    public String getOperatorCustomerInvitationPhonePrefix() {
        return getString("expert.customer_invitation.phone_prefix");
    }

    public String getOperatorCustomerInvitationPlatform() {
        return getString("expert.customer_invitation.platform");
    }

    public String getOperatorCustomerInvitationVisibility() {
        return getString("expert.customer_invitation.visibility");
    }

    public void setOperatorCustomerInvitationExpiration(String expiration) {
        applyUpdate(store -> PersistenceStore.setExpertCustomerInvitationExpiration(expiration, store));
    }

    public void setOperatorCustomerInvitationPlatform(String platform) {
        applyUpdate(store -> PersistenceStore.setExpertCustomerInvitationPlatform(platform, store));
    }

    public void setOperatorCustomerInvitationVisibility(String visibility) {
        applyUpdate(store -> PersistenceStore.setExpertCustomerInvitationVisibility(visibility, store));
    }

    public void setOperatorCustomerInvitationPhonePrefix(String phonePrefix) {
        applyUpdate(store -> PersistenceStore.setExpertCustomerInvitationPhonePrefix(phonePrefix, store));
    }

    /**
     * A channel counts as synced once a sync date is stored for it.
     */
    public boolean isOperatorChatChannelSynced(ChatChannel channel) {
        JSONObject statuses = getJsonObject("expert.chat_channels.syncing_status");
        // isNull is true both for an absent identifier and for a JSON null, so either counts as
        // not synced; with no statuses object stored, no channel is synced.
        return (statuses != null) && !statuses.isNull(channel.getIdentifier());
    }

    public void setOperatorChatChannelSynced(ChatChannel channel, Date date) {
        String value = DateConverter.iso8601StringFromDate(date);
        applyUpdate(store -> PersistenceStore.setExpertChatChannelSyncingStatus(channel.getIdentifier(), value, store));
    }

    /**
     * The recent session codes, newest first, as addRecentSessionCode stores them.
     */
    public List<SessionCode> loadRecentSessionCodes() {
        // Entries that are not objects or have no customer_code are skipped, so [{customer_code:
        // "A"}, {text: "x"}] gives one code. Date and text are read with null fallbacks, and a
        // missing array gives an empty list.
        JSONArray codes = getLastSessionCodes();
        int count = (codes == null) ? 0 : codes.length();
        List<SessionCode> sessionCodes = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            JSONObject code = codes.optJSONObject(index);
            String customerCode = (code == null) ? null : code.optString("customer_code", null);
            if (customerCode != null) {
                sessionCodes.add(new SessionCode(customerCode,
                        DateFormatter.parse(code.optString("date", null)), code.optString("text", null)));
            }
        }
        return sessionCodes;
    }

    public void addRecentSessionCode(SessionCode sessionCode) {
        JSONObject json = sessionCode.toJsonObject();
        // The update always reports a change, so every call schedules a save.
        applyUpdate(store -> {
            PersistenceStore.addExpertSessionCode(store, json);
            return true;
        });
    }

    public SessionCode getLatestValidatedSessionId() {
        // Only the code is restored; no other field of the returned SessionCode is set here.
        String code = getString("customer_last_validated_session_code");
        if (code == null) {
            return null;
        }
        SessionCode sessionCode = new SessionCode();
        sessionCode.setCode(code);
        return sessionCode;
    }

    /**
     * Adds the item to the history in the form the storage keeps it (see the storage upgrade).
     */
    public void addHistoryItem(HistoryItem item) {
        // The stored keys differ from the item's field names: userName goes to customer_name and
        // operatorName to expert_name.
        JSONObject json = new JSONObject();
        try {
            json.put("company_name", item.companyName);
            json.put("customer_name", item.userName);
            json.put("date", DateFormatter.toDateString(item.date, false));
            json.put("expert_name", item.operatorName);
        } catch (JSONException e) {
            // On a JSON failure nothing is recorded and no save is scheduled.
            Logger2.error("JSON", "Failed to prepare new JSON object.");
            return;
        }
        applyUpdate(store -> {
            PersistenceStore.addCallRecord(store, json);
            return true;
        });
    }
}
