/*
 * Sends the operator-side requests of the web service client and turns each response into app data
 * types. Every public method builds a path with Locale.US formatting and pairs a success block,
 * which parses the ResponseBody, with a failure block, which usually wraps the reason in a
 * REQUEST_FAILED error. It then calls the inherited request with the caller's auth headers. File
 * uploads stream the file through a custom RequestBody. The chat room list fetch fans out one
 * operator-info fetch per operator on the background queue and completes only after a dependent
 * operation has merged their results. Two private static factories map chat message and chat room
 * JSON, dropping entries that lack required fields.
 */
package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.StringPair;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Language;
import com.dorvano.data.MessagesStatus;
import com.dorvano.data.OperatorChatItem;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.TranslationDirection;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.utilities.URIs;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.Files;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so each call depends only on its arguments and on the endpoint
 * and helpers inherited from HTTPController.
 */
public class HTTPOperatorWebServiceController extends HTTPController {

    //******************************************************************************/
    // HTTPOperatorWebServiceController.Initialization
    //******************************************************************************/

    public HTTPOperatorWebServiceController(Uri endpointURI) {
        // Appends ENDPOINT_WS_EXPERT to the given endpoint, so every relative path used below
        // resolves under that operator service root.
        super(URIs.buildURI(endpointURI, URIs.ENDPOINT_WS_EXPERT));
    }

    //******************************************************************************/
    // HTTPOperatorWebServiceController.Images
    //******************************************************************************/

    public void downloadAssistanceImage(
            AuthInfo authInfo, String assistanceID, String imageID, boolean shouldDownloadThumbnailVersion,
            Blocks.Completion<Image> completion) {
        // The last format argument picks the server-side variant, "thumbnail" or "original", so
        // one path template serves both sizes.
        String path = String.format(Locale.US, URIs.PATH_DOWNLOAD_ASSISTANCE_IMAGE, assistanceID, imageID,
                shouldDownloadThumbnailVersion ? "thumbnail" : "original"
        );

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            // decodeStream reads the whole body; it returns null when the bytes are not a
            // decodable image, which is reported as a corrupted download rather than passed on.
            final Bitmap bitmap = BitmapFactory.decodeStream(responseBody.byteStream());

            if (bitmap == null) {
                String nonLocalizedDescription = "Downloaded image is corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            // The loader captures the bitmap that is already decoded, so asking the Image for it
            // later does no further I/O.
            Image.ImageLoader imageLoader = () -> bitmap;

            // For a thumbnail request the decoded bitmap moves into the thumbnail slot and the
            // full-size loader becomes null. A thumbnail download therefore gives an Image with
            // only a thumbnail, and an original download gives one with only a full image.
            Image.ImageLoader thumbnailLoader = null;
            if (shouldDownloadThumbnailVersion) {
                thumbnailLoader = imageLoader;
                imageLoader = null;
            }

            Image image = new Image(imageLoader, thumbnailLoader);
            completion.executeWithResult(image);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to download image.", reason);
            completion.executeWithError(error);
        };

        // GET with no request body; the completion generic ties the raw ResponseBody to the
        // success block above.
        request(Method.GET, path, authInfo.toHeaders(), null,
                new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }


    //******************************************************************************/
    // HTTPOperatorWebServiceController.Videos
    //******************************************************************************/

    public void downloadAssistanceVideo(
            AuthInfo authInfo, String assistanceID, String metaDataID,
            Blocks.Completion<InputStream> completion) {
        String path = String.format(Locale.US, URIs.PATH_DOWNLOAD_ASSISTANCE_VIDEO, assistanceID, metaDataID);

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            // The stream is handed over unread, so the caller reads the video bytes straight from
            // the live response instead of from a buffered copy.
            InputStream inputStream = responseBody.byteStream();
            completion.executeWithResult(inputStream);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to download video.", reason);
            completion.executeWithError(error);
        };

        // The video is requested with POST and a null body, unlike the GET used for images.
        request(Method.POST, path, authInfo.toHeaders(), null,
                new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }

    //******************************************************************************/
    // HTTPOperatorWebServiceController.Screen Recorder
    //******************************************************************************/

    public void uploadAssistanceScreenRecorderAudioTrack(
            AuthInfo authInfo, String assistanceID, String metaDataID, File file,
            Blocks.Completion<JSONObject> completion) {
        // Only the path template differs between the audio and input-audio uploads; both share the
        // private uploader below.
        String path = String.format(Locale.US, URIs.PATH_UPLOAD_SCREEN_RECORDER_AUDIO_TRACK, assistanceID, metaDataID);
        uploadAssistanceScreenRecorderAudioTrack(path, authInfo, file, completion);
    }

    /**
     * Shared by both audio-track uploads. It opens the file, streams it as the request body, and
     * returns the server's JSON object reply.
     */
    private void uploadAssistanceScreenRecorderAudioTrack(
            String path, final AuthInfo authInfo, final File file,
            final Blocks.Completion<JSONObject> completion) {
        // A null stream means the file could not be opened. The method then returns without
        // sending anything, and the error is reported through the block given to
        // Files.newInputStream.
        final FileInputStream fileInputStream = Files.newInputStream(file, error -> completion.executeWithError(error, true));
        if (fileInputStream == null) {
            return;
        }

        // The auth headers are copied into a new HashMap, so adding Content-Length changes only
        // this request's map and not the one toHeaders returned.
        final Map<String, String> headers = new HashMap<>(authInfo.toHeaders());
        // The header carries the file size in bytes, for example "48000" for a 48 000-byte
        // recording.
        headers.put("Content-Length", Long.toString(file.length()));

        // The body streams from the open file when the request is written, so the whole track is
        // never loaded into memory first.
        final RequestBody requestBody = new RequestBody() {
            @Override public long contentLength() throws IOException {
                // Reports the byte count the stream currently says is available, which before any
                // reading is the part of the file still to be sent.
                return fileInputStream.available();
            }

            @Nullable @Override public MediaType contentType() {
                return MediaType.parse("audio/*; charset=utf-8");
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                // The Okio source wraps the same FileInputStream, so closing the source in the
                // finally block also closes the file after a write.
                Source source = Okio.source(fileInputStream);

                try {
                    // writeAll copies until the file stream reports end of data.
                    sink.writeAll(source);

                } finally {
                    Util.closeQuietly(source);
                }
            }
        };

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            // The reply must parse to a JSON object; anything else, such as an array or plain
            // text, ends in a corrupted-response error.
            String result = getStringFromResponseBody(responseBody);
            JSONObject json = JSON.jsonObjectFromObject(result);
            if (json == null) {
                String nonLocalizedDescription = "Response of upload screen recorder audio track is corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            completion.executeWithResult(json);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            // The file stream is closed here as well, because a failed request may never have
            // reached writeTo, and only writeTo's finally closes it.
            Util.closeQuietly(fileInputStream);
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                    "Failed to upload screen recorder audio track.", reason
            );

            completion.executeWithError(error);
        };

        request(Method.POST, path, headers, requestBody, new Blocks.Completion<ResponseBody>(successBlock, failureBlock));
    }

