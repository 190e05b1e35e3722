/*
 * Posts an assistance JSON object to the sendsms endpoint, first adding expiration, platform and
 * operator visibility fields unless the platform is app.
 */
package com.dorvano.network.http;

import android.net.Uri;

import com.jackfelle.jfkit.data.Blocks;

import utils.JsonUtils;

import java.util.Objects;

import org.json.JSONObject;

public final class ExpertWebServiceController extends HttpController {
    public ExpertWebServiceController (Uri baseUri) {
        super(baseUri);
    }

    /**
     * The assistance object is changed in place, so the caller's object keeps the added fields; a
     * null platform is not equal to app and so also gets them.
     */
    public final void sendSms (HTTPController.AuthInfo metadata, JSONObject assistance, String platform, String dateExpiration, boolean visibilityOperator, Blocks.Completion completion) {
        String endpoint;

        // The app platform does not take the extra invitation fields.
        if (!Objects.equals(platform, "app")) {
            JsonUtils.put(assistance, "dateExpiration", dateExpiration);
            JsonUtils.put(assistance, "platform", platform);
            JsonUtils.put(assistance, "visibilityOperator", visibilityOperator);
        }

        endpoint = "sendsms";
        post(endpoint, metadata.toHeaders(), toJsonBody(assistance), completion);
    }

    @Override
    public final String getControllerName () {
        return "HTTPExpertWebServiceController";
    }
}
