/*
 * Customer-side front-end controller whose endpoints are resolved under a fecli segment added to
 * the base URI. It sends an image chat message by building a JSON message with the company code,
 * formatted date and quote id, then passing it with the bitmap to sendChatPhoto.
 */
package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.net.Uri;

import app.dispatch.Logger2;

import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import utils.DateFormatter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerFrontEndController extends BaseFrontEndController {
    public CustomerFrontEndController (Uri baseUri) {
        // The fecli segment is added once here, so every inherited endpoint such as chatphoto is
        // built against the extended URI.
        super(URIs.buildURI(baseUri, "fecli"));
    }

    @Override
    public final String getControllerName () {
        return "HTTPCustomerFrontEndController";
    }

    public final void sendImageMessage (HTTPController.AuthInfo metadata, String code, Bitmap image, Date date, String quoteId, Blocks.Completion completion) {
        JSONObject chatMessageBody;

        try {
            chatMessageBody = new JSONObject();
            chatMessageBody.put("company_code", code);
            chatMessageBody.put("date", DateFormatter.format(date, true));
            chatMessageBody.put("quoteid", quoteId);
        } catch (JSONException e) {
            Logger2.error("JSON", "Failed to prepare new JSON object.");
            chatMessageBody = null;
        }

        // If the message JSON cannot be built, the error goes to the completion and no image is
        // compressed or sent.
        if (chatMessageBody == null) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                                        "Failed to convert image message to JSON object.", null),
                         true);
        } else {
            sendChatPhoto(metadata, chatMessageBody, image, completion);
        }
    }
}
