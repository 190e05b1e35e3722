/*
 * Turns the JSON returned by an app skin download into a Company, localized texts, colors, images
 * and a list of linked companies, then hands them to AppSkinManager.update. The company goes into
 * skinHook as soon as it is built, so readers of that hook see it even if later parsing throws.
 * Linked companies are saved to persistence before the update, and they decide whether the skin
 * overrides the default company. finishCallback runs last.
 */
package com.dorvano.client.application;

import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.data.Company;
import com.dorvano.data.LanguageTag;
import com.dorvano.persistence.PersistenceDispatcher;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;

import utils.JsonUtils;
import app.dispatch.Logger2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Processes a payload from a download of an app skin. Company codes are used to identify skins.
 */

public final class CompanySkinUpdate implements Blocks.SuccessBlock {

    /**
     * Receives the parsed Company, or null when the payload or the company code is null.
     */
    public final Hook skinHook;
    public final String companyCode;
    /**
     * Its value is cast to Date and passed to AppSkinManager.update.
     */
    public final Hook dateHook;
    public final HookBlock finishCallback;

    /* Constructors */

    public CompanySkinUpdate(Hook skinHook, String companyCode, Hook dateHook, HookBlock finishCallback) {
        this.skinHook = skinHook;
        this.companyCode = companyCode;
        this.dateHook = dateHook;
        this.finishCallback = finishCallback;
    }

    /* Methods */

