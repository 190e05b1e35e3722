/*
 * Keeps the app skin state in static fields: the company code, the company-selection flag, the
 * last modified date, the skin-active flag, the theme and the per-language strings. load restores
 * these fields from PersistenceManager, and the setters and update write changes back and notify
 * observers. fetchSkin builds a chain of operations for its own queue. With a company code the
 * chain is a fetch step, a needs-update step and a download step, linked only by the hooks they
 * share. Without a code it queues a single uninstall block. The getters and setters of the scalar
 * fields lock the class, while the localized-string map is locked on itself.
 */
package com.dorvano.client.application;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.data.LanguageTag;
import com.dorvano.network.socket.SocketDataSource;
import com.dorvano.persistence.ChatActionBlock;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.FlagOption;
import app.dialog.IdBlock;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.Logger2;
import utils.DateFormatter;
import utils.JsonUtils;

public abstract class AppSkinManager {
    private static final String TAG = "AppSkin";

    /**
     * Company whose skin is installed. checkNeedsUpdate compares it with the requested code, and
     * load and setCompanyCode assign it.
     */
    private static String companyCode;
    private static boolean companySelectionMandatory;
    /**
     * Date of the installed skin. When it is null, checkNeedsUpdate always reports that an update
     * is needed for the same company.
     */
    private static Date lastModifiedDate;
    /**
     * Map from the raw language key to its strings. The field is final and the same object is
     * always refilled, so readers and setLocalizedStrings lock on the map rather than on the
     * class.
     */
    private static final Map<String, ImageTask> localizedStrings = new HashMap<>();
    /**
     * Notified after each persisted change made by the setters and by update.
     */
    private static final Observers<Object> observers = new Observers<>();
    /**
     * Queue for the fetch chain. fetchSkin cancels everything on it before it adds a new chain.
     */
    private static final OperationQueue operationQueue = OperationQueue.n(1, TAG);
    private static boolean skinActive;
    /**
     * load always assigns this field. It uses an empty ThumbnailTask when no theme JSON is stored.
     */
    private static ThumbnailTask theme;

    static {
        Utilities.ifLet(PersistenceManager.getString("app_skin.company_code"), new IdBlock(14), null);
    }