    /**
     * Same flow as the audio upload; only the path template differs.
     */
    public void uploadAssistanceScreenRecorderInputAudioTrack(
            AuthInfo authInfo, String assistanceID, String metaDataID, File file,
            Blocks.Completion<JSONObject> completion) {
        String path = String.format(Locale.US, URIs.PATH_UPLOAD_SCREEN_RECORDER_INPUT_AUDIO_TRACK,
                assistanceID, metaDataID
        );
        uploadAssistanceScreenRecorderAudioTrack(path, authInfo, file, completion);
    }

    public void uploadAssistanceScreenRecorderVideoTrack(
            AuthInfo authInfo, String assistanceID, File file,
            Blocks.Completion<JSONObject> completion) {
        // Same open-stream, body and header steps as the audio uploader, but with a video content
        // type and a path that takes only the assistance ID.
        final FileInputStream fileInputStream = Files.newInputStream(file, error -> completion.executeWithError(error, true));
        if (fileInputStream == null) {
            return;
        }

        final Map<String, String> headers = new HashMap<>(authInfo.toHeaders());
        headers.put("Content-Length", Long.toString(file.length()));

        final RequestBody requestBody = new RequestBody() {
            @Override public long contentLength() throws IOException {
                // Uses the stream's available byte count as the body length, as in the audio
                // uploader.
                return fileInputStream.available();
            }

            @Nullable @Override public MediaType contentType() {
                return MediaType.parse("video/*; charset=utf-8");
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(fileInputStream);

                try {
                    sink.writeAll(source);

                } finally {
                    // Closing the wrapping source also closes fileInputStream once the upload body
                    // has been written.
                    Util.closeQuietly(source);
                }
            }
        };

        // The path is built only after the file has opened, so a missing file returns before any
        // formatting happens.
        String path = String.format(Locale.US, URIs.PATH_UPLOAD_SCREEN_RECORDER_VIDEO_TRACK, assistanceID);

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String result = getStringFromResponseBody(responseBody);
            JSONObject json = JSON.jsonObjectFromObject(result);
            if (json == null) {
                String nonLocalizedDescription = "Response of upload screen recorder video track is corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            completion.executeWithResult(json);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            // Releases the file when the request fails, since writeTo may not have run to close
            // it.
            Util.closeQuietly(fileInputStream);
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                    "Failed to upload screen recorder video track.", reason
            );

            completion.executeWithError(error);
        };

