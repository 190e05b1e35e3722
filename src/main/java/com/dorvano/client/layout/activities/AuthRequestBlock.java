/*
 * Carries one token string and one boolean through three callback interfaces. Only onEvent reads
 * kind. a_5 and map behave the same whatever kind is set.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.utilities.BaseObserver;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves three callbacks. a_5 applies a server selection with the token in the host
 * position. onEvent fills a request body. map gives a created channel its name (token) and its
 * calls flag (marketing).
 */
public final class AuthRequestBlock implements BaseObserver.ExecutionBlock, com.dorvano.network.socket.JsonEventCallback, com.dorvano.network.socket.ResultMapper {

    public final int kind;
    public final String token;
    public final boolean marketing;

    public AuthRequestBlock(String token, boolean marketing, int kind) {
        this.kind = kind;
        this.token = token;
        this.marketing = marketing;
    }

    /**
     * Matches the other constructor except for the order of its arguments, so either order
     * produces an identical object.
     */
    public AuthRequestBlock(boolean marketing, String token, int kind) {
        this.kind = kind;
        this.marketing = marketing;
        this.token = token;
    }

    @Override
    public void a_5(Object target) {
        // The fragment argument is null, the agreement is always PRODUCTION, and the last two
        // flags are fixed at true and false. Only the token and marketing vary.
        CustomerActivity.applyServerSelection((CustomerActivity) target, null, this.token, com.dorvano.data.AgreementData.PRODUCTION, this.marketing, true, false);
    }

    @Override
    public void onEvent(String name, JSONObject json) throws JSONException {
        // Both branches write the same locale, appid, marketing and hashid fields. Kind 1 then
        // adds the raw token under "token" with type "google". Any other kind adds it under
        // "passwordid" and writes no type field.
        switch (kind) {
            case 1:
                Locale locale = Locale.getDefault();
                json.put("country", locale.getCountry());
                json.put("language", locale.getLanguage());
                com.dorvano.roots.AppContext.getInstance();
                json.put("appid", "com.dorvano.client");
                json.put("marketing", this.marketing);
                // The body carries the token twice: hashed under hashid and raw under the key
                // added below.
                String hashId = utils.HashUtils.hash(this.token);
                json.put("hashid", hashId);
                String token = this.token;
                json.put("token", token);
                json.put("type", "google");
                return;
            default:
                Locale countryLocale = Locale.getDefault();
                json.put("country", countryLocale.getCountry());
                json.put("language", countryLocale.getLanguage());
                com.dorvano.roots.AppContext.getInstance();
                json.put("appid", "com.dorvano.client");
                json.put("marketing", this.marketing);
                String customerHash = utils.HashUtils.hash(this.token);
                json.put("hashid", customerHash);
                String token2 = this.token;
                json.put("passwordid", token2);
        }
    }

    @Override
    public Object map(Object target) {
        com.dorvano.data.ChatChannel2 channel = (com.dorvano.data.ChatChannel2) target;
        com.dorvano.data.ChatChannel value = channel.getChannel();
        value.setName(this.token);
        value.setCallsEnabled(this.marketing);
        return channel;
    }
}