    /**
     * Decides whether the app skin of the specified company has to be downloaded again.
     * The result is stored in the supplied hook; nothing happens if an error has already been set.
     */
    public static void checkNeedsUpdate(final Hook errorHook, final Hook modifiedDateHook, final String companyCode, final Hook needsUpdateHook) {
        // Earlier steps report failure through errorHook. Once an error is set, this step returns
        // without writing needsUpdateHook.
        if (errorHook.get() != null) {
            return;
        }

        final Date modifiedDate = (Date) modifiedDateHook.get();
        // Without the server date there is nothing to compare, so the chain is failed with
        // MISSING_DATA instead.
        if (modifiedDate == null) {
            errorHook.set(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing last modified date."));
            return;
        }

        final String currentCompanyCode = AppSkinManager.getCompanyCode();
        Logger2.debug(TAG, String.format(Locale.US, "Checking app skin company code. [new = '%s'; old = '%s']", companyCode, currentCompanyCode));

        // The dates are compared only when the company is unchanged. If the current code is null
        // or differs, the method falls through and a download is always requested.
        if (currentCompanyCode != null && currentCompanyCode.equals(companyCode)) {
            final Date currentModifiedDate;
            // setLastModifiedDate writes this field under the class lock, so it is read under the
            // same lock.
            synchronized (AppSkinManager.class) {
                currentModifiedDate = AppSkinManager.lastModifiedDate;
            }

            Logger2.debug(TAG, String.format(Locale.US, "Checking app skin last modified date. [new = '%s'; old = '%s']", DateFormatter.format(modifiedDate, true), DateFormatter.format(currentModifiedDate, true)));
            // An update is needed only if nothing is installed or the server date is strictly
            // later. For example, a server date of 10:05 against a stored 10:00 gives true, while
            // equal dates give false.
            needsUpdateHook.set(currentModifiedDate == null || modifiedDate.after(currentModifiedDate));
            return;
        }

        needsUpdateHook.set(Boolean.TRUE);
    }

    /**
     * An Integer is returned unchanged. A String is parsed by Color.parseColor, for example
     * "#FF0000" becomes an opaque red int. null, any other type, or an unparsable string gives
     * null.
     */
    public static Integer parseColor(Object value) {
        if (value != null) {
            final Integer color = Utilities.castOrNull(Integer.class, value);
            if (color != null) {
                return color;
            }

            final String string = Utilities.castOrNull(String.class, value);
            if (string != null) {
                try {
                    return Color.parseColor(string);
                } catch (IllegalArgumentException e) {
                    Logger2.warning(TAG, "Failed to parse color string. [string = '" + string + "']");
                    // color is null on this path, so a bad string returns null after the warning.
                    return color;
                }
            }
        }

        return null;
    }

    /**
     * Restores every field from storage except the company code, which comes from the caller. It
     * writes the fields without the class lock and without persisting or notifying anything.
     */
    public static void load(String companyCode) {
        AppSkinManager.companyCode = companyCode;

        AppSkinManager.companySelectionMandatory = PersistenceManager.getBoolean("company_selection_mandatory", false);
        AppSkinManager.lastModifiedDate = DateFormatter.parse(PersistenceManager.getString("app_skin.last_modified_date"));

        final Map<String, ImageTask> current = AppSkinManager.localizedStrings;
        final Map<String, ImageTask> map = new HashMap<>();
        final JSONObject json = PersistenceManager.getJsonObject("app_skin.localized_strings");
        if (json != null) {
            final Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                final String language = iterator.next();

                final JSONObject localizedStrings = JsonUtils.optObject(language, json);
                // If an entry is not an object, or its key is rejected by LanguageTag.parse, only
                // that entry is skipped and the other languages still load.
                if (localizedStrings == null) {
                    continue;
                }

                final LanguageTag languageTag = LanguageTag.parse(language);
                if (languageTag == null) {
                    continue;
                }

                // Strings restored from storage are PersistedImageTask objects, while
                // parseLocalizedString builds a plain ImageTask.
                final ImageTask string = new PersistedImageTask();
                string.button = JsonUtils.optString(localizedStrings, "button", null);
                string.languageTag = languageTag;
                string.text = JsonUtils.optString(localizedStrings, "text", null);
                string.title = JsonUtils.optString(localizedStrings, "title", null);
                map.put(language, string);
            }
        }
        // The entries are merged into the live map under their raw keys, so keys already in the
        // map that storage lacks are kept.
        current.putAll(map);

        // The flag is taken from PersistenceStore.isCustomerSignUpMandatory, not from an app_skin
        // key.
        AppSkinManager.skinActive = PersistenceStore.isCustomerSignUpMandatory();

        final JSONObject theme = PersistenceManager.getJsonObject("app_skin.theme");
        if (theme == null) {
            AppSkinManager.theme = new ThumbnailTask();
        } else {
            // Each colour is read as an integer on its own, without parseColor.
            final Integer backgroundColor = JsonUtils.optInteger("backgroundColor", theme);
            final Integer boxBackgroundColor = JsonUtils.optInteger("boxBackgroundColor", theme);
            final Integer buttonBackgroundColor = JsonUtils.optInteger("buttonBackgroundColor", theme);
            final Integer buttonTextColor = JsonUtils.optInteger("buttonTextColor", theme);
            final Integer statusBarBackgroundColor = JsonUtils.optInteger("statusBarBackgroundColor", theme);
            final Integer textColor = JsonUtils.optInteger("textColor", theme);
            final Integer titleTextColor = JsonUtils.optInteger("titleTextColor", theme);
            final Integer topBarBackgroundColor = JsonUtils.optInteger("topBarBackgroundColor", theme);
            final Image backgroundLogoImage = new Image(new IdBlock(17), null);
            final Image logoImage = new Image(new IdBlock(18), null);
            final ThumbnailTask skin = new ThumbnailTask();
            skin.backgroundColor = backgroundColor;
            skin.backgroundLogoImage = backgroundLogoImage;
            skin.boxBackgroundColor = boxBackgroundColor;
            skin.buttonBackgroundColor = buttonBackgroundColor;
            skin.buttonTextColor = buttonTextColor;
            skin.logoImage = logoImage;
            skin.statusBarBackgroundColor = statusBarBackgroundColor;
            skin.textColor = textColor;
            skin.titleTextColor = titleTextColor;
            skin.topBarBackgroundColor = topBarBackgroundColor;
            AppSkinManager.theme = skin;
        }
    }

