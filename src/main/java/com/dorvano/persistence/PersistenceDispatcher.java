/*
 * Loads the app's persisted key-value store from the "PersistenceManager" shared preferences file
 * and upgrades older layouts step by step to schema version 7. It writes the result back after a
 * first initialisation or any upgrade. The same class also serves as a small mode-switched
 * callback for several framework interfaces. One integer fixed at construction drives build,
 * applyTo, b and a_5, so an instance acts as a lazy builder, a preference write, a map-entry
 * filter or an observer notification depending on its mode. Mode 0 of build is the loader; the
 * other modes delegate to PersistenceStore, construct a helper object or call one observer method.
 */
package com.dorvano.persistence;

import android.util.Base64;

import com.dorvano.client.layout.fragments.customer.AccountCallback;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.HistoryItem;
import com.dorvano.data.LocaleInfo;
import com.dorvano.data.SessionCode;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.Logger2;

import util.BitmapLoader;
import utils.DateFormatter;
import utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which interface method a caller uses decides which modes matter. build acts on 0 and 2, applyTo
 * on 12 and 20, b on 14, and a_5 on 1, 3, 4, 18 and 22. Every other mode falls into each method's
 * default branch.
 */
public final class PersistenceDispatcher implements Lazy.Builder, Observers.NotificationBlock, StorageUpdate, Utilities.CollectionFilter {
    /**
     * Set once in a constructor and never reassigned, so an instance performs the same action
     * every time it is called back.
     */
    public final int mode;

    /**
     * Takes the mode as given with no range check, so a value no method knows simply reaches each
     * default branch.
     */
    public PersistenceDispatcher(int mode) {
        this.mode = mode;
    }

    // The arguments only select this overload.
    public PersistenceDispatcher(int first, int second) {
        // Fixed to 18, the mode for which a_5 calls onStorageChanged on the observer it is handed.
        this.mode = 18;
    }

    // The argument only selects this overload.
    public PersistenceDispatcher(boolean flag) {
        // Fixed to 22, the mode for which a_5 calls onStorageRefreshed on the observer it is
        // handed.
        this.mode = 22;
    }

    @Override
    public boolean applyTo(PreferenceStore preferenceStore) {
        // Delegates to one static PersistenceStore operation and returns its boolean unchanged.
        // Mode 12 calls setLastLaunchAppVersion and mode 20 calls clearFavoritedCompanies. Every
        // other mode, including 0, calls setInstallReferrerDataFetched.
        switch (this.mode) {
            case 12:
                return PersistenceStore.setLastLaunchAppVersion(preferenceStore);
            case 20:
                return PersistenceStore.clearFavoritedCompanies(preferenceStore);
            default:
                return PersistenceStore.setInstallReferrerDataFetched(preferenceStore);
        }
    }