        request(Method.POST, path, headers, requestBody, new Blocks.Completion<ResponseBody>(successBlock, failureBlock));
    }

    //******************************************************************************/
    // HTTPOperatorWebServiceController.Chat
    //******************************************************************************/

    public void downloadChatChannelImage(
            AuthInfo authInfo, String roomID, String imageID, Blocks.Completion<Image> completion) {
        // Channel images and room images use different path templates but the same inherited
        // download and decoding logic.
        String path = String.format(Locale.US, URIs.PATH_DOWNLOAD_CHAT_CHANNEL_IMAGE, roomID, imageID);
        super.downloadChatImage(authInfo, path, completion);
    }

    public void downloadChatRoomImage(
            AuthInfo authInfo, String roomID, String imageID, Blocks.Completion<Image> completion) {
        // Same as the channel variant, using the room image template.
        String path = String.format(Locale.US, URIs.PATH_DOWNLOAD_CHAT_ROOM_IMAGE_EXPERT, roomID, imageID);
        super.downloadChatImage(authInfo, path, completion);
    }

    public void fetchChatOperatorInfo(
            AuthInfo authInfo, final String operatorID, final Blocks.Completion<OperatorChatItem> completion) {
        // Used on its own and also by fetchChatRooms, which calls it once per distinct operator
        // ID.
        String path = String.format(Locale.US, URIs.PATH_FETCH_EXPERT_INFO, operatorID);

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String response = getStringFromResponseBody(responseBody);
            // A reply that does not parse to a JSON object ends with an error, and no
            // OperatorChatItem is produced.
            JSONObject json = JSON.jsonObjectFromObject(response);
            if (json == null) {
                String nonLocalizedDescription = "Fetched operator info are corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            OperatorChatItem operator = new OperatorChatItem();
            // The "image" field goes into data. fetchChatRooms later copies it onto each room's
            // operator entry as the bitmap source.
            operator.setData(JSON.optString(json, "image"));
            operator.setFirstName(JSON.optString(json, "first_name"));
            operator.setInitials(JSON.optString(json, "initials"));
            operator.setLastName(JSON.optString(json, "last_name"));
            // Missing keys leave each field at whatever JSON.optString returns for an absent key;
            // only a non-object reply is treated as an error.
            operator.setOperatorID(JSON.optString(json, "id"));

            completion.executeWithResult(operator);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to fetch operator info.", reason);
            completion.executeWithError(error);
        };

        request(Method.GET, path, authInfo.toHeaders(), null, new Blocks.Completion<ResponseBody>(successBlock, failureBlock));
    }

    public void fetchChatRoomMessages(
            AuthInfo authInfo, String customerClientID, String customerCode, String customerName, String operatorName,
            Blocks.Completion<ChatRoomMessage[]> completion) {
        // Only customerCode goes into the path. The other arguments are passed to the message
        // factory to work out sender, recipient and participant for each entry.
        String path = String.format(Locale.US, URIs.PATH_FETCH_CHAT_ROOM_MESSAGES, customerCode);

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String response = getStringFromResponseBody(responseBody);
            JSONArray json = JSON.jsonArrayFromObject(response);
            if (json == null) {
                String nonLocalizedDescription = "Fetched chat room messages are corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            int length = json.length();

            List<ChatRoomMessage> chatRoomMessages = new ArrayList<>(length);
            // Entries that are not objects, or that fail the factory's checks, are skipped. For
            // example, a five-item array with one item missing "_id" yields four messages.
            for (int idx = 0; idx < length; ++idx) {
                JSONObject jsonItem = JSON.optJSONObject(json, idx);
                ChatRoomMessage chatRoomMessage = newChatRoomMessageFromJSONObject(jsonItem,
                        customerClientID, customerName, operatorName
                );
                if (chatRoomMessage != null) {
                    chatRoomMessages.add(chatRoomMessage);
                }
            }

            // Order follows the server array, minus the skipped entries.
            completion.executeWithResult(chatRoomMessages.toArray(new ChatRoomMessage[0]));
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                    "Failed to fetch chat room messages.", reason
            );

            completion.executeWithError(error);
        };

        request(Method.GET, path, authInfo.toHeaders(), null,
                new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }

    public void fetchChatRooms(AuthInfo authInfo, final Blocks.Completion<OperatorClientsItem[]> completion) {
        // A weak reference lets the controller be released while the request is pending. If it is
        // gone by the time the reply arrives, rooms are returned without operator details.
        final WeakReference<HTTPOperatorWebServiceController> weakSelfRef = new WeakReference<>(this);

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String response = getStringFromResponseBody(responseBody);
            JSONArray json = JSON.jsonArrayFromObject(response);
            if (json == null) {
                String nonLocalizedDescription = "Fetched chat rooms are corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            int length = json.length();

            final List<OperatorClientsItem> chatRooms = new ArrayList<>(length);
            // Groups rooms by operator ID so each operator is fetched once. For example, three
            // rooms, two for operator A and one for B, lead to two info fetches.
            final Map<String, List<OperatorClientsItem>> chatRoomsByOperatorID = new HashMap<>(length);

            for (int idx = 0; idx < length; ++idx) {
                JSONObject jsonItem = JSON.optJSONObject(json, idx);
                OperatorClientsItem item = newOperatorClientsItemFromJSONObject(jsonItem);
                if (item == null) {
                    continue;
                }

                String operatorID = item.getOperatorId();
                // Rooms with a null or empty operator ID still go into the result but are never
                // enriched with operator details.
                if (!Strings.isNullOrEmptyString(operatorID)) {
                    List<OperatorClientsItem> items = chatRoomsByOperatorID.get(operatorID);
                    if (items == null) {
                        items = new ArrayList<>();
                        chatRoomsByOperatorID.put(operatorID, items);
                    }

                    items.add(item);
                }

                chatRooms.add(item);
            }

            // Without a live controller no follow-up fetch can be made, so the parsed rooms are
            // returned as they stand.
            HTTPOperatorWebServiceController self = weakSelfRef.get();
            if (self == null) {
                completion.executeWithResult(chatRooms.toArray(new OperatorClientsItem[0]));
                return;
            }

            // A live view of the grouping map. The map is not changed after this point, so the set
            // stays the same for the fan-out loop and the merge block.
            final Set<String> operatorIDs = chatRoomsByOperatorID.keySet();

            // Filled by the per-operator success blocks and read only inside didLoadOperationsMap,
            // which depends on every fetch operation.
            final Map<String, OperatorChatItem> operatorsByOperatorID = new HashMap<>(operatorIDs.size());

            // Merge step: copies each fetched operator's image data and initials onto every room
            // entry for that operator. Operators whose fetch failed have no map entry and are
            // skipped.
            final Operation didLoadOperationsMap = new BlockOperation(() -> {
                for (String operatorID : operatorIDs) {
                    OperatorChatItem operator = operatorsByOperatorID.get(operatorID);
                    if (operator == null) {
                        continue;
                    }

                    List<OperatorClientsItem> items = chatRoomsByOperatorID.get(operatorID);
                    if (items == null) {
                        continue;
                    }

                    for (OperatorClientsItem item : items) {
                        OperatorClientsItem.OperatorMessage operatorMsg = item.getOperator();
                        if (operatorMsg == null) {
                            continue;
                        }

                        operatorMsg.setBitmap(operator.getData());
                        operatorMsg.setInitials(operator.getInitials());
                    }
                }
            });

            // The caller's completion runs only from here once the fan-out starts, so it fires
            // after all fetches and the merge have finished. A failed operator fetch is only
            // logged and never fails the whole list.
            didLoadOperationsMap.setCompletion(() -> {
                completion.executeWithResult(chatRooms.toArray(new OperatorClientsItem[0]));
            });

            OperationQueue backgroundQueue = OperationQueue.getBackgroundQueue();

            for (final String operatorID : operatorIDs) {
                // The hook gives the operation's own block a handle to itself. The operation is
                // assigned to it after construction, because the block cannot refer to a variable
                // that is not yet initialised.
                final Hook<AsynchronousBlockOperation> hook = new Hook<>();

                AsynchronousBlockOperation loadOperatorInfoOperation = new AsynchronousBlockOperation(() -> {
                    HTTPOperatorWebServiceController innerSelf = weakSelfRef.get();
                    if (innerSelf == null) {
                        // The controller has been released, so the operation is finished at once;
                        // otherwise the merge step, which depends on it, would wait forever.
                        AsynchronousBlockOperation.finishOperation(hook.get());
                        return;
                    }

                    String logTag = innerSelf.getLogTag();

                    // A successful fetch only records the operator; copying onto rooms waits for
                    // the merge step.
                    Blocks.SuccessBlock<OperatorChatItem> innerSuccessBlock = operator -> operatorsByOperatorID.put(operatorID, operator);

                    Blocks.FailureBlock innerFailureBlock = reason -> Logger.logError(logTag,
                            String.format(Locale.US, "Failed to fetch chat operator info. [operatorID = '%s']",
                                    operatorID
                            ), reason
                    );

                    // The third block finishes the asynchronous operation. That is what lets the
                    // queue count this fetch as done and release the dependent merge step.
                    final Blocks.Completion<OperatorChatItem> innerCompletion = new Blocks.Completion<>(
                            innerSuccessBlock, innerFailureBlock,
                            () -> AsynchronousBlockOperation.finishOperation(hook.get()));

                    innerSelf.fetchChatOperatorInfo(authInfo, operatorID, innerCompletion);
                });

                // Drops the hook's reference once the operation completes, so the operation, its
                // block and the hook no longer refer to each other.
                loadOperatorInfoOperation.setCompletion(() -> hook.set(null));

                hook.set(loadOperatorInfoOperation);

                // The dependency is added before queueing, so the merge cannot start before this
                // fetch is registered. With no operator IDs the merge has no dependencies and
                // completes at once.
                didLoadOperationsMap.addDependency(loadOperatorInfoOperation);
                backgroundQueue.addOperation(loadOperatorInfoOperation);
            }

            // Queued last, after every fetch it depends on.
            backgroundQueue.addOperation(didLoadOperationsMap);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to fetch chat rooms.", reason);
            completion.executeWithError(error);
        };

        // The room list path takes no arguments, so the constant is used directly.
        request(Method.GET, URIs.PATH_FETCH_CHAT_ROOMS, authInfo.toHeaders(), null,
                new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }

    public void fetchChatRoomsStatus(AuthInfo authInfo, Blocks.Completion<MessagesStatus> completion) {
        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String response = getStringFromResponseBody(responseBody);
            JSONObject json = JSON.jsonObjectFromObject(response);
            if (json == null) {
                String nonLocalizedDescription = "Fetched chat rooms status is corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            MessagesStatus status = new MessagesStatus();
            // Both counts are read with JSON.optInteger; a reply object without them still
            // produces a MessagesStatus.
            status.setNumMsgs(JSON.optInteger(json, "num_msgs"));
            status.setNumUsers(JSON.optInteger(json, "num_users"));
            completion.executeWithResult(status);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to fetch chat rooms status.", reason);
            completion.executeWithError(error);
        };

        request(Method.GET, URIs.PATH_FETCH_CHAT_ROOMS_STATUS, authInfo.toHeaders(), null,
                new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }

    public void fetchChatTranslationLanguages(
            AuthInfo authInfo, Blocks.Completion<Language[]> completion) {
        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String response = getStringFromResponseBody(responseBody);
            // The body must parse to a JSON array; an object or plain text ends in an error.
            JSONArray json = JSON.jsonArrayFromString(response);
            if (json == null) {
                String nonLocalizedDescription = "Fetched translation languages are corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            int length = json.length();
            List<Language> languages = new ArrayList<>(length);
            for (int idx = 0; idx < length; ++idx) {
                JSONObject jsonItem = JSON.optJSONObject(json, idx);
                // Non-object entries and entries Language.fromJSON rejects are skipped, so the
                // result may be shorter than the array.
                if (jsonItem == null) {
                    continue;
                }

                Language lang = Language.fromJSON(jsonItem);
                if (lang == null) {
                    continue;
                }

                languages.add(lang);
            }

            completion.executeWithResult(languages.toArray(new Language[0]));
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED,
                    "Failed to fetch translation languages.", reason
            );

            completion.executeWithError(error);
        };

        request(Method.GET, URIs.PATH_FETCH_CHAT_TRANSLATION_LANGUAGES,
                authInfo.toHeaders(), null, new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }

    //******************************************************************************/
    // HTTPOperatorWebServiceController.Plans
    //******************************************************************************/

    public void fetchPlans(AuthInfo authInfo, Blocks.Completion<JSONObject> completion) {
        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String result = getStringFromResponseBody(responseBody);
            // The plans reply is returned as the raw JSON object, and the caller interprets its
            // contents.
            JSONObject json = JSON.jsonObjectFromString(result);
            if (json == null) {
                String nonLocalizedDescription = "Response of fetch plans request is corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            completion.executeWithResult(json);
        };

        Blocks.FailureBlock failureBlock = reason -> {
            Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to fetch plans.", reason);
            completion.executeWithError(error);
        };

        request(Method.GET, URIs.PATH_FETCH_EXPERT_PLANS, authInfo.toHeaders(), null,
                new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }

    //******************************************************************************/
    // HTTPOperatorWebServiceController.Customer Invitation
    //******************************************************************************/

    private void inviteCustomer(
            AuthInfo authInfo, JSONObject json, String platform, String dateExpirationStr,
            boolean visibiltyOperator, Blocks.Completion<ResponseBody> completion) {
        // For platform "app" the body goes out unchanged. Any other value adds the expiration
        // date, the platform and the visibility flag to the same JSON object before it is sent.
        if (!Utilities.areObjectsEqual(platform, "app")) {
            JSON.put(json, "dateExpiration", dateExpirationStr);
            JSON.put(json, "platform", platform);
            JSON.put(json, "visibilityOperator", visibiltyOperator);
        }

        // Shared by both invitation methods; each one supplies its own body and its own parsing of
        // the reply.
        request(Method.POST, URIs.PATH_INVITE_CUSTOMER, authInfo.toHeaders(), newRequestBody(json), completion);
    }

    public void inviteCustomerByLink(
            AuthInfo authInfo, String platform, String dateExpirationStr, boolean visibiltyOperator,
            Blocks.Completion<Uri> completion) {
        // A link invitation asks the server not to send an SMS and sends an empty phone number, so
        // only the returned link is useful.
        JSONObject json = JSON.newJSONObject(j -> {
            j.put("noSms", true);
            j.put("phoneNumber", "");
        });

        // Null means the builder could not create the object; the error is reported and no request
        // is sent.
        if (json == null) {
            Error error = ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.");
            completion.executeWithError(error, true);
            return;
        }

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String response = getStringFromResponseBody(responseBody);
            JSONObject responseJSON = JSON.jsonObjectFromString(response);
            if (responseJSON == null) {
                String nonLocalizedDescription = "Fetched customer invitation link is corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            // A parseable reply without a non-empty "inviteClientLink" still counts as a failure,
            // because the link is the method's only result.
            String link = JSON.optString(responseJSON, "inviteClientLink");
            if (Strings.isNullOrEmptyString(link)) {
                String nonLocalizedDescription = "Missing invite client link.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            completion.executeWithResult(Uri.parse(link));
        };

        // Transport failures reach the caller as they are, without the REQUEST_FAILED wrapping the
        // other methods add.
        Blocks.FailureBlock failureBlock = completion::executeWithError;

        inviteCustomer(authInfo, json, platform, dateExpirationStr, visibiltyOperator,
                new Blocks.Completion<ResponseBody>(successBlock, failureBlock)
        );
    }

    public void inviteCustomerBySMS(
            AuthInfo authInfo, final String phoneNumber, String platform, String dateExpirationStr,
            boolean visibiltyOperator, Blocks.SimpleCompletion completion) {
        JSONObject json = JSON.newJSONObject(j -> {
            j.put("phoneNumber", phoneNumber);
        });

        if (json == null) {
            Error error = ErrorFactory.newError(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.");
            completion.executeWithError(error, true);
            return;
        }

        Blocks.SuccessBlock<ResponseBody> successBlock = responseBody -> {
            String response = getStringFromResponseBody(responseBody);
            JSONObject responseJSON = JSON.jsonObjectFromString(response);
            if (responseJSON == null) {
                String nonLocalizedDescription = "Response of customer invitation SMS is corrupted.";
                Error error = ErrorFactory.newError(ErrorCode.REQUEST_FAILED, nonLocalizedDescription);
                completion.executeWithError(error);
                return;
            }

            // An empty or missing "id" marks the SMS invitation as failed even when the HTTP
            // request succeeded.
            if (Strings.isNullOrEmptyString(JSON.optString(responseJSON, "id"))) {
                String codeStr = JSON.optString(responseJSON, "code");
                // An absent code becomes Integer.MAX_VALUE; otherwise the string is parsed, so
                // "code":"3" gives error code 3.
                int code = Strings.isNullOrEmptyString(codeStr) ? Integer.MAX_VALUE : Integer.parseInt(codeStr);

                String inviteClientLinkStr = JSON.optString(responseJSON, "inviteClientLink");

                Uri linkURI = Strings.isNullOrEmptyString(inviteClientLinkStr)
                        ? null
                        : Uri.parse(inviteClientLinkStr);

                // Extras are created only when the reply still holds a link, so the caller can
                // fall back to sharing that link after the SMS fails.
                Map<String, Object> extras = null;
                if (linkURI != null) {
                    extras = new HashMap<>();
                    extras.put("linkURI", linkURI);
                }

                // Built directly in the ErrorFactory domain for this case, with the parsed code,
                // instead of through ErrorFactory.newError.
                Error error = new Error(ErrorFactory.NEXMO_DOMAIN, code, "Failed to invite customer by SMS.", extras);
                completion.executeWithError(error);
                return;
            }

            // Success carries no value; a non-empty "id" is the only condition checked.
            completion.execute();
        };

        Blocks.FailureBlock failureBlock = completion::executeWithError;

        inviteCustomer(authInfo, json, platform, dateExpirationStr, visibiltyOperator, new Blocks.Completion<ResponseBody>(successBlock, failureBlock));
    }

    //******************************************************************************/
    // HTTPOperatorWebServiceController.(Private)
    //******************************************************************************/

    @Nullable
    private static ChatRoomMessage newChatRoomMessageFromJSONObject(JSONObject jsonObject, String clientID, String clientName, String operatorName) {
        // Returns null, so the caller drops the entry, whenever a required part is missing: the
        // object, "_id", a known type, a known state, or a parseable ISO 8601 date.
        if (jsonObject == null) {
            return null;
        }

        String uniqueID = JSON.optString(jsonObject, "_id");
        if (uniqueID == null) {
            return null;
        }

        MessageType type = MessageType.fromString(JSON.optString(jsonObject, "type"));
        if (type == null) {
            return null;
        }

        MessageStatus status = MessageStatus.fromValue(JSON.optString(jsonObject, "state"));
        if (status == null) {
            return null;
        }

        String dateStr = JSON.optString(jsonObject, "date");
        Date date = DateConverter.dateFromISO8601String(dateStr);
        if (date == null) {
            return null;
        }

        // Messages default to coming from the customer; an "operator" object switches the
        // direction to expert.
        ChatDirection direction = ChatDirection.INCOMING_FROM_CUSTOMER;

        String sender = null;
        boolean isMessageFromOperator = false;

        JSONObject operator = JSON.optJSONObject(jsonObject, "operator");
        if (operator != null) {
            direction = ChatDirection.INCOMING_FROM_EXPERT;
            isMessageFromOperator = true;

            String operatorUsername = JSON.optString(operator, "email");
            // Sender stays null when the operator's email equals operatorName. Otherwise it is the
            // operator's full name, or the email if the name is empty. For example, a message from
            // a different operator named Ann Lee gets sender "Ann Lee".
            if (!Utilities.areObjectsEqual(operatorUsername, operatorName)) {
                String operatorFullName = Strings.newStringFromPersonName(
                        JSON.optString(operator, "first_name"),
                        null,
                        JSON.optString(operator, "last_name")
                );

                if (!Strings.isNullOrEmptyString(operatorFullName)) {
                    sender = operatorFullName;
                } else {
                    sender = operatorUsername;
                }
            }
        }

        String recipient = null;
        String customerCode = null;

        JSONObject customer = JSON.optJSONObject(jsonObject, "customer");
        if (customer != null) {
            // The customer's sticky code fills the sender for customer messages and the recipient
            // for operator messages.
            customerCode = JSON.optString(customer, "sticky_code");
            if (!isMessageFromOperator) {
                sender = customerCode;
            } else {
                recipient = customerCode;
            }
        }

        // Drops the message when there is no customer code, or when both sender and recipient are
        // empty. An operator message sent as operatorName to customer "C1" survives: sender null,
        // recipient "C1".
        if (customerCode == null || (Strings.isNullOrEmptyString(sender) && Strings.isNullOrEmptyString(recipient))) {
            return null;
        }

        ChatRoomMutableMessage chatRoomMessage = null;

        // An image message is built only when the attachment's "thumb_img" Base64 text decodes
        // into a Bitmap. Otherwise chatRoomMessage stays null and the method returns null. Types
        // other than IMAGE and TEXT also end with null.
        if (type == MessageType.IMAGE) {
            String imageStr = null;

            JSONObject attachment = JSON.optJSONObject(jsonObject, "attachment");
            if (attachment != null) {
                imageStr = JSON.optString(attachment, "thumb_img");
            }

            if (imageStr != null) {
                byte[] imageBitmapData = Base64.decode(imageStr, Base64.DEFAULT);
                Bitmap imageBitmap = null;
                if (imageBitmapData != null) {
                    imageBitmap = BitmapFactory.decodeByteArray(imageBitmapData, 0, imageBitmapData.length);
                }

                if (imageBitmap != null) {
                    chatRoomMessage = ChatRoomMutableMessage.newImageMessage(imageBitmap);
                }
            }

        } else if (type == MessageType.TEXT) {
            // A text message with empty text is dropped outright.
            String text = JSON.optString(jsonObject, "text");
            if (Strings.isNullOrEmptyString(text)) {
                return null;
            }

            chatRoomMessage = ChatRoomMutableMessage.newTextMessage(text);

            // Translation is optional. When present, the source language, the translated text and
            // the target language are all taken from it.
            JSONObject translation = JSON.optJSONObject(jsonObject, "translation");
            if (translation != null) {
                chatRoomMessage.setTextLanguage(CountryLanguage.newFromCountryLanguageString(
                        JSON.optString(translation, "from")));
                chatRoomMessage.setTranslatedText(JSON.optString(translation, "text"));
                chatRoomMessage.setTranslatedTextLanguage(CountryLanguage.newFromCountryLanguageString(
                        JSON.optString(translation, "to")));
            }
        }

        if (chatRoomMessage != null) {
            chatRoomMessage.setDate(date);
            chatRoomMessage.setDirection(direction);
            // Recipient and company code fall back to "" when null. The participant pairs clientID
            // with the recipient if there is one, else with the sender. For example, a customer
            // message from "C1" gets recipient "", participant (clientID, "C1") and company code
            // "C1".
            chatRoomMessage.setRecipient(Utilities.replaceIfNull(recipient, ""));
            chatRoomMessage.setParticipant(new StringPair(clientID, recipient != null ? recipient : sender));
            chatRoomMessage.setCompanyCode(Utilities.replaceIfNull(sender, ""));
            chatRoomMessage.setState(status);
            chatRoomMessage.setChatMsgId(uniqueID);
        }

        return chatRoomMessage;
    }

    @Nullable
    private static OperatorClientsItem newOperatorClientsItemFromJSONObject(JSONObject jsonObject) {
        // Unlike the message factory, this one rejects only a null object. Missing nested objects
        // simply leave the matching parts of the item unset.
        if (jsonObject == null) {
            return null;
        }

        OperatorClientsItem item = new OperatorClientsItem();
        // The date is set even when it is missing or cannot be parsed, in which case the item gets
        // a null date.
        item.setLastMessageDate(DateConverter.dateFromISO8601String(JSON.optString(jsonObject, "last_message_date")));
        item.setLastMessageText(JSON.optString(jsonObject, "last_message_text"));
        item.setUnreadMessagesCount(JSON.getInteger(jsonObject, "unread_messages"));

        // Company, customer, operator and translation are each added only when their JSON object
        // is present.
        JSONObject jsonCompany = JSON.optJSONObject(jsonObject, "customer_company");
        if (jsonCompany != null) {
            OperatorClientsItem.Company company = new OperatorClientsItem.Company();
            company.setName(JSON.optString(jsonCompany, "name"));
            item.setCompany(company);
        }

        JSONObject jsonCustomer = JSON.optJSONObject(jsonObject, "customer");
        if (jsonCustomer != null) {
            OperatorClientsItem.Customer customer = new OperatorClientsItem.Customer();
            customer.setCode(JSON.optString(jsonCustomer, "sticky_code"));
            customer.setFirstName(JSON.optString(jsonCustomer, "first_name"));
            customer.setLastName(JSON.optString(jsonCustomer, "last_name"));
            item.setCustomer(customer);
        }

        JSONObject jsonOperator = JSON.optJSONObject(jsonObject, "operator");
        if (jsonOperator != null) {
            jsonOperator.isNull("");

            OperatorClientsItem.OperatorMessage operator = new OperatorClientsItem.OperatorMessage();
            operator.setEmail(JSON.optString(jsonOperator, "email"));
            operator.setFirstName(JSON.optString(jsonOperator, "first_name"));
            operator.setLastName(JSON.optString(jsonOperator, "last_name"));
            // The operator's "operator_id" is stored as the nested operator's unique ID.
            operator.setUniqueID(JSON.optString(jsonOperator, "operator_id"));
            item.setOperator(operator);
        }

        JSONObject jsonTranslation = JSON.optJSONObject(jsonObject, "translation");
        if (jsonTranslation != null) {
            TranslationDirection translation = new TranslationDirection();
            // Company and customer languages are kept as the raw strings from the reply and are
            // not parsed into language types.
            translation.setCompanyLang(JSON.optString(jsonTranslation, "company_lang"));
            translation.setCustomerLang(JSON.optString(jsonTranslation, "customer_lang"));
            item.setTranslation(translation);
        }

        return item;
    }

}