    /**
     * Parses the supplied localized string data.
     *
     * @param json the JSON data from which to parse the string object
     * @param languageTag the language tag of the strings to be parsed
     *
     * @return the parsed string object
     */
    public static ImageTask parseLocalizedString(final JSONObject json, final LanguageTag languageTag) {
        // A null object gives null rather than an ImageTask whose fields are all null.
        if (json == null) {
            return null;
        }

        final String button = JsonUtils.optString(json, "button", null);
        final String text = JsonUtils.optString(json, "text", null);
        final String title = JsonUtils.optString(json, "title", null);

        final ImageTask string = new ImageTask();
        string.button = button;
        string.languageTag = languageTag;
        string.text = text;
        string.title = title;
        return string;
    }

    /**
     * Fetches the app skin for the specified company.
     *
     * @param companyCode the premium company code. This parameter can be {@code null} or empty to reset the app skin.
     */
    public static synchronized void fetchSkin(final Blocks.Completion completion, String companyCode) {
        // errorHook and skinHook are created per call and passed to the steps and to the
        // completion callback. checkNeedsUpdate stops as soon as errorHook holds an error.
        final Hook errorHook = new Hook<>();
        final Hook skinHook = new Hook<>();
        final List<Operation> operations = new ArrayList<>();

        // Only the uninstall block is queued here, and none of the date or update hooks are
        // created.
        if (TextUtils.isEmpty(companyCode)) {
            operations.add(new BlockOperation(new AppSkinUninstallBlock()));
        } else {
            final Hook modifiedDateHook = new Hook<>();
            final Hook fetchOperationHook = new Hook<>();

	        // The operation is stored in fetchOperationHook only after it is built, because its
	        // block has to be constructed first. modifiedDateHook is also handed to the check and
	        // download steps.
	        final Operation fetch = new AsynchronousBlockOperation(new AppSkinBlock(companyCode, modifiedDateHook, errorHook, fetchOperationHook));
	        fetch.setCompletion(new HookBlock(fetchOperationHook, 0));
	        fetchOperationHook.set(fetch);
            operations.add(fetch);

            final Hook needsUpdateHook = new Hook<>();
            // Takes the same arguments in the same order as checkNeedsUpdate, and fills
            // needsUpdateHook, which the download step receives.
            final Operation needsUpdates = new BlockOperation(new AppSkinBlock(errorHook, modifiedDateHook, companyCode, needsUpdateHook));
            operations.add(needsUpdates);

            final Hook updateOperationHook = new Hook<>();
            final androidx.camera.extensions.d_2 stateTask = new androidx.camera.extensions.d_2(3, companyCode, errorHook, updateOperationHook);
            final HookBlock updateHookBlock = new HookBlock(updateOperationHook, 2);

	        final Operation updates = new AsynchronousBlockOperation(new AppSkinDownloadBlock(errorHook, updateOperationHook, needsUpdateHook, stateTask, companyCode, updateHookBlock, skinHook, modifiedDateHook));
	        updates.setCompletion(new DeepLinkBlock(updateOperationHook, errorHook, 0));
	        // As with the fetch step, the download operation reaches its hook only after
	        // construction.
	        updateOperationHook.set(updates);
            operations.add(updates);
        }

        final OperationQueue operationQueue = AppSkinManager.operationQueue;
        // A chain still pending from an earlier call is cancelled first, so only the newest
        // request's steps stay on this queue.
        operationQueue.cancelAllOperations();
        operationQueue.addOperations(operations, false);

        // The callback goes on the background queue, not on the skin queue, so a later
        // cancelAllOperations on the skin queue does not remove it.
        if (completion != null) {
            final Operation callback = new BlockOperation(new ActionBlock(errorHook, completion, skinHook));
            callback.a(operations);

            OperationQueue.getBackgroundQueue().addOperation(callback, false);
        }
    }

