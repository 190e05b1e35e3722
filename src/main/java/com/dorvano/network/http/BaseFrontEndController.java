package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import app.dispatch.Logger2;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.assistance.speech.SpeechResponseHandler;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.InvitationPlatform;
import com.dorvano.data.InvitationVisibility;
import com.dorvano.data.SpeechRecognitionRequest;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Dates;
import com.jackfelle.jfkit.utilities.Utilities;

import dates.DateFormats;

import errors.ErrorCode;
import errors.ErrorFactory;

import helpers.DateFormatter;
import helpers.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import media.MediaTypeParser;

import net.ActionHandler;
import net.CustomerPermissionBlock;
import net.HttpResponse;
import net.ImageTask;
import net.ScrollRowTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests shared by both front ends: speech to text, text to speech, chat photos, photo uploads
 * and host validation.
 */
public abstract class BaseFrontEndController extends HttpController {
    /**
     * Quality on the 0–100 scale used by Bitmap.compress.
     */
    public static final int JPEG_QUALITY = 85;

    /**
     * Parses only the calendar date of "validUntil"; it is set in the static block at the end of
     * the class.
     */
    private static final DateFormat DATE_FORMAT;

    public BaseFrontEndController (Uri baseUri) {
        super(baseUri);
    }

    /**
     * Posts {"audio": …, "config": …}, built from request, to "stt".
     */
    public final void sendSttRequest (LoggingFailureBlock metadata, SpeechRecognitionRequest request, Blocks.Completion completion) {
        JSONObject body;

        JSONObject requestBody;

        try {
            requestBody = new JSONObject();
            JSONObject section;

            // A failure on one section stores null for it, and a null put drops the key, so the
            // request still goes out without that section.
            try {
                section = new JSONObject();
                SpeechRecognitionRequest.writeContent(request, section);
            } catch (JSONException e) {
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

        if (body == null) {
            completion.b(
                    ErrorFactory.create(
                            ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare JSON object.",
                            null),
                    true
            );
        } else {
            post(
                    "stt",
                    metadata.getHeaders(),
                    toJsonBody(body),
                    new Blocks.Completion<>(
                            new SpeechResponseHandler(28, completion),
                            new SpeechResponseHandler(29, completion))
            );
        }
    }

    /**
     * The body is built from voice and posted to "tts". The success handler receives
     * destinationFile, and a null body fails before any request is sent.
     */
    public final void sendTtsRequest (LoggingFailureBlock metadata, InvitationVisibility voice, File destinationFile, Blocks.SimpleCompletion completion) {
        JSONObject body;

        JSONObject requestBody;

        requestBody = JsonUtils.createObject(new InvitationPlatform(voice, 0));
        body = requestBody;

        if (body == null) {
            completion.d(
                    ErrorFactory.create(
                            ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare JSON object.",
                            null), true);
        } else {
            post(
                    "tts",
                    metadata.getHeaders(),
                    toJsonBody(body),
                    new Blocks.Completion<>(
                            new CompositeBlock(destinationFile, 16, completion),
                            new CompletionCallback(completion, 6)
                    )
            );
        }
    }

    /**
     * The whole image is compressed in memory at JPEG quality 85 before sending. It goes out as
     * multipart part "Photo", with the message JSON in field "msg".
     */
    public final void sendChatPhoto (LoggingFailureBlock metadata, JSONObject message, Bitmap image, Blocks.Completion completion) {
        ByteArrayOutputStream outputStream;

        CustomerPermissionBlock formData;
        Pattern MEDIA_TYPE_JPEG;

        outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        byte[] imageData = outputStream.toByteArray();

        formData = new CustomerPermissionBlock(0);
        formData.setType(ActionHandler.FORM);
        MEDIA_TYPE_JPEG = ImageTask.PATTERN;
        formData.addPart("Photo", ScrollRowTask.create(MediaTypeParser.parse("image/jpeg"), imageData));
        formData.addFormField("msg", message.toString());

        // Handler type 2 parses "chatmsgid" and the thumbnail; type 3 labels failures as a chat
        // room image message.
        post("chatphoto", metadata.getHeaders(), formData.build(), new Blocks.Completion<>(new ResponseHandler(2, completion), new ResponseHandler(3, completion)));
    }

    /**
     * image.get() is called once and must return JPEG bytes. Results go to handler type 0, which
     * passes the body string, and to type 1.
     */
    public final void uploadPhoto (LoggingFailureBlock metadata, String assistanceId, Utilities.Getter image, Date date, Location location, Blocks.Completion completion) {
        CustomerPermissionBlock builder;
        Pattern MEDIA_TYPE_JPEG;

        builder = new CustomerPermissionBlock(0);
        builder.setType(ActionHandler.FORM);
        builder.addFormField("assistanceid", assistanceId);
        builder.addFormField("date", DateFormatter.format(date, true));
        MEDIA_TYPE_JPEG = ImageTask.PATTERN;
        builder.addPart("Photo", ScrollRowTask.create(MediaTypeParser.parse("image/jpeg"), (byte[]) image.get()));

        // Without a location, both coordinate fields are omitted; with one, each is sent as a
        // decimal string.
        if (location != null) {
            builder.addFormField("latitude", String.valueOf(location.getLatitude()));
            builder.addFormField("longitude", String.valueOf(location.getLongitude()));
        }

        post("photo", metadata.getHeaders(), builder.build(), new Blocks.Completion<>(new ResponseHandler(0, completion), new ResponseHandler(1, completion)));
    }

    /**
     * Checks run in order: the body must parse, "enabled" must be true, and then "validUntil" must
     * parse, as in "2030-12-31".
     */
    public static final void parseHostValidation (Blocks.Completion completion, HttpResponse data) {
        Date expirationDate;
        JSONObject responseObject;

        responseObject = JsonUtils.parseObject(HttpController.readBodyString(data));
        if (responseObject == null) {
            completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
            return;
        }

        // A disabled host reports INVALID_SERVER_HOST, unlike the malformed-response cases, which
        // report REQUEST_FAILED.
        if (!JsonUtils.getBoolean("enabled", responseObject)) {
            completion.b(ErrorFactory.create(ErrorCode.INVALID_SERVER_HOST, "Server host not validated.", null), false);
            return;
        }

        String validUntil = JsonUtils.getString(responseObject, "validUntil", null);
        if (validUntil != null) {
            try {
                expirationDate = Dates.a(validUntil, DATE_FORMAT);
            } catch (ParseException e) {
                Logger2.error("DateConverter", "Failed to parse date string.");
                expirationDate = null;
            }
        } else {
            expirationDate = null;
        }

        // A missing "validUntil" and an unparseable one produce the same error.
        if (expirationDate == null) {
            completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing server host expiration date.", null), false);
        } else {
            completion.c(expirationDate);
        }
    }

    static {
        // The quoted dashes are literal separators between year, month and day.
        DATE_FORMAT = DateFormats.create("yyyy'-'MM'-'dd");
    }
}