    @Override
    public Object build() {
        // Mode 0 returns the loaded storage map, mode 2 a new ChatChannelsSyncer, and any other
        // mode a new EmptyStorage. Each call builds a fresh object; nothing is cached here.
        switch (this.mode) {
            case 0:
                Map<String, Object> storage = new HashMap<>();
                // Target schema version. The last upgrade step writes this value, so a store that
                // passes through the whole chain is tagged with this number.
                Integer currentVersion = 7;
                Logger2.info("PersistenceStorage", "Loading storage.");
                storage.clear();
                // True only when the map differs from what is on disk: a fresh store, or any store
                // that entered the upgrade switch. Only then is it written back below.
                boolean upgraded = false;
                // Copied into a HashMap because the upgrade steps edit, rename and remove entries
                // in place, and the map returned by getAll must not be modified.
                Map<String, Object> storedValues = new HashMap<>(AppContext.getContext().getSharedPreferences("PersistenceManager", 0).getAll());
                // A store with no keys is treated as a first launch. Only the version entry is
                // created, and the store is marked for saving.
                if (storedValues.isEmpty()) {
                    Logger2.info("PersistenceStorage", "Initializing storage.");
                    storage.put("version", currentVersion);
                    upgraded = true;
                } else {
                    // Steps 0 to 2 write the version under PersistenceKeys.VERSION, and step 3
                    // renames that key to "version", so a 0 from this lookup falls back to the
                    // older key. Example: an old store holding only PersistenceKeys.VERSION = 2
                    // reads 0 here and then 2 from the fallback.
                    int version = MapUtils.getInt("version", storedValues);
                    if (version == 0) {
                        version = MapUtils.getInt(PersistenceKeys.VERSION, storedValues);
                    }
                    // A version equal to 7 skips the chain, and upgraded stays false, so an
                    // up-to-date store loads without being written back. Any other value, even one
                    // above 7, enters the switch and ends with a save.
                    if (version != currentVersion) {
                        Logger2.info("PersistenceStorageUpgrader", "Upgrading storage.");
                        // Each step only runs when the stored version matches it, then falls through to the next one.
                        switch (version) {
                            // Example: version 4 jumps to case 4. Steps 4, 5 and 6 each see the
                            // number the previous one wrote (4, then 5, then 6) and run, leaving
                            // 7. Default then logs newVersion 7 and oldVersion 4.
                            case 0:
                                // Drops the Companies entry and renames four older keys.
                                // renameKeys takes a map from each old key to its new one; the
                                // later steps read the values under the new names.
                                if (MapUtils.getInt(PersistenceKeys.VERSION, storedValues) == 0) {
                                    storedValues.remove("Companies");
                                    Map<String, String> hashMap = new HashMap<>();
                                    hashMap.put("Users", PersistenceKeys.USERS);
                                    hashMap.put("CurrentUser", PersistenceKeys.CURRENT_USER);
                                    hashMap.put("HistoryItems", PersistenceKeys.HISTORY_ITEMS);
                                    hashMap.put("Privacy", PersistenceKeys.PRIVACY);
                                    MapUtils.renameKeys(storedValues, hashMap);
                                    // This step only renames. The version is written under the
                                    // same older key it was read from, so the case 1 check below
                                    // finds 1.
                                    storedValues.put(PersistenceKeys.VERSION, 1);
                                }
                            case 1:
                                if (MapUtils.getInt(PersistenceKeys.VERSION, storedValues) == 1) {
                                    // The session code settings object is removed. If it parsed as
                                    // JSON, it is stored back as text, nested one level deeper
                                    // inside a new object. If it did not parse, the key stays
                                    // removed.
                                    JSONObject jsonObject = JsonUtils.toJsonObject(storedValues.remove(PersistenceKeys.SESSION_CODE_SETTINGS));
                                    if (jsonObject != null) {
                                        JSONObject wrapper;
                                        try {
                                            wrapper = new JSONObject();
                                            wrapper.put("", jsonObject);
                                        } catch (JSONException e) {
                                            // A failed put only logs and leaves the key removed.
                                            // The version still advances to 2 either way.
                                            Logger2.error("JSON", "Failed to prepare new JSON object.");
                                            wrapper = null;
                                        }
                                        if (wrapper != null) {
                                            storedValues.put(PersistenceKeys.SESSION_CODE_SETTINGS, wrapper.toString());
                                        }
                                    }
                                    storedValues.put(PersistenceKeys.VERSION, 2);
                                }
                            case 2:
                                if (MapUtils.getInt(PersistenceKeys.VERSION, storedValues) == 2) {
                                    // The default company is round-tripped through Company, so its
                                    // text takes the shape Company.toJsonString produces. Text
                                    // that Company cannot parse turns the entry into null, and the
                                    // key stays in the map.
                                    String defaultCompany = Utilities.castOrNull(String.class, storedValues.get(PersistenceKeys.DEFAULT_COMPANY));
                                    if (defaultCompany != null) {
                                        Company fromJsonObject = Company.fromJsonObject(JsonUtils.parseObject(defaultCompany));
                                        storedValues.put(PersistenceKeys.DEFAULT_COMPANY, fromJsonObject == null ? null : fromJsonObject.toJsonString());
                                    }
                                    // Favorites are rebuilt keyed by each company's code instead
                                    // of the old keys. Entries Company cannot parse are dropped.
                                    // An empty or unparseable favorites object is left as it was.
                                    JSONObject parseObject = JsonUtils.parseObject(Utilities.castOrNull(String.class, storedValues.get(PersistenceKeys.FAVORITED_COMPANIES)));
                                    if (parseObject != null && parseObject.length() > 0) {
                                        JSONObject favorites = new JSONObject();
                                        Iterator<String> keys = parseObject.keys();
                                        while (keys.hasNext()) {
                                            Company fromJsonObject2 = Company.fromJsonObject(JsonUtils.getJsonObject(keys.next(), parseObject));
                                            if (fromJsonObject2 != null) {
                                                JsonUtils.putValue(favorites, fromJsonObject2.code, fromJsonObject2.toJsonString());
                                            }
                                        }
                                        storedValues.put(PersistenceKeys.FAVORITED_COMPANIES, favorites.toString());
                                    }
                                    storedValues.put(PersistenceKeys.VERSION, 3);
                                }
                            case 3:
                                if (MapUtils.getInt(PersistenceKeys.VERSION, storedValues) == 3) {
                                    // Maps every PersistenceKeys name to its final snake_case or
                                    // dotted key. Its "version" target is why the steps from 4 on
                                    // read the version from "version".
                                    Map<String, String> hashMap2 = new HashMap<>();
                                    hashMap2.put(PersistenceKeys.CUSTOM_LAYOUT, "app_skin");
                                    hashMap2.put(PersistenceKeys.NOTIFY_SKIN_APP_INSTALLED, "app_skin_installed_notification_needed");
                                    hashMap2.put(PersistenceKeys.SESSION_CODE_SETTINGS, "app_skin_localized_strings");
                                    hashMap2.put(PersistenceKeys.MANDATORY_COMPANY_SELECTION, "mandatoryCompanySelection");
                                    hashMap2.put(PersistenceKeys.CUSTOMER_LAST_VALIDATED_SESSION_CODE, "customer_last_validated_session_code");
                                    hashMap2.put(PersistenceKeys.MANDATORY_REGISTRATION, "customer_registration_mandatory");
                                    hashMap2.put(PersistenceKeys.USERS, "customers");
                                    hashMap2.put(PersistenceKeys.DEFAULT_COMPANY, "default_company");
                                    hashMap2.put(PersistenceKeys.CURRENT_USER, "default_customer");
                                    hashMap2.put(PersistenceKeys.CURRENT_OPERATOR, "default_expert");
                                    hashMap2.put(PersistenceKeys.INSTALL_REFERRER_DATA_FETCHED, "install_referrer_data_fetched");
                                    hashMap2.put(PersistenceKeys.RECENT_SESSIONS_CODES, "expert.last_session_codes");
                                    hashMap2.put(PersistenceKeys.OPERATOR_CHAT_CHANNELS, "expert.chat_channels.syncing_status");
                                    hashMap2.put(PersistenceKeys.CUSTOMER_INVITATION_EXPIRATION, "expert.customer_invitation.expiration");
                                    hashMap2.put(PersistenceKeys.CUSTOMER_INVITATION_PHONE_PREFIX, "expert.customer_invitation.phone_prefix");
                                    hashMap2.put(PersistenceKeys.CUSTOMER_INVITATION_PLATFORM, "expert.customer_invitation.platform");
                                    hashMap2.put(PersistenceKeys.CUSTOMER_INVITATION_VISIBILITY, "expert.customer_invitation.visibility");
                                    hashMap2.put(PersistenceKeys.OPERATOR_MODE, "expert_mode_active");
                                    hashMap2.put(PersistenceKeys.FAVORITED_COMPANIES, "favorited_companies");
                                    hashMap2.put(PersistenceKeys.HISTORY_ITEMS, "history");
                                    hashMap2.put(PersistenceKeys.LAST_LAUNCH_APP_VERSION, "last_launch_app_version");
                                    hashMap2.put(PersistenceKeys.PRIVACY, "service_agreement");
                                    hashMap2.put(PersistenceKeys.PRIVACY_ALLOWED, "settings.media_privacy_allowed");
                                    hashMap2.put(PersistenceKeys.CUSTOM_SERVER, "settings.server_host");
                                    hashMap2.put(PersistenceKeys.CUSTOM_SERVER_EXPIRY_DATE, "settings.server_host_expiration_date");
                                    hashMap2.put(PersistenceKeys.VERSION, "version");
                                    MapUtils.renameKeys(storedValues, hashMap2);
                                    Expert expert;
                                    // The stored default expert is rebuilt field by field from the
                                    // older JSON names instead of through a parser:
                                    // customerNumericID becomes customerCode, numericID becomes
                                    // uniqueID and licenseType becomes license. Missing or
                                    // unparseable data reaches Expert.toJsonString as a null
                                    // expert.
                                    JSONObject parseObject2 = JsonUtils.parseObject(Utilities.castOrNull(String.class, storedValues.get("default_expert")));
                                    if (parseObject2 == null) {
                                        expert = null;
                                    } else {
                                        expert = new Expert();
                                        Company company;
                                        // Company flags missing from the old data default to true
                                        // for chatAllowed, guestsAccepted and queueAllowed, and to
                                        // false for queueLists and queueAskPin. A missing code
                                        // becomes an empty string; the other missing strings
                                        // become null.
                                        JSONObject jsonObject2 = JsonUtils.getJsonObject("company", parseObject2);
                                        if (jsonObject2 == null) {
                                            company = null;
                                        } else {
                                            company = new Company();
                                            company.address = JsonUtils.getNullableString(jsonObject2, "address", null);
                                            Boolean bool2 = Boolean.TRUE;
                                            Boolean optionalBoolean = JsonUtils.getOptionalBoolean("chatAllowed", jsonObject2);
                                            if (optionalBoolean == null) {
                                                optionalBoolean = bool2;
                                            }
                                            company.chatAllowed = optionalBoolean;
                                            company.code = JsonUtils.getString(jsonObject2, "code", "");
                                            Boolean optionalBoolean2 = JsonUtils.getOptionalBoolean("guestsAccepted", jsonObject2);
                                            if (optionalBoolean2 == null) {
                                                optionalBoolean2 = bool2;
                                            }
                                            company.guestsAccepted = optionalBoolean2;
                                            company.description = JsonUtils.getNullableString(jsonObject2, "description", null);
                                            company.name = JsonUtils.getNullableString(jsonObject2, "name", null);
                                            Boolean optionalBoolean3 = JsonUtils.getOptionalBoolean("queueAllowed", jsonObject2);
                                            if (optionalBoolean3 == null) {
                                                optionalBoolean3 = bool2;
                                            }
                                            company.queueAllowed = optionalBoolean3;
                                            Boolean bool3 = Boolean.FALSE;
                                            Boolean optionalBoolean4 = JsonUtils.getOptionalBoolean("company_queue_lists", jsonObject2);
                                            if (optionalBoolean4 == null) {
                                                optionalBoolean4 = bool3;
                                            }
                                            company.queueLists = optionalBoolean4;
                                            Boolean optionalBoolean5 = JsonUtils.getOptionalBoolean("company_queue_askpin", jsonObject2);
                                            if (optionalBoolean5 == null) {
                                                optionalBoolean5 = bool3;
                                            }
                                            company.queueAskPin = optionalBoolean5;
                                            company.id = JsonUtils.getNullableString(jsonObject2, "id", null);
                                        }
                                        expert.company = company;
                                        expert.customerCode = JsonUtils.getNullableString(parseObject2, "customerNumericID", null);
                                        expert.userName = JsonUtils.getString(parseObject2, "userName", "");
                                        expert.firstName = JsonUtils.getNullableString(parseObject2, "firstName", null);
                                        expert.lastName = JsonUtils.getNullableString(parseObject2, "lastName", null);
                                        expert.license = JsonUtils.getNullableString(parseObject2, "licenseType", null);
                                        expert.password = JsonUtils.getNullableString(parseObject2, "password", null);
                                        expert.uniqueID = JsonUtils.getNullableString(parseObject2, "numericID", null);
                                        expert.webToken = JsonUtils.getNullableString(parseObject2, "webToken", null);
                                    }
                                    storedValues.put("default_expert", Expert.toJsonString(expert));
                                    // Written under "version", the key the rename above has just
                                    // produced, so the case 4 check sees 4.
                                    storedValues.put("version", 4);
                                }
                            case 4:
                                if (MapUtils.getInt("version", storedValues) == 4) {
                                    // Each customer entry is read by its older field names into a
                                    // Customer and re-serialized through an AccountCallback built
                                    // with that customer and 2. Entries that are not JSON objects
                                    // are dropped. A failed build stores an empty object under the
                                    // same key, so each surviving customer keeps its key.
                                    JSONObject parseObject3 = JsonUtils.parseObject(Utilities.castOrNull(String.class, storedValues.get("customers")));
                                    if (parseObject3 != null) {
                                        JSONObject jSONObject = new JSONObject();
                                        Iterator<String> keys2 = parseObject3.keys();
                                        while (keys2.hasNext()) {
                                            String keyString = keys2.next();
                                            JSONObject jsonObject2 = JsonUtils.getJsonObject(keyString, parseObject3);
                                            if (jsonObject2 != null) {
                                                Customer customer = new Customer(JsonUtils.getString(jsonObject2, "numericID", ""));
                                                customer.firstName = JsonUtils.getNullableString(jsonObject2, "firstName", null);
                                                customer.guest = JsonUtils.getBoolean("guest", jsonObject2);
                                                customer.lastName = JsonUtils.getNullableString(jsonObject2, "lastName", null);
                                                customer.password = JsonUtils.getNullableString(jsonObject2, "password", null);
                                                customer.social = JsonUtils.getBoolean("social", jsonObject2);
                                                customer.userName = JsonUtils.getNullableString(jsonObject2, "userName", null);
                                                customer.validating = JsonUtils.getBoolean("validating", jsonObject2);
                                                customer.webToken = JsonUtils.getNullableString(jsonObject2, "webToken", null);
                                                JSONObject buildJsonObject = JsonUtils.buildJsonObject(new AccountCallback(customer, 2));
                                                if (buildJsonObject == null) {
                                                    buildJsonObject = new JSONObject();
                                                }
                                                JsonUtils.putValue(jSONObject, keyString, buildJsonObject);
                                            }
                                        }
                                        String jSONObject2 = jSONObject.toString();
                                        if (jSONObject2 == null) {
                                            jSONObject2 = "";
                                        }
                                        storedValues.put("customers", jSONObject2);
                                    }
                                    JSONObject parseObject4 = JsonUtils.parseObject(Utilities.castOrNull(String.class, storedValues.get("app_skin")));
                                    if (parseObject4 != null) {
                                        // When lastModifiedDate is a number, it is read as
                                        // milliseconds for new Date(long) and replaced by the
                                        // string DateFormatter.formatDate produces. When no number
                                        // is found, the skin text is rewritten unchanged.
                                        Number number = JsonUtils.getNumber("lastModifiedDate", parseObject4);
                                        Long mTime = number == null ? null : Long.valueOf(number.longValue());
                                        if (mTime != null) {
                                            JsonUtils.putValue(parseObject4, "lastModifiedDate",
                                                    DateFormatter.formatDate(new Date(mTime.longValue()),
                                                    false));
                                        }
                                        String appSkin = parseObject4.toString();
                                        if (appSkin == null) {
                                            appSkin = "";
                                        }
                                        storedValues.put("app_skin", appSkin);
                                    }
                                    storedValues.put("version", 5);
                                }
                            case 5:
                                if (MapUtils.getInt("version", storedValues) == 5) {
                                    // Renames four keys to their final names. After that, a
                                    // parseable app_skin object is flattened into separate
                                    // app_skin.* entries, and the original app_skin key is
                                    // removed; an unparseable one stays under app_skin.
                                    Map<String, String> hashMap3 = new HashMap<>();
                                    hashMap3.put("app_skin_installed_notification_needed", "app_skin.installed_notification_needed");
                                    hashMap3.put("app_skin_localized_strings", "app_skin.localized_strings");
                                    hashMap3.put("mandatoryCompanySelection", "company_selection_mandatory");
                                    hashMap3.put("customer_registration_mandatory", "customer_sign_up_mandatory");
                                    MapUtils.renameKeys(storedValues, hashMap3);
                                    JSONObject parseObject5 = JsonUtils.parseObject(Utilities.castOrNull(String.class, storedValues.get("app_skin")));
                                    if (parseObject5 != null) {
                                        String nullableString = JsonUtils.getNullableString(parseObject5, "companyCode", null);
                                        if (nullableString != null) {
                                            storedValues.put("app_skin.company_code", nullableString);
                                        }
                                        String nullableString2 = JsonUtils.getNullableString(parseObject5, "lastModifiedDate", null);
                                        if (nullableString2 != null) {
                                            storedValues.put("app_skin.last_modified_date", nullableString2);
                                        }
                                        JSONObject jsonObject4 = JsonUtils.getJsonObject("attributes", parseObject5);
                                        if (jsonObject4 != null) {
                                            storedValues.put("app_skin.theme", jsonObject4.toString());
                                        }
                                        storedValues.remove("app_skin");
                                    }
                                    // Logo images from the private CustomLayout directory are
                                    // stored inline as Base64 text (flag 0 is Base64.DEFAULT)
                                    // under app_skin.theme keys. A logo that is missing or cannot
                                    // be read simply leaves its key unset. The directory is
                                    // deleted afterwards even when neither file was found.
                                    File externalFilesDir = AppContext.getContext().getDir("CustomLayout", 0);
                                    if (externalFilesDir.exists()) {
                                        File file = new File(externalFilesDir, "BackgroundLogo.png");
                                        byte[] byteArray = file.exists() ? BitmapLoader.readBytes(file) : null;
                                        if (byteArray != null) {
                                            String encodeToString = Base64.encodeToString(byteArray, 0);
                                            if (encodeToString != null) {
                                                storedValues.put("app_skin.theme.background_logo_image", encodeToString);
                                            }
                                        }
                                        File file2 = new File(externalFilesDir, "Logo.png");
                                        byte[] bArr = file2.exists() ? BitmapLoader.readBytes(file2) : null;
                                        if (bArr != null) {
                                            String encodeToString2 = Base64.encodeToString(bArr, 0);
                                            if (encodeToString2 != null) {
                                                storedValues.put("app_skin.theme.logo_image", encodeToString2);
                                            }
                                        }
                                        BitmapLoader.deleteDirectory(externalFilesDir);
                                    }
                                    // Keeps only history entries with a companyName, a numeric
                                    // date and an operatorName. userName alone may be absent and
                                    // then becomes an empty string. Example: an entry lacking
                                    // operatorName is dropped, so the rewritten array can be
                                    // shorter than the stored one.
                                    JSONArray parseArray = JsonUtils.parseArray(Utilities.castOrNull(String.class, storedValues.get("history")));
                                    if (parseArray != null) {
                                        int jsonArraySize = parseArray.length();
                                        ArrayList<HistoryItem> arrayList = new ArrayList<>(jsonArraySize);
                                        for (int i3 = 0; i3 < jsonArraySize; i3++) {
                                            JSONObject jsonObject5 = JsonUtils.getJsonObjectAt(parseArray, i3);
                                            HistoryItem historyItem = null;
                                            if (jsonObject5 != null) {
                                                String nullableString3 = JsonUtils.getNullableString(jsonObject5, "companyName", null);
                                                if (nullableString3 != null) {
                                                    Number number = JsonUtils.getNumber("date", jsonObject5);
                                                    Long valueOf = number == null ? null : Long.valueOf(number.longValue());
                                                    if (valueOf != null) {
                                                        String operatorName = JsonUtils.getNullableString(jsonObject5, "operatorName", null);
                                                        if (operatorName != null) {
                                                            String userName = JsonUtils.getNullableString(jsonObject5, "userName", null);
                                                            if (userName == null) {
                                                                userName = "";
                                                            }
                                                            // The stored number is taken as milliseconds since
                                                            // the epoch, so the rewrite below can format it as
                                                            // text.
                                                            historyItem = new HistoryItem(new Date(valueOf.longValue()), userName, nullableString3, operatorName);
                                                        }
                                                    }
                                                }
                                            }
                                            if (historyItem != null) {
                                                arrayList.add(historyItem);
                                            }
                                        }
                                        // Items are rewritten with snake_case field names and the
                                        // date as DateFormatter.toDateString text. An item whose
                                        // JSON could not be built is kept as an empty object, so
                                        // the array still has one element per filtered item.
                                        JSONArray jSONArray = new JSONArray();
                                        Iterator<HistoryItem> it = arrayList.iterator();
                                        while (it.hasNext()) {
                                            HistoryItem item = it.next();
                                            JSONObject itemJson;
                                            try {
                                                itemJson = new JSONObject();
                                                itemJson.put("company_name", item.companyName);
                                                itemJson.put("customer_name", item.userName);
                                                itemJson.put("date", DateFormatter.toDateString(item.date, false));
                                                itemJson.put("expert_name", item.operatorName);
                                            } catch (JSONException e) {
                                                Logger2.error("JSON", "Failed to prepare new JSON object.");
                                                itemJson = null;
                                            }
                                            if (itemJson == null) {
                                                itemJson = new JSONObject();
                                            }
                                            jSONArray.put(itemJson);
                                        }
                                        storedValues.put("history", jSONArray.toString());
                                    }
                                    // Each favorite was stored as JSON text under its key. Here
                                    // the text is replaced by the parsed object itself, and the
                                    // rebuilt object is put into the map directly.
                                    JSONObject parseObject6 = JsonUtils.parseObject(Utilities.castOrNull(String.class, storedValues.get("favorited_companies")));
                                    if (parseObject6 != null) {
                                        JSONObject jSONObject3 = new JSONObject();
                                        Iterator<String> keys3 = parseObject6.keys();
                                        while (keys3.hasNext()) {
                                            String keyString2 = keys3.next();
                                            JsonUtils.putValue(jSONObject3, keyString2,
                                                    JsonUtils.parseObject(JsonUtils.getNullableString(parseObject6, keyString2, null)));
                                        }
                                        storedValues.put("favorited_companies", jSONObject3);
                                    }
                                    // A stored JSON object here is reduced to the code LocaleInfo
                                    // takes from it, so the key holds a plain value afterwards. A
                                    // value that does not parse as an object is left unchanged.
                                    JSONObject parseObject7 = JsonUtils.parseObject(Utilities.castOrNull(String.class, storedValues.get("customer_last_validated_session_code")));
                                    if (parseObject7 != null) {
                                        storedValues.put("customer_last_validated_session_code", new LocaleInfo(parseObject7).getCode());
                                    }
                                    // Recent session codes keep only entries that have a code;
                                    // displayName may be null. Every surviving entry is given new
                                    // Date(), so all of them carry the moment this step ran as
                                    // their date.
                                    JSONArray parseArray7 = JsonUtils.parseArray(Utilities.castOrNull(String.class, storedValues.get("expert.last_session_codes")));
                                    if (parseArray7 != null) {
                                        int jsonArraySize2 = parseArray7.length();
                                        ArrayList<SessionCode> arrayList2 = new ArrayList<>(jsonArraySize2);
                                        for (int i6 = 0; i6 < jsonArraySize2; i6++) {
                                            JSONObject jsonObject6 = JsonUtils.getJsonObjectAt(parseArray7, i6);
                                            SessionCode sessionCode = null;
                                            if (jsonObject6 != null) {
                                                String code = JsonUtils.getNullableString(jsonObject6, "code", null);
                                                if (code != null) {
                                                    String displayName = JsonUtils.getNullableString(jsonObject6, "displayName", null);
                                                    sessionCode = new SessionCode(code, new Date(), displayName);
                                                }
                                            }
                                            if (sessionCode != null) {
                                                arrayList2.add(sessionCode);
                                            }
                                        }
                                        // Serialized through SessionCode.toJsonObject, so the
                                        // stored array takes whatever layout SessionCode writes.
                                        JSONArray jSONArray3 = new JSONArray();
                                        Iterator<SessionCode> it2 = arrayList2.iterator();
                                        while (it2.hasNext()) {
                                            jSONArray3.put(it2.next().toJsonObject());
                                        }
                                        storedValues.put("expert.last_session_codes", jSONArray3.toString());
                                    }
                                    storedValues.put("version", 6);
                                }
                            case 6:
                                // The last step writes currentVersion rather than a literal, so a
                                // store that reaches it is always tagged with the target version.
                                if (MapUtils.getInt("version", storedValues) == 6) {
                                    storedValues.remove("firebase_dynamic_link_data_fetched");
                                    storedValues.put("version", currentVersion);
                                }
                            // Reached by every path through the chain, since no case breaks. It is
                            // also reached directly for a version with no case, such as one above
                            // 7.
                            default:
                                // The log lists the target first and the version read at load
                                // second, for example '7' and '4' for a store upgraded from 4.
                                Object[] objArr = {currentVersion, version};
                                Logger2.info("PersistenceStorageUpgrader", String.format(Locale.US, "Storage upgraded. [newVersion = '%s'; oldVersion = '%s']", objArr));
                        }
                        // Set whenever the switch was entered, even when the stored version
                        // matched no step and nothing was changed.
                        upgraded = true;
                    }
                    // Only here do the migrated values reach the result. The empty-store branch
                    // needs nothing from storedValues.
                    storage.putAll(storedValues);
                }
                Logger2.info("PersistenceStorage", "Storage loaded.");
                // A failed write does not fail the load. The values are still returned, and
                // PersistenceManager.setSavePending(true) records that the save did not happen.
                if (upgraded && !PersistenceManager.saveToPreferences(storage)) {
                    PersistenceManager.setSavePending(true);
                }
                return storage;
            case 2:
                return new ChatChannelsSyncer();
        }
        // Every mode other than 0 and 2 gets its own new EmptyStorage.
        return new EmptyStorage();
    }