    /**
     * Returns the current company code.
     */
    public static synchronized String getCompanyCode() {
        return AppSkinManager.companyCode;
    }

    /**
     * Equal values, including null against null, return early, so storage and observers are
     * touched only on a real change.
     */
    public static synchronized void setCompanyCode(final String companyCode) {
        if (Objects.equals(AppSkinManager.companyCode, companyCode)) {
            return;
        }

        AppSkinManager.companyCode = companyCode;
        PersistenceManager.applyUpdate(new ChatActionBlock(companyCode, 0));
        AppSkinManager.observers.notifyObservers(new IdBlock(10), true);
    }

    public static synchronized boolean isSkinActive() {
        return AppSkinManager.skinActive;
    }

    public static synchronized ThumbnailTask getTheme() {
        return AppSkinManager.theme;
    }

    public static synchronized void setLastModifiedDate(final Date lastModifiedDate) {
        if (Objects.equals(AppSkinManager.lastModifiedDate, lastModifiedDate)) {
            return;
        }

        AppSkinManager.lastModifiedDate = lastModifiedDate;

        // The date is stored in the string form DateFormatter produces, which load reads back with
        // DateFormatter.parse.
        final String dateString = DateFormatter.format(lastModifiedDate, true);
        PersistenceManager.applyUpdate(new ChatActionBlock(dateString, 1));
        AppSkinManager.observers.notifyObservers(new IdBlock(13), true);
    }

    public static synchronized void setSkinActive(final boolean skinActive) {
        if (AppSkinManager.skinActive == skinActive) {
            return;
        }

        AppSkinManager.skinActive = skinActive;

        PersistenceManager.applyUpdate(new FlagOption(skinActive, 18));
        AppSkinManager.observers.notifyObservers(new IdBlock(11), true);
    }

    public static synchronized void setTheme(final ThumbnailTask theme) {
        // Equality here comes from ThumbnailTask.equals, so an equal but distinct theme is neither
        // stored nor announced.
        if (Objects.equals(AppSkinManager.theme, theme)) {
            return;
        }

        AppSkinManager.theme = theme;

        // A null theme writes JsonUtils.orEmpty(null) as the theme, and null into the two logo
        // entries (4 and 5) that the other branch fills.
        if (theme == null) {
            final JSONObject json = JsonUtils.orEmpty(null);
            PersistenceManager.applyUpdate(new SocketDataSource(json, 19));
            PersistenceManager.applyUpdate(new ChatActionBlock(null, 4));
            PersistenceManager.applyUpdate(new ChatActionBlock(null, 5));
        } else {
            // The colours are stored as JSON through SkinValue, while each logo is stored
            // separately as a Base64 PNG string.
            final JSONObject json = JsonUtils.toJson(new SkinValue(theme));
            PersistenceManager.applyUpdate(new SocketDataSource(JsonUtils.orEmpty(json), 19));

            final Image backgroundLogoImage = theme.backgroundLogoImage;
            final String backgroundLogoString;
            final Bitmap backgroundLogoBitmap = backgroundLogoImage == null ? null : backgroundLogoImage.getImage();

            // A missing Image, or an Image without a bitmap, stores null for that logo.
            if (backgroundLogoBitmap == null) {
                backgroundLogoString = null;
            } else {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value 0. Flag 0 in the
                // next line is Base64.DEFAULT.
                backgroundLogoBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                backgroundLogoString = Base64.encodeToString(stream.toByteArray(), 0);
            }
            PersistenceManager.applyUpdate(new ChatActionBlock(backgroundLogoString, 4));

            final Image logoImage = theme.logoImage;
            final Bitmap logoBitmap = logoImage == null ? null : logoImage.getImage();
            final String logoString;
            if (logoBitmap != null) {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                logoString = Base64.encodeToString(stream.toByteArray(), 0);
            } else {
                logoString = null;
            }

            PersistenceManager.applyUpdate(new ChatActionBlock(logoString, 5));
        }

        AppSkinManager.observers.notifyObservers(new IdBlock(12), true);
    }

