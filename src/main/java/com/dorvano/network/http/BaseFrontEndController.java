/*
 * Builds the requests for the front-end speech, chat-photo and photo-upload endpoints and posts
 * them through the inherited post method. JSON bodies go out via toJsonBody and images as
 * multipart form data. Each call pairs a success handler and a failure handler around the caller's
 * completion, so the raw response is converted before the caller sees it. A static parser turns a
 * host-validation response into its expiration date, using one shared date format built in the
 * static initializer.
 */
package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import app.dispatch.Logger2;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.InvitationPlatform;
import com.dorvano.data.InvitationVisibility;
import com.dorvano.data.SpeechRecognitionRequest;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Dates;
import com.jackfelle.jfkit.utilities.Utilities;

import com.dorvano.utilities.DateFormatFactory;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import utils.DateFormatter;
import utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFrontEndController extends HttpController {
    /**
     * JPEG quality for chat photos, on the 0 to 100 scale of Bitmap.compress.
     */
    public static final int JPEG_QUALITY = 85;

    /**
     * Parses validUntil as a four-digit year, month and day separated by hyphens; built once in
     * the static block and shared by every call.
     */
    private static final DateFormat DATE_FORMAT;

    public BaseFrontEndController (Uri baseUri) {
        super(baseUri);
    }

    /**
     * Builds a body with an audio section and a config section, each filled by
     * SpeechRecognitionRequest, and posts it to stt.
     */
    public final void sendSttRequest (HTTPController.AuthInfo metadata, SpeechRecognitionRequest request, Blocks.Completion completion) {
        JSONObject body;

        JSONObject requestBody;

        try {
            requestBody = new JSONObject();
            JSONObject section;

            try {
                section = new JSONObject();
                SpeechRecognitionRequest.writeContent(request, section);
            } catch (JSONException e) {
                // A failing section is only logged, and the request still goes out with the outer
                // object.
                Logger2.error("JSON", "Failed to prepare new JSON object.");
                section = null;
            }

            requestBody.put("audio", section);
            try {
                section = new JSONObject();
                SpeechRecognitionRequest.writeConfig(request, section);
            } catch (JSONException e) {
                Logger2.error("JSON", "Failed to prepare new JSON object.");
                section = null;
            }

            requestBody.put("config", section);
            body = requestBody;
        } catch (JSONException e) {
            Logger2.error("JSON", "Failed to prepare new JSON object.");
            body = null;
        }

        // Only a failure while putting a section into the outer object leaves body null, which is
        // reported as a JSON conversion error and stops the request.
        if (body == null) {
            completion.executeWithError(
                    ErrorFactory.create(
                            ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare JSON object.",
                            null),
                    true
            );
        } else {
            // The response goes to speech ResponseHandler type 28 on success and type 29 on
            // failure, both wrapping the caller's completion.
            post(
                    "stt",
                    metadata.toHeaders(),
                    toJsonBody(body),
                    new Blocks.Completion<>(
                            new com.dorvano.assistance.speech.ResponseHandler(28, completion),
                            new com.dorvano.assistance.speech.ResponseHandler(29, completion))
            );
        }
    }

    public final void sendTtsRequest (HTTPController.AuthInfo metadata, InvitationVisibility voice, File destinationFile, Blocks.SimpleCompletion completion) {
        JSONObject body;

        JSONObject requestBody;

        // The body is derived from voice by JsonUtils.createObject; a null result is reported as a
        // JSON conversion error instead of posting.
        requestBody = JsonUtils.createObject(new InvitationPlatform(voice, 0));
        body = requestBody;

        if (body == null) {
            completion.executeWithError(
                    ErrorFactory.create(
                            ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare JSON object.",
                            null), true);
        } else {
            // On success the reply is handed to a CompositeBlock together with destinationFile;
            // failures go to a CompletionCallback, both around the caller's completion.
            post(
                    "tts",
                    metadata.toHeaders(),
                    toJsonBody(body),
                    new Blocks.Completion<>(
                            new CompositeBlock(destinationFile, 16, completion),
                            new CompletionCallback(completion, 6)
                    )
            );
        }
    }

    public final void sendChatPhoto (HTTPController.AuthInfo metadata, JSONObject message, Bitmap image, Blocks.Completion completion) {
        ByteArrayOutputStream outputStream;

        MultipartBody.Builder formData;

        outputStream = new ByteArrayOutputStream();
        // The bitmap is compressed in memory, so the whole JPEG is held as a byte array before the
        // upload starts.
        image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        byte[] imageData = outputStream.toByteArray();

        formData = new MultipartBody.Builder();
        formData.setType(MultipartBody.FORM);
        formData.addFormDataPart("file", "Photo", RequestBody.create(MediaType.parse("image/jpeg"), imageData));
        formData.addFormDataPart("msg", message.toString());

        // Type 2 turns the reply into a ConnectionHost with the chat message id and optional
        // thumbnail; type 3 reports a chat image failure.
        post("chatphoto", metadata.toHeaders(), formData.build(), new Blocks.Completion<>(new ResponseHandler(2, completion), new ResponseHandler(3, completion)));
    }

    public final void uploadPhoto (HTTPController.AuthInfo metadata, String assistanceId, Utilities.Getter image, Date date, Location location, Blocks.Completion completion) {
        MultipartBody.Builder builder;

        builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("assistanceid", assistanceId);
        builder.addFormDataPart("date", DateFormatter.format(date, true));
        // The getter must yield a byte array of JPEG data, since its result is cast to byte[] and
        // sent with the image/jpeg type.
        builder.addFormDataPart("file", "Photo", RequestBody.create(MediaType.parse("image/jpeg"), (byte[]) image.get()));

        // Coordinates are sent only when a location is given; otherwise the form has no latitude
        // or longitude fields.
        if (location != null) {
            builder.addFormDataPart("latitude", String.valueOf(location.getLatitude()));
            builder.addFormDataPart("longitude", String.valueOf(location.getLongitude()));
        }

        // Type 0 hands the response body back as a string; type 1 reports an image upload failure.
        post("photo", metadata.toHeaders(), builder.build(), new Blocks.Completion<>(new ResponseHandler(0, completion), new ResponseHandler(1, completion)));
    }

    /**
     * Checks run in order: an unparseable body, a false enabled flag, and a missing or unparseable
     * validUntil each end in an error. Only a parsed date reaches executeWithResult.
     */
    public static final void parseHostValidation (Blocks.Completion completion, ResponseBody data) {
        Date expirationDate;
        JSONObject responseObject;

        responseObject = JsonUtils.parseObject(HttpController.readBodyString(data));
        if (responseObject == null) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
            return;
        }

        if (!JsonUtils.getBoolean("enabled", responseObject)) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.INVALID_SERVER_HOST, "Server host not validated.", null), false);
            return;
        }

        String validUntil = JsonUtils.getString(responseObject, "validUntil", null);
        if (validUntil != null) {
            try {
                expirationDate = Dates.dateFromString(validUntil, DATE_FORMAT);
            } catch (ParseException e) {
                // A malformed date is logged and treated like a missing one, so it surfaces as the
                // missing expiration error below.
                Logger2.error("DateConverter", "Failed to parse date string.");
                expirationDate = null;
            }
        } else {
            expirationDate = null;
        }

        if (expirationDate == null) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing server host expiration date.", null), false);
        } else {
            completion.executeWithResult(expirationDate);
        }
    }

    static {
        DATE_FORMAT = DateFormatFactory.newUnlocalizedDateFormatWithPattern("yyyy'-'MM'-'dd");
    }
}