    @Override
    public boolean b(Object object) {
        // Filter test for map entries: mode 14 keeps entries whose value is Boolean.TRUE, and any
        // other mode keeps those whose value is Boolean.FALSE. The == test compares with the
        // shared Boolean constants (autoboxed values are those constants), so null or non-Boolean
        // values match neither. A non-Map.Entry argument throws ClassCastException.
        switch (this.mode) {
            case 14:
                return ((Map.Entry) object).getValue() == Boolean.TRUE;
            default:
                return ((Map.Entry) object).getValue() == Boolean.FALSE;
        }
    }

    @Override
    public void a_5(Object object) {
        // The mode picks the callback, and the cast requires the observer to be of the type that
        // mode expects, or a ClassCastException is thrown. Only modes 1, 3, 4, 18 and 22 call
        // anything.
        switch (this.mode) {
            case 1:
                ((ChatChannelsObserver) object).onChatChannelsChanged();
                return;
            // Modes 3 and 4 form a pair: the same StorageCallback observer receives onSuccess or
            // onFailure depending on the dispatcher's mode.
            case 3:
                ((StorageCallback) object).onSuccess();
                return;
            case 4:
                ((StorageCallback) object).onFailure();
                return;
            // The observer has nothing to handle for these notifications.
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                return;
            case 13:
                return;
            case 16:
                return;
            case 17:
                return;
            // Mode 18 is what the two-int constructor sets, and 22 below is what the boolean
            // constructor sets, so those overloads produce these two notifications.
            case 18:
                ((PersistenceTarget) object).onStorageChanged();
                return;
            case 19:
                return;
            case 22:
                ((PersistenceTarget) object).onStorageRefreshed();
                return;
            case 23:
                return;
            case 24:
                return;
            case 25:
                return;
            case 26:
                return;
            case 28:
                return;
            default:
                return;
        }
    }
}
