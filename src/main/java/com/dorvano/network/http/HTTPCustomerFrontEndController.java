/*
 * Sends the customer-side front-end calls: chat image download and upload, attachment upload, log
 * sending, and the skin update check, download and install notice. Each method builds a path or
 * JSON body, sends it through the inherited request, and turns the raw ResponseBody into a typed
 * result. On failure it passes on an Error whose code is REQUEST_FAILED, JSON_CONVERSION_ERROR or
 * MISSING_DATA, wrapping the lower error where there is one. Problems found before any request is
 * sent end the method early through the caller's completion, without network traffic.
 */
package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.ChatSendImageMessageResult;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.utilities.URIs;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.Files;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HTTPCustomerFrontEndController extends HTTPFrontEndController {

    // -------------------------------------------------------------------------
    // Lifecycle

    public HTTPCustomerFrontEndController(Uri endpointURI) {
        // Appends the customer segment to the given endpoint, so every relative path used below
        // resolves under it.
        super(URIs.buildURI(endpointURI, URIs.ENDPOINT_FE_CUSTOMER));
    }

    // -------------------------------------------------------------------------
    // Methods

    // Access

    public void downloadChatRoomImage(AuthInfo authInfo, String companyCode, String chatMessageID,
                                      Blocks.Completion<Image> completion) {
        // The path template takes the company code, then the message ID, in that order.
        String uriPath = String.format(Locale.US,
                URIs.PATH_DOWNLOAD_CHAT_ROOM_IMAGE_CUSTOMER, companyCode, chatMessageID);
        super.downloadChatImage(authInfo, uriPath, completion);
    }

    public void sendChatRoomImageMessage(AuthInfo authInfo, String companyCode,
                                         Bitmap image, Date date,
                                         Blocks.Completion<ChatSendImageMessageResult> completion) {
        // Only the company code and an ISO 8601 date go into the JSON; the bitmap is handed
        // separately to the inherited upload.
        JSONObject jsonObject = JSON.newJSONObject((object) -> {
            object.put("company_code", companyCode);
            object.put("date", DateConverter.iso8601StringFromDate(date, true));
        });
        // A null object means building the JSON failed, so the caller gets JSON_CONVERSION_ERROR
        // and no upload starts.
        if (jsonObject == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR,
                    "Failed to convert image message to JSON object."), true);
            return;
        }
        super.sendChatRoomImageMessage(authInfo, jsonObject, image, completion);
    }

    public void uploadChatRoomAttachment(AuthInfo authInfo, String companyCode,
                                         Uri attachmentURI, String name,
                                         Date date, Blocks.Completion<ChatRoomUploadMessageAttachmentResult> completion) {
        // The attachment metadata carries the same two fields as an image message; the file itself
        // is identified by attachmentURI and name.
        JSONObject jsonObject = JSON.newJSONObject((object) -> {
            object.put("company_code", companyCode);
            object.put("date", DateConverter.iso8601StringFromDate(date, true));
        });
        if (jsonObject == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR,
                    "Failed to prepare attachment JSON object."), true);
            return;
        }
        super.uploadChatRoomMessageAttachment(authInfo, jsonObject, attachmentURI,
                name, completion);
    }

    public void sendLogs(AuthInfo authInfo, List<File> files, Blocks.SimpleCompletion completion) {
        // An empty list fails at once with MISSING_DATA.
        int fileCount = files.size();
        if (fileCount == 0) {
            completion.executeWithError
                    (ErrorFactory.newError(ErrorCode.MISSING_DATA, "The list of files is empty."), true);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // Keys follow each file's index, not the count of files read. Three files give "log",
        // "log1" and "log2"; if the first cannot be read, only "log1" and "log2" are sent.
        for (int i = 0; i < fileCount; i++) {
            File file = files.get(i);
            String fileString = Files.readTextFile(file, null);
            if (fileString != null) {
                String property = i == 0 ? "log" : String.format(Locale.US, "log%s", i);
                JSON.put(jsonObject, property, fileString);
            }
        }
        // The object is empty only when no file could be read, and that case is reported as
        // JSON_CONVERSION_ERROR.
        if (jsonObject.length() == 0) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR,
                    "Failed to prepare JSON object."), true);
            return;
        }
        RequestBody requestBody = newRequestBody(jsonObject);

        // The reply body is ignored; any successful response counts as done.
        Blocks.SuccessBlock<ResponseBody> successBlock = ((responseBody) -> {
            completion.execute();
        });
        Blocks.FailureBlock failureBlock = ((error) -> {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                    "Failed to send logs.", error));
        });
        Blocks.Completion<ResponseBody> requestCompletion =
                new Blocks.Completion<>(successBlock, failureBlock);
        request(Method.POST, URIs.PATH_SEND_LOGS, authInfo.toHeaders(), requestBody,
                requestCompletion);
    }

    /**
     * Sent without auth headers; on success the completion gets the skin's last modified date.
     */
    public void checkSkinUpdates(String companyCode, Blocks.Completion<Date> completion) {
        String uriPath = String.format(Locale.US, URIs.PATH_CHECK_SKIN_UPDATES, companyCode);

        Blocks.Completion<ResponseBody> requestCompletion =
                new Blocks.Completion<>(((result -> {
                    // Process the response body.
                    String responseBodyString = getStringFromResponseBody(result);
                    JSONObject jsonObject = JSON.jsonObjectFromString(responseBodyString);
                    if (jsonObject == null) {
                        completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                                "Response body corrupted."));
                        return;
                    }

                    // Handle any error.
                    int returnCode = JSON.getInteger(jsonObject, "code");
                    // The HTTP call can succeed while the JSON "code" is not 200. For {"code":
                    // 404} the caller gets "Server error '404'." with an inner Server-domain error
                    // holding 404.
                    if (returnCode != 200) {
                        completion.executeWithError(ErrorFactory.newError(
                                ErrorCode.REQUEST_FAILED,
                                String.format(Locale.US, "Server error '%d'.", returnCode),
                                new com.jackfelle.jfkit.data.Error(ErrorFactory.SERVER_DOMAIN, returnCode)));
                        return;
                    }

                    // A missing or unparsable date is also a failure, so a successful result is
                    // never null.
                    String lastModifiedDateString = JSON.optString(jsonObject, "lastModifiedDate");
                    Date lastModifiedDate = DateConverter.dateFromISO8601String(lastModifiedDateString);
                    if (lastModifiedDate == null) {
                        completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                                "Missing last modified date."));
                        return;
                    }

                    // Complete.
                    completion.executeWithResult(lastModifiedDate);
                })),
                ((error -> {
                    // Transport and HTTP status failures arrive here and are wrapped once more
                    // under REQUEST_FAILED.
                    completion.executeWithError(ErrorFactory.newError
                            (ErrorCode.REQUEST_FAILED, "Failed to check skin updates.", error));
                })));
        request(Method.GET, uriPath, null, null, requestCompletion);
    }

    public void downloadSkinUpdates(String companyCode, Blocks.Completion<JSONObject> completion) {
        String uriPath = String.format(Locale.US, URIs.PATH_DOWNLOAD_SKIN_UPDATES, companyCode);

        Blocks.Completion<ResponseBody> requestCompletion =
                new Blocks.Completion<>(((result -> {
                    // Process the response body.
                    String responseBodyString = getStringFromResponseBody(result);
                    JSONObject jsonObject = JSON.jsonObjectFromString(responseBodyString);
                    // Unlike checkSkinUpdates, the parsed object is passed on whole, with no check
                    // of a "code" field.
                    if (jsonObject == null) {
                        completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                                "Response body corrupted."));
                        return;
                    }

                    // Complete.
                    completion.executeWithResult(jsonObject);
                })),
                ((error -> {
                    completion.executeWithError(ErrorFactory.newError(
                            ErrorCode.REQUEST_FAILED, "Failed to download skin updates.",
                            error));
                })));
        request(Method.GET, uriPath, null, null, requestCompletion);
    }

    public void notifySkinInstalled(AuthInfo authInfo, String companyCode,
                                    Blocks.SimpleCompletion completion) {
        Blocks.SuccessBlock<ResponseBody> successBlock = ((responseBody) -> {
            completion.execute();
        });
        Blocks.FailureBlock failureBlock = ((error) -> {
            completion.executeWithError(ErrorFactory.newError(
                    ErrorCode.REQUEST_FAILED, "Failed to notify skin installed.", error));
        });
        Blocks.Completion<ResponseBody> requestCompletion =
                new Blocks.Completion<>(successBlock, failureBlock);
        // The path needs the company code even though the auth headers identify the user.
        String uriPath = String.format(Locale.US, URIs.PATH_NOTIFY_SKIN_INSTALLED, companyCode);
        // No body is given, so the POST carries an empty JSON object; the reply body is ignored.
        request(Method.POST, uriPath, authInfo.toHeaders(), null, requestCompletion);
    }

}
