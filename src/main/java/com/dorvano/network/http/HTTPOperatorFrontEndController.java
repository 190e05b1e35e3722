package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.dorvano.data.ChatSendImageMessageResult;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.utilities.URIs;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.data.Strings;

import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Front end controller for the expert endpoint. It adds image messages to chat channels and to
 * customer chat rooms.
 */
public class HTTPOperatorFrontEndController extends HTTPFrontEndController {
    /**
     * Initializes the controller with the specified service endpoint.
     *
     * @param endpointURI The URI of the service endpoint.
     */
    public HTTPOperatorFrontEndController(Uri endpointURI) {
        // Every request path of this controller resolves under the expert endpoint of the given
        // service URI.
        super(URIs.buildURI(endpointURI, URIs.ENDPOINT_FE_EXPERT));
    }

    /**
     * Sends an image to the specified chat channel.
     *
     * @param authInfo   HTTP authorization information.
     * @param chatRoomID Chat channel ID.
     * @param image      Image to send to the chat channel.
     * @param date       Date of the message.
     * @param completion A block to execute upon completion.
     */
    public void sendChatChannelImageMessage(AuthInfo authInfo, String chatRoomID, Bitmap image, Date date, Blocks.Completion<ChatSendImageMessageResult> completion) {
        // The channel is identified by channelid, and the message date is sent as an ISO 8601
        // string.
        JSONObject messageContent = JSON.newJSONObject(jsonObject -> {
            jsonObject.put("channelid", chatRoomID);
            jsonObject.put("date", DateConverter.iso8601StringFromDate(date, true));
        });
        // Null means the metadata could not be built. No image is encoded or sent.
        if (messageContent == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR, "Failed to convert image message to JSON object."), true);
            return;
        }
        // This builds its own multipart request because the base method always posts to the chat
        // room path, not the channel path. Reply handling matches the base method.
        byte[] bytes = Images.newJPEGRepresentationOfImage(image, JPEG_COMPRESSION_QUALITY_PERCENTAGE);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("file", "Photo", RequestBody.create(MediaType.parse("image/jpeg"), bytes));
        bodyBuilder.addFormDataPart("msg", messageContent.toString());
        request(Method.POST, URIs.PATH_UPLOAD_CHAT_CHANNEL_IMAGE, authInfo.toHeaders(), bodyBuilder.build(), new Blocks.Completion<ResponseBody>(responseBody -> {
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
            Bitmap imageThumbnail = null;
            String base64ImageThumbnail = JSON.optString(responseObject, "thumbnail");
            if (base64ImageThumbnail != null) {
                byte[] thumbnailBytes = Base64.decode(base64ImageThumbnail, Base64.DEFAULT);
                imageThumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
            }
            completion.executeWithResult(new ChatSendImageMessageResult(chatMessageID, imageThumbnail));
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to send chat channel image message.", error))));
    }

    /**
     * Sends an image to the chat room of the specified customer.
     *
     * @param authInfo   HTTP authorization information.
     * @param customerID Customer code of the chat room to which to send the image.
     * @param image      Image to send to the chat room.
     * @param date       Date of the message.
     * @param completion A block to execute upon completion.
     */
    public void sendChatRoomImageMessage(AuthInfo authInfo, String customerID, Bitmap image, Date date, Blocks.Completion<ChatSendImageMessageResult> completion) {
        // Customer chat rooms are keyed by sticky_code in the message metadata.
        JSONObject messageContent = JSON.newJSONObject(jsonObject -> {
            jsonObject.put("date", DateConverter.iso8601StringFromDate(date, true));
            jsonObject.put("sticky_code", customerID);
        });
        if (messageContent == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR, "Failed to convert image message to JSON object."), true);
            return;
        }
        // Reuses the base upload, so room and channel images share JPEG quality and reply parsing.
        super.sendChatRoomImageMessage(authInfo, messageContent, image, completion);
    }
}