    @Override
    public final void a_5(Object object) {
        JSONObject json = (JSONObject) object;

        String companyCode = this.companyCode;

        Company company = null;
        // The company is built only when both the payload and the company code are non-null.
        if (json != null && companyCode != null) {
            Company tempCompany = new Company(companyCode);

            Boolean chatAllowed = JsonUtils.optBoolean("company_chat_allowed",
                    json);
            // A null flag from optBoolean leaves chat allowed. The queue flag below follows the
            // same default.
            tempCompany.chatAllowed = (chatAllowed == null) ? true : chatAllowed;

            String companyName = JsonUtils.optString(json,
                    "company_name", null);
            tempCompany.name = companyName;

            Boolean queueAllowed = JsonUtils.optBoolean("company_queue_allowed",
                    json);
            tempCompany.queueAllowed = (queueAllowed == null) ? true : queueAllowed;

            company = tempCompany;
        }

        this.skinHook.set(company);

        // textTasks stays null when there is no session object, and becomes an empty map when
        // session exists but nothing parses. The default text is stored under the empty-string
        // key, and each translation under its raw tag text. A tag that LanguageTag.parse rejects
        // is skipped.
        JSONObject localizableJson = JsonUtils.optJSONObject("session", json);

        HashMap<String, ImageTask> textTasks = null;
        if (localizableJson != null) {
            textTasks = new HashMap<>();

            ImageTask defaultTask = AppSkinManager.parseLocalizedString(localizableJson, null);
            if (defaultTask != null) {
                textTasks.put("", defaultTask);
            }

            JSONObject translationsJson = JsonUtils.optJSONObject("translations", localizableJson);
            // A missing translations object is replaced by an empty one, so the loop simply does
            // not run.
            Iterator<String> iterator = (translationsJson != null ? translationsJson : new JSONObject()).keys();
            while (iterator.hasNext()) {
                String tagText = iterator.next();

                LanguageTag tag = LanguageTag.parse(tagText);
                if (tag == null) {
                    continue;
                }

                JSONObject translationJson = JsonUtils.optJSONObject(tagText, translationsJson);

                ImageTask task = AppSkinManager.parseLocalizedString(translationJson, tag);
                if (task != null) {
                    textTasks.put(tagText, task);
                }
            }
        }

        ThumbnailTask thumbnailTask = null;
        // The ThumbnailTask is created for any non-null payload. Every color or image is left null
        // when attributes or resources are absent.
        if (json != null) {
            JSONObject attributeJson = JsonUtils.optJSONObject("attributes", json);

            Integer backgroundColor = null;
            Integer boxBackgroundColor = null;
            Integer buttonBackgroundColor = null;
            Integer buttonTextColor = null;
            Integer statusBarBackgroundColor = null;
            Integer textColor = null;
            Integer titleTextColor = null;
            Integer topBarBackgroundColor = null;

            if (attributeJson != null) {
                // Each color key goes through AppSkinManager.parseColor, and a missing key passes
                // null.
                backgroundColor = AppSkinManager.parseColor(
                        JsonUtils.opt(attributeJson, "backgroundColor", null));

                boxBackgroundColor = AppSkinManager.parseColor(
                        JsonUtils.opt(attributeJson, "boxBackgroundColor", null));

                buttonBackgroundColor = AppSkinManager.parseColor(
                        JsonUtils.opt(attributeJson, "buttonBackgroundColor", null));

                buttonTextColor = AppSkinManager.parseColor(
                        JsonUtils.opt(attributeJson, "buttonTextColor", null));

                statusBarBackgroundColor = AppSkinManager.parseColor(
                JsonUtils.opt(attributeJson, "statusBarBackgroundColor", null));

                textColor = AppSkinManager.parseColor(
                        JsonUtils.opt(attributeJson, "textColor", null));

                titleTextColor = AppSkinManager.parseColor(
                        JsonUtils.opt(attributeJson, "titleTextColor", null));

                topBarBackgroundColor = AppSkinManager.parseColor(
                        JsonUtils.opt(attributeJson, "topBarBackgroundColor", null));
            }

            JSONObject resourceJson = JsonUtils.optJSONObject("resources", json);

            Image image = null;
            Image image2 = null;
            if (resourceJson != null) {
                String backgroundBase64Image = JsonUtils.optString(resourceJson,
                        "background", null);

                // An empty or missing string gives no image. The decoded bytes are kept inside a
                // SkinValue, which turns them into a Bitmap through h().
                if (!TextUtils.isEmpty(backgroundBase64Image)) {
                    byte[] backgroundImageData = Base64.decode(backgroundBase64Image, Base64.DEFAULT);
                    if (backgroundImageData != null) {
                        image = new Image(new SkinValue(backgroundImageData), null);
                    }
                }

                String logoBase64Image = JsonUtils.optString(resourceJson,
                        "logo", null);

                if (!TextUtils.isEmpty(logoBase64Image)) {
                    byte[] logoImageData = Base64.decode(logoBase64Image, Base64.DEFAULT);
                    if (logoImageData != null) {
                        image2 = new Image(new SkinValue(logoImageData), null);
                    }
                }
            }

            ThumbnailTask tempThumbnail = new ThumbnailTask();

            // The background resource is stored as backgroundLogoImage, and the logo as logoImage.
            tempThumbnail.backgroundColor = backgroundColor;
            tempThumbnail.backgroundLogoImage = image;
            tempThumbnail.boxBackgroundColor = boxBackgroundColor;
            tempThumbnail.buttonBackgroundColor = buttonBackgroundColor;
            tempThumbnail.buttonTextColor = buttonTextColor;
            tempThumbnail.logoImage = image2;
            tempThumbnail.statusBarBackgroundColor = statusBarBackgroundColor;
            tempThumbnail.textColor = textColor;
            tempThumbnail.titleTextColor = titleTextColor;
            tempThumbnail.topBarBackgroundColor = topBarBackgroundColor;

            thumbnailTask = tempThumbnail;

        }

        JSONArray linkedCompaniesJson = JsonUtils.optJSONArray("linkedCompanies", json);

        ArrayList<Company> linkedCompanies = null;
        if (linkedCompaniesJson != null) {
            linkedCompanies = new ArrayList<>();

            // Entries that Company.fromJson cannot turn into a company are dropped, so the list
            // may be shorter than the array.
            for (int i = 0; i < linkedCompaniesJson.length(); i++) {

                JSONObject linkedJson = JsonUtils.jsonObjectAt(linkedCompaniesJson, i);
                Company linkedCompany = Company.fromJson(linkedJson);
                if (linkedCompany != null) {
                    linkedCompanies.add(linkedCompany);
                }
            }
        }

        AppContext.ensureInitialized();

        // getClass() on each getInstance result throws NullPointerException if no provider
        // instance is returned.
        AppConstantsProvider.getInstance().getClass();
        AppConstantsProvider.getInstance().getClass();

        // When the linked list is absent or empty, nothing is saved and override stays false.
        boolean listAvailable = (linkedCompanies != null) && (linkedCompanies.size() > 0);

        // The skin overrides the default company unless that company is among the linked ones.
        boolean override = listAvailable;
        if (listAvailable) {
            {
                // The PersistenceDispatcher of kind 20 is applied before the linked companies are
                // saved.
                PersistenceManager.applyUpdate(new PersistenceDispatcher(20));
                PersistenceStore.saveCompanies(linkedCompanies);

                Company defaultCompany = PersistenceStore.getDefaultCompany();
                if (defaultCompany != null) {
                    for (Company company2 : linkedCompanies) {
                        // Companies are matched by code. With linked codes [A, B], a default
                        // company B sets override to false, while a default of C, or no default
                        // company at all, keeps it true.
                        if (Objects.equals(defaultCompany.code, company2.code)) {
                            override = false;
                            break;
                        }
                    }
                }
            }
        }

        // The mandatoryRegistration key supplies the mandatory authentication flag.
        Boolean mandatoryAuthentication = JsonUtils.parseBoolean("mandatoryRegistration", json);

        // The payload's company field identifies the skin in update, falling back to the requested
        // company code.
        String sessionId = JsonUtils.optString(json,"company", companyCode);

        Date date = (Date) dateHook.get();
        AppSkinManager.update(sessionId, override, date, mandatoryAuthentication, thumbnailTask, textTasks);

        Logger2.log("AppSkin",String.format(Locale.US,
                "App skin updates installed. [companyCode = '%s']", companyCode));

        // Reached only after AppSkinManager.update returns. An exception anywhere earlier in this
        // method skips it.
        finishCallback.b();
    }
}
