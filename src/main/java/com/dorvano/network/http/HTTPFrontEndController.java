package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.ChatSendImageMessageResult;
import com.dorvano.data.SpeechToTextRequest;
import com.dorvano.data.TextToSpeechRequest;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.utilities.URIs;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.DateFormatFactory;
import com.dorvano.utilities.Files;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Base controller for requests to the front end server.
 */
public abstract class HTTPFrontEndController extends HTTPController {
    /**
     * Shared by every JPEG encode in this class and its subclasses, so chat images and assistance
     * images are compressed alike.
     */
    public static final int JPEG_COMPRESSION_QUALITY_PERCENTAGE = 85;
    /**
     * Parses the validation reply's expiry date as a four-digit year, then month and day, joined
     * by literal hyphens; unlocalized so device settings never change the parse.
     */
    private static final DateFormat SERVER_HOST_VALIDATION_DATE_FORMAT = DateFormatFactory.newUnlocalizedDateFormatWithPattern("yyyy'-'MM'-'dd");

    /**
     * Initializes the controller with the specified front end controller URI.
     *
     * @param frontEndControllerURI A URI containing the URL address to the front end server.
     */
    public HTTPFrontEndController(Uri frontEndControllerURI) {
        super(frontEndControllerURI);
    }

    /**
     * Uploads an image associated with a customer assistance.
     *
     * @param authInfo       HTTP authorization information.
     * @param assistanceID   Unique assistance ID to associate with the uploaded image.
     * @param jpegImageBytes A getter for retrieving the JPEG representation of the image.
     * @param completion     A block to execute upon completion.
     */
    public void uploadAssistanceImage(AuthInfo authInfo, String assistanceID, Utilities.Getter<byte[]> jpegImageBytes, Blocks.Completion<String> completion) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("assistanceid", assistanceID);
        // The getter is called here, on the calling thread while the body is built, so the JPEG
        // bytes exist before the request starts.
        builder.addFormDataPart("file", "Photo", RequestBody.create(MediaType.parse("image/jpeg"), jpegImageBytes.get()));
        request(Method.POST, URIs.PATH_UPLOAD_ASSISTANCE_IMAGE, authInfo.toHeaders(), builder.build(), new Blocks.Completion<ResponseBody>(responseBody -> {
            // The reply body is the image URL as plain text. A body that can't be read as a string
            // fails the call, so the completion only ever gets a non-null URL.
            String url = getStringFromResponseBody(responseBody);
            if (url == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Response body corrupted."));
                return;
            }
            completion.executeWithResult(url);
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to upload image.", error))));
    }

    /**
     * Requests speech to text conversion.
     *
     * @param authInfo   HTTP authorization information.
     * @param data       Speech to text conversion request data.
     * @param completion A block to execute upon completion.
     */
    public void requestSpeechToTextConversion(AuthInfo authInfo, SpeechToTextRequest data, Blocks.Completion<String> completion) {
        // The nested objects give the request shape: audio.content, plus a config with locale,
        // encoding, language code and sample rate.
        JSONObject jsonObject = JSON.newJSONObject(jsonObject1 -> {
            jsonObject1.put("audio", JSON.newJSONObject(jsonObject2 -> jsonObject2.put("content", data.audio.content)));
            jsonObject1.put("config", JSON.newJSONObject(jsonObject2 -> {
                jsonObject2.put("clientLocale", data.config.clientLocale);
                jsonObject2.put("encoding", data.config.encoding);
                jsonObject2.put("languageCode", data.config.languageCode);
                jsonObject2.put("sampleRateHertz", data.config.sampleRateHertz);
            }));
        });
        // Null means the JSON could not be built. Nothing is sent and the completion gets the
        // error at once.
        if (jsonObject == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object."), true);
            return;
        }
        request(Method.POST, URIs.PATH_REQUEST_SPEECH_TO_TEXT_CONVERSION, authInfo.toHeaders(), newRequestBody(jsonObject), new Blocks.Completion<ResponseBody>(responseBody -> {
            // An unreadable or non-JSON body and a missing text field are reported with different
            // error codes.
            JSONObject responseObject = JSON.jsonObjectFromString(getStringFromResponseBody(responseBody));
            if (responseObject == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR, "Response body corrupted."));
                return;
            }
            String request = JSON.optString(responseObject, "text");
            // Only a null text is rejected here. Unlike the chat replies, an empty string passes
            // through as a result.
            if (request == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Missing text."));
                return;
            }
            completion.executeWithResult(request);
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to request speech to text conversion.", error))));
    }

    /**
     * Requests text to speech conversion.
     *
     * @param authInfo   HTTP authorization information.
     * @param data       Text to speech conversion request data.
     * @param file       A file where the speech will be written.
     * @param completion A block to execute upon completion.
     */
    public void requestTextToSpeechConversion(AuthInfo authInfo, TextToSpeechRequest data, File file, Blocks.SimpleCompletion completion) {
        // The nested objects give the request shape: audioConfig.audioEncoding, input.text, and a
        // voice with locale and language code.
        JSONObject jsonObject = JSON.newJSONObject(jsonObject1 -> {
            jsonObject1.put("audioConfig", JSON.newJSONObject(jsonObject2 -> jsonObject2.put("audioEncoding", data.audioConfig.audioEncoding)));
            jsonObject1.put("input", JSON.newJSONObject(jsonObject2 -> jsonObject2.put("text", data.input.text)));
            jsonObject1.put("voice", JSON.newJSONObject(jsonObject2 -> {
                jsonObject2.put("clientLocale", data.voice.clientLocale);
                jsonObject2.put("languageCode", data.voice.languageCode);
            }));
        });
        if (jsonObject == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object."), true);
            return;
        }
        request(Method.POST, URIs.PATH_REQUEST_TEXT_TO_SPEECH_CONVERSION, authInfo.toHeaders(), newRequestBody(jsonObject), new Blocks.Completion<ResponseBody>(responseBody -> {
            // The body is the audio itself, so it is streamed straight into the file rather than
            // read as a string. A plain completion means the file is ready.
            boolean success = Files.writeStream(responseBody.byteStream(), file);
            if (!success) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.FILE_WRITE_ERROR, "Failed to write to the output file."));
                return;
            }
            completion.execute();
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to request text to speech conversion.", error))));
    }

    // MARK: Chat

    /**
     * Sends an image chat room message.
     *
     * @param authInfo   HTTP authorization information.
     * @param content    Chat message metadata.
     * @param image      An image to attach to the message.
     * @param completion A block to execute upon completion.
     */
    protected void sendChatRoomImageMessage(AuthInfo authInfo, JSONObject content, Bitmap image, Blocks.Completion<ChatSendImageMessageResult> completion) {
        // Encoded on the calling thread before the request is made.
        byte[] bytes = Images.newJPEGRepresentationOfImage(image, JPEG_COMPRESSION_QUALITY_PERCENTAGE);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The image and its metadata travel as two form fields of one request. The metadata is
        // sent as serialized JSON text.
        bodyBuilder.addFormDataPart("file", "Photo", RequestBody.create(MediaType.parse("image/jpeg"), bytes));
        bodyBuilder.addFormDataPart("msg", content.toString());
        request(Method.POST, URIs.PATH_UPLOAD_CHAT_ROOM_IMAGE, authInfo.toHeaders(), bodyBuilder.build(), new Blocks.Completion<ResponseBody>(responseBody -> {
            JSONObject responseObject = JSON.jsonObjectFromString(getStringFromResponseBody(responseBody));
            if (responseObject == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Response body corrupted."));
                return;
            }
            String chatMessageID = JSON.optString(responseObject, "chatmsgid");
            // An empty message ID counts as missing.
            if (Strings.isNullOrEmptyString(chatMessageID)) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response."));
                return;
            }
            // The thumbnail is optional. Without it, the result carries a null bitmap and the call
            // still succeeds. BitmapFactory also yields null for bytes it cannot decode.
            Bitmap imageThumbnail = null;
            String base64ImageThumbnail = JSON.optString(responseObject, "thumbnail");
            if (base64ImageThumbnail != null) {
                byte[] thumbnailBytes = Base64.decode(base64ImageThumbnail, Base64.DEFAULT);
                imageThumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
            }
            completion.executeWithResult(new ChatSendImageMessageResult(chatMessageID, imageThumbnail));
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to send chat room image message.", error))));
    }

    /**
     * Uploads a document as a chat room message attachment.
     *
     * @param authInfo      HTTP authorization information.
     * @param content       Chat message metadata.
     * @param attachmentURI A URI to the attachment file to upload.
     * @param attachmentName The name of the attachment.
     * @param completion    A block to execute upon completion.
     */
    protected void uploadChatRoomMessageAttachment(AuthInfo authInfo, JSONObject content, Uri attachmentURI, String attachmentName, Blocks.Completion<ChatRoomUploadMessageAttachmentResult> completion) {
        // The file is read whole into memory. A null result means the read failed and its error
        // block has already passed the error to the completion, so this method only stops.
        byte[] attachmentData = Files.readFile(new File(attachmentURI.getPath()), error -> completion.executeWithError(error, true));
        if (attachmentData == null) return;

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Unlike images, the attachment keeps its own file name and is sent with a generic
        // multipart type.
        builder.addFormDataPart("file", attachmentName, RequestBody.create(MediaType.parse("multipart/form-data"), attachmentData));
        builder.addFormDataPart("msg", content.toString());

        request(Method.POST, URIs.PATH_UPLOAD_CHAT_ROOM_ATTACHMENT, authInfo.toHeaders(), builder.build(), new Blocks.Completion<ResponseBody>(responseBody -> {
            JSONObject responseObject = JSON.jsonObjectFromString(getStringFromResponseBody(responseBody));
            if (responseObject == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Response body corrupted."));
                return;
            }
            String chatMessageID = JSON.optString(responseObject, "chatmsgid");
            if (Strings.isNullOrEmptyString(chatMessageID)) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response."));
                return;
            }
            // Success needs both a non-empty message ID and non-empty generated text.
            String chatMessageText = JSON.optString(responseObject, "text_genereted");
            if (Strings.isNullOrEmptyString(chatMessageText)) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Missing chat message text in response."));
                return;
            }
            completion.executeWithResult(new ChatRoomUploadMessageAttachmentResult(chatMessageID, chatMessageText));
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to send chat room image message.", error))));
    }

    // MARK: Server Hosts

    /**
     * Validates the specified server host.
     * In order for a server host to be used, it must be pre-registered with the service.
     *
     * @param serverHost Server host authority.
     * @param completion A block to execute upon completion.
     */
    public static void validateServerHost(String serverHost, Blocks.Completion<Date> completion) {
        // Static and independent of any instance URI, so the check always goes to the default
        // server's customer endpoint. The host is formatted into the path with the US locale, so
        // the result does not vary with device settings.
        Uri validationURI = URIs.buildURI(URIs.URI_DEFAULT_SERVER, URIs.ENDPOINT_FE_CUSTOMER, String.format(Locale.US, URIs.PATH_VALIDATE_SERVER_HOST, serverHost));
        // Sent without auth headers and without a body.
        request(Method.GET, validationURI, null, null, new Blocks.Completion<ResponseBody>(responseBody -> {
            JSONObject responseObject = JSON.jsonObjectFromString(getStringFromResponseBody(responseBody));
            if (responseObject == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Response body corrupted."));
                return;
            }
            // A disabled host fails with its own error code, apart from transport and parse
            // failures.
            if (!JSON.getBoolean(responseObject, "enabled")) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.INVALID_SERVER_HOST, "Server host not validated."));
                return;
            }
            String validUntilString = JSON.optString(responseObject, "validUntil");
            // A missing date and a malformed date both end up null here and fail the validation.
            // Success therefore always delivers an expiry date.
            Date validUntil = DateConverter.dateFromString(validUntilString, SERVER_HOST_VALIDATION_DATE_FORMAT);
            if (validUntil == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Missing server host expiration date."));
                return;
            }
            completion.executeWithResult(validUntil);
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to validated server host.", error))));
    }
}