    /**
     * Applies the supplied app skin values.
     *
     * @param companyCode the company code
     * @param companySelectionMandatory whether the customer is required to select a company
     * @param lastModifiedDate the date when the skin was last modified
     * @param skinActive whether the skin is active
     * @param theme the theme
     * @param localizedStrings the localized strings
     */
    public static synchronized void update(final String companyCode, final boolean companySelectionMandatory, final Date lastModifiedDate, final boolean skinActive, final ThumbnailTask theme, final HashMap localizedStrings) {
        // Each value goes through a setter that checks for change, so only the values that differ
        // are persisted and announced.
        AppSkinManager.setCompanyCode(companyCode);

        // This flag has no setter, so the compare, persist and notify steps are done inline. The
        // nested lock is reentrant, because update already holds the class lock.
        synchronized (AppSkinManager.class) {
            if (AppSkinManager.companySelectionMandatory != companySelectionMandatory) {
                AppSkinManager.companySelectionMandatory = companySelectionMandatory;
                PersistenceManager.applyUpdate(new FlagOption(companySelectionMandatory, 17));
                AppSkinManager.observers.notifyObservers(new IdBlock(16), true);
            }
        }

        AppSkinManager.setLastModifiedDate(lastModifiedDate);
        AppSkinManager.setLocalizedStrings(localizedStrings);
        AppSkinManager.setSkinActive(skinActive);
        AppSkinManager.setTheme(theme);
    }

    /**
     * Gets the skin's localized strings for the given language ("en_US" form), if the skin has
     * them.
     */
    public static ImageTask getLocalizedStrings(final String language) {
        final Map<String, ImageTask> current = AppSkinManager.localizedStrings;
        synchronized (current) {
            return current.get(language);
        }
    }

    /**
     * A null map is treated as empty, which clears every stored language.
     */
    public static void setLocalizedStrings(Map<String, ImageTask> localizedStrings) {
        if (localizedStrings == null) {
            localizedStrings = new HashMap<>();
        }

        final Map<String, ImageTask> current = AppSkinManager.localizedStrings;
        synchronized (current) {
            // A snapshot is compared with the new map using ImageTask.equals. If they are equal,
            // nothing is saved and no observer is notified.
            final HashMap<String, ImageTask> map = new HashMap<>(current);
            if (!map.equals(localizedStrings)) {
                // The map is refilled in place because the field is final and getLocalizedStrings
                // locks this same object.
                current.clear();
                current.putAll(localizedStrings);
                AppSkinManager.saveLocalizedStrings(localizedStrings);
                AppSkinManager.observers.notifyObservers(new IdBlock(15), true);
            }
        }
    }

    /**
     * Each language becomes an object with button, text and title. putOpt skips null values, so a
     * language with no strings is stored as an empty object, and null entries are left out.
     */
    public static void saveLocalizedStrings(final Map<String, ImageTask> localizedStrings) {
        JSONObject json = null;

        try {
            final JSONObject strings = new JSONObject();

            for (final String language : localizedStrings.keySet()) {
                final ImageTask localizedString = localizedStrings.get(language);
                if (localizedString == null) {
                    continue;
                }

                JSONObject localizedStringJson;
                try {
                    localizedStringJson = new JSONObject();
                    localizedStringJson.putOpt("button", localizedString.button);
                    localizedStringJson.putOpt("text", localizedString.text);
                    localizedStringJson.putOpt("title", localizedString.title);
                } catch (JSONException e) {
                    Logger2.warning("JSON", "Failed to prepare new JSON object.");
                    // If one language fails to build, its value becomes null and the outer putOpt
                    // drops it, while the other languages are still written.
                    localizedStringJson = null;
                }
                strings.putOpt(language, localizedStringJson);
            }

            json = strings;
        } catch (JSONException e) {
            Logger2.warning("JSON", "Failed to prepare new JSON object.");
        }

        // json stays null when the outer build fails, and it is passed through JsonUtils.orEmpty
        // before it is stored.
        json = JsonUtils.orEmpty(json);
        PersistenceManager.applyUpdate(new SocketDataSource(json, 17));
    }
}
