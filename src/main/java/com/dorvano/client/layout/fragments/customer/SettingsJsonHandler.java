/*
 * Turns a JSON object from the web home page into a request passed to the host's v, and logs each
 * decision against the fragment. The chat and queue branches mirror each other: both need a
 * non-empty companycode and companyname to select a company and fall back to the default
 * otherwise. They differ only in the ActivityDispatchBlock mode, 19 or 18, and the ActivityStep
 * mode, 0 or 1. The settings branch reads the server and the media recording flag and sends an
 * AuthRequestBlock.
 */
package com.dorvano.client.layout.fragments.customer;

import android.text.TextUtils;

import app.dispatch.Logger2;

import com.dorvano.client.layout.activities.ActivityDispatchBlock;
import com.dorvano.client.layout.activities.ActivityStep;
import com.dorvano.client.layout.activities.AuthRequestBlock;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Locale;

import org.json.JSONObject;

import utils.JsonUtils;

/**
 * switchingOn selects the action: 0 opens chat, 1 saves server settings, and any other value
 * enters a queue. The page's calls reach the activity through its web host.
 */
public final class SettingsJsonHandler implements Utilities.IfLetBlock {
    public final int switchingOn;
    /**
     * Used only as the log target.
     */
    public final CustomerWebHomeFragment context;
    public final CustomerWebHost activity;

    public SettingsJsonHandler(final CustomerWebHomeFragment context, final CustomerWebHost activity, final int switchingOn) {

        this.switchingOn = switchingOn;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void a_5(final Object anything) {
        switch (switchingOn) {
            case 0: {
                final JSONObject json = (JSONObject) anything;

                // Load company code from configuration
                final String code = JsonUtils.optString(json, "companycode", null);
                // A missing or empty companycode goes to the default company without reading
                // companyname.
                if (TextUtils.isEmpty(code)) {
                    Logger2.log(context, "Entering chat with default company: company code is missing.");

                    final CustomerWebHost me = activity;
                    me.v(new ActivityDispatchBlock(19), null);
                } else {
                    final String name = JsonUtils.optString(json, "companyname", null);
                    // Both values must be non-empty, so a JSON object with only companycode "A1"
                    // still ends in the default company.
                    if (TextUtils.isEmpty(name)) {
                        Logger2.log(context, "Entering chat with default company: company name is missing.");

                        final CustomerWebHost me = activity;
                        me.v(new ActivityDispatchBlock(19), null);
                    } else {
                        Logger2.log(context, String.format(Locale.US, "Entering chat with selected company. [code = '%s'; name = '%s']", code, name));

                        final CustomerWebHost me = activity;
                        // ActivityStep mode 0 carries the selected code and name for chat.
                        me.v(new ActivityStep(0, code, name), null);
                    }

                }
                break;
            }
            case 1: {
                final JSONObject json = (JSONObject) anything;

                // Load server from configuration
                String server = JsonUtils.getString(json, "server", "");
                // Leading and trailing spaces are removed before logging and sending, so " host "
                // is saved as "host".
                server = server.trim();

                // Load privacy options from configuration
                final boolean isPrivacyAllowed = JsonUtils.optBoolean("disablemediarec", json) == false;

                Logger2.log(context, String.format(Locale.US, "Saving settings. [server = '%s'; isPrivacyAllowed = '%s']", server, isPrivacyAllowed));

                final CustomerWebHost me = activity;
                // AuthRequestBlock mode 0 gets the trimmed server and the inverted flag.
                me.v(new AuthRequestBlock(server, isPrivacyAllowed, 0), null);
                break;
            }
            default: {
                final JSONObject json = (JSONObject) anything;

                // Load company code from configuration
                final String code = JsonUtils.optString(json, "companycode", null);
                // Same checks as the chat branch, but the default uses ActivityDispatchBlock mode
                // 18 and the selection uses ActivityStep mode 1.
                if (TextUtils.isEmpty(code)) {
                    Logger2.log(context, "Entering queue of default company: company code is missing.");

                    final CustomerWebHost me = activity;
                    me.v(new ActivityDispatchBlock(18), null);
                } else {
                    final String name = JsonUtils.optString(json, "companyname", null);
                    if (TextUtils.isEmpty(name)) {
                        Logger2.log(context, "Entering queue of default company: company name is missing.");

                        final CustomerWebHost me = activity;
                        me.v(new ActivityDispatchBlock(18), null);
                    } else {
                        Logger2.log(context, String.format(Locale.US, "Entering queue of selected company. [code = '%s'; name = '%s']", code, name));

                        final CustomerWebHost me = activity;
                        me.v(new ActivityStep(1, code, name), null);
                    }
                }
                break;
            }
        }
    }
}
