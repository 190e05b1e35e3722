/*
 * Sends one of four chat requests, picked by the constructor through kind, when the executor runs
 * a_5 with a network manager as target. Kind 0 posts a file attachment and kind 3 a JPEG photo as
 * multipart HTTP requests. Kind 1 emits a workflow execution message over the customer socket, and
 * kind 2 emits a chat message over the expert socket. Each constructor reuses the shared Object
 * fields for different values, so each branch must cast them back to exactly what its own
 * constructor stored.
 */
package app.chat.requests;

import android.graphics.Bitmap;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.dependencies.webrtc.PayloadBuilder;
import com.dorvano.client.dependencies.webrtc.activities.ExpertSessionCallback;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.LocalePair;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Executor;
import utils.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class ChatMessageSender2 implements Executor.ExecutorBlock {
    public final String sessionId;
    public final String quoteId;
    /**
     * Holds the Date for kinds 0 to 2 and the Image for kind 3.
     */
    public final Object date;
    public final String companyCode;
    /**
     * Holds the LogTagSupplier for kinds 1 and 2, the identifier String for kind 0 and the
     * ChatMessage for kind 3.
     */
    public final Object context;
    /**
     * Holds the WorkflowExecution for kind 1, the caption for kind 2, the type String for kind 0
     * and the Bitmap for kind 3.
     */
    public final Object payload;
    /**
     * Holds the ChatRoomMessage for kind 1, the ChatMessage2 for kind 2, the File for kind 0 and
     * the LogTagSupplier for kind 3.
     */
    public final Object attachment;
    public final Blocks.Completion completion;
    // selects which of the four requests is sent; set by the chosen constructor
    public final int kind;

    public ChatMessageSender2(String sessionId, WorkflowExecution workflowExecution, Date date, String quoteId, LogTagSupplier context,
                       String companyCode, ChatRoomMessage chatRoomMessage, Blocks.Completion completion) {
        this.kind = 1;
        this.sessionId = sessionId;
        this.payload = workflowExecution;
        this.date = date;
        this.quoteId = quoteId;
        this.context = context;
        this.companyCode = companyCode;
        this.attachment = chatRoomMessage;
        this.completion = completion;
    }

    /**
     * Kind 3 stores its values crosswise: the chat message in context, the LogTagSupplier in
     * attachment and the Image in date. The default branch reads them back the same way.
     */
    public ChatMessageSender2(String sessionId, String quoteId, String company_code, Bitmap bitmap, ChatMessage chatMessage,
                       LogTagSupplier context, Image image, Blocks.Completion completion) {
        this.kind = 3;
        this.sessionId = sessionId;
        this.quoteId = quoteId;
        this.companyCode = company_code;
        this.payload = bitmap;
        this.context = chatMessage;
        this.attachment = context;
        this.date = image;
        this.completion = completion;
    }

    /**
     * Kind 0 keeps identifier in context, and the request later sends it as the quoteid JSON
     * value.
     */
    public ChatMessageSender2(String sessionId, String quoteId, String company_code, File file, String type, Date date,
                       String identifier, Blocks.Completion completion) {
        this.kind = 0;
        this.sessionId = sessionId;
        this.quoteId = quoteId;
        this.companyCode = company_code;
        this.attachment = file;
        this.payload = type;
        this.date = date;
        this.context = identifier;
        this.completion = completion;
    }

    /**
     * Kind 2 keeps identifier in quoteId and sender in companyCode, and both go on to the expert
     * socket's sendChatMessage.
     */
    public ChatMessageSender2(final String sessionId, final String identifier, Date timestamp, final String sender,
            LogTagSupplier context, String caption, ChatMessage2 chatMessage, final Blocks.Completion completion) {
        this.kind = 2;
        this.sessionId = sessionId;
        this.quoteId = identifier;
        this.date = timestamp;
        this.companyCode = sender;
        this.context = context;
        this.payload = caption;
        this.attachment = chatMessage;
        this.completion = completion;
    }

    @Override
    public final void a_5(final Object target) {
        // Kind 3 has no case of its own and runs in default, as would any unknown kind.
        switch (kind) {
            case 0:
                CustomerNetworkManager customerClient = (CustomerNetworkManager) target;
                HttpController customerFrontEnd = (CustomerFrontEndController) customerClient.getHttpController();
                // The auth headers come from sessionId and quoteId, while the quoteid inside the
                // JSON is the identifier held in context.
                HTTPController.AuthInfo attachment_endpoint = new HTTPController.AuthInfo(sessionId, quoteId);
                File file = (File) this.attachment;
                String type = (String) this.payload;
                Date date = (Date) this.date;
                String identifier = (String) this.context;
                JSONObject attachmentJson;
                try {
                    attachmentJson = new JSONObject();
                    attachmentJson.put("company_code", companyCode);
                    attachmentJson.put("date", DateFormatter.format(date, true));
                    attachmentJson.put("quoteid", identifier);
                } catch (JSONException exception) {
                    Logger2.error("JSON", "Failed to prepare new JSON object.");
                    attachmentJson = null;
                }
                // JSON failure is checked before the file, so a JSON error is reported even when
                // the file is also missing. Neither error path sends a request.
                if (attachmentJson == null) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare attachment JSON object.", null), true);
                } else if (!file.exists()) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing attachment.", null), true);
                } else {
                    MultipartBody.Builder attachmentBody = new MultipartBody.Builder();
                    attachmentBody.setType(MultipartBody.FORM);
                    MediaType attachmentType = MediaType.parse("multipart/form-data");
                    // In OkHttp's addFormDataPart the second argument is the part's file name, so
                    // the type string goes out as the file name. The whole file becomes the body
                    // with media type multipart/form-data.
                    attachmentBody.addFormDataPart("file", type, RequestBody.create(attachmentType, file));
                    attachmentBody.addFormDataPart("msg", attachmentJson.toString());
                    customerFrontEnd.post("chatfile", attachment_endpoint.toHeaders(), attachmentBody.build(),
                            new Blocks.Completion<>(new ResponseHandler(26, completion),
                                    new ResponseHandler(27, completion)));
                }
                break;
            case 1:
                CustomerNetworkManager workflowClient = (CustomerNetworkManager) target;
                WorkflowExecution workflowExecution = (WorkflowExecution) this.payload;
                Date execution_date = (Date) this.date;
                LogTagSupplier workflowContext = (LogTagSupplier) this.context;
                ChatRoomMessage workflowSourceRoom = (ChatRoomMessage) this.attachment;
                SocketEmitter emitter = workflowClient.getSocketClient();
                // The completion pair is built before the JSON so that a JSON failure is routed
                // through the same pair. MessageSentHandler receives sessionId as its companyCode
                // and companyCode as its oldIdentifier.
                Blocks.Completion send_completion = new Blocks.Completion<>(
                        new MessageSentHandler(workflowContext, sessionId, companyCode, workflowSourceRoom, completion, 1),
                        new ChatMessageSender(workflowContext, sessionId, companyCode, completion, 3)
                );
                String workflowJson;
                try {
                    JSONObject workflowObject = new JSONObject();
                    workflowObject.put("date", DateFormatter.format(execution_date, true));
                    workflowObject.put("quoteid", quoteId);
                    workflowObject.put("type", "WorkflowExec");
                    workflowObject.put("workflow_execution", workflowExecution.toJson());
                    workflowJson = workflowObject.toString();
                } catch (JSONException jsonException) {
                    send_completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to prepare the JSON string.", jsonException), true);
                    // Returning here keeps the socket emit from running without a payload.
                    return;
                }
                // The reply is parsed as LocalePair, which MessageSentHandler kind 1 reads for the
                // new message id.
                emitter.sendOperation(SocketCommand.CHAT_ROOM_SEND_MESSAGE, new PayloadBuilder(9, sessionId, workflowJson),
                        LocalePair.class, null, send_completion);
                break;
            case 2:
                ExpertNetworkManager manager = (ExpertNetworkManager) target;
                Date create_time = (Date) this.date;
                LogTagSupplier chatRoomContext = (LogTagSupplier) this.context;
                String message = (String) this.payload;
                ChatMessage2 chatRoomMessage = (ChatMessage2) this.attachment;
                SocketEmitter client = manager.getSocketClient();
                Blocks.Completion receiverCompletion = new Blocks.Completion<>(
                        new ExpertSessionCallback(chatRoomContext, sessionId, message, chatRoomMessage, completion, 5),
                        new ChatMessageSender(chatRoomContext, sessionId, message, completion, 8)
                );
                // Arguments after the "receiver" label are sessionId, the identifier held in
                // quoteId, the timestamp, and the sender held in companyCode.
                client.sendChatMessage("receiver", sessionId, quoteId, create_time, companyCode,
                        receiverCompletion);
                break;
            default:
                ExpertNetworkManager imageManager = (ExpertNetworkManager) target;
                HttpController expertFrontEnd = (ExpertFrontEndController) imageManager.getHttpController();
                HTTPController.AuthInfo image_endpoint = new HTTPController.AuthInfo(sessionId, quoteId);
                ChatMessage imageChatMessage = (ChatMessage) this.context;
                LogTagSupplier imageContext = (LogTagSupplier) this.attachment;
                Bitmap imageBitmap = (Bitmap) this.payload;
                Image image_text = (Image) this.date;
                // The photo's date comes from the chat message itself, because the date field
                // holds the Image in this kind.
                Date timestamp = imageChatMessage.getDate();
                // companyCode serves as the channel id both for these callbacks and for the
                // channelid JSON value.
                ExpertSessionCallback final_callback = new ExpertSessionCallback(imageContext, companyCode, imageChatMessage, image_text, completion, 4);
                ChatMessageCallback innerCompletion = new ChatMessageCallback(imageContext, companyCode, imageChatMessage, completion, 1);
                Blocks.Completion chatCompletion = new Blocks.Completion<>(final_callback, innerCompletion);
                JSONObject imageJson;
                try {
                    imageJson = new JSONObject();
                    imageJson.put("channelid", companyCode);
                    imageJson.put("date", DateFormatter.format(timestamp, true));
                } catch (JSONException imageJsonException) {
                    Logger2.error("JSON", "Failed to prepare new JSON object.");
                    imageJson = null;
                }
                // On JSON failure the error goes through chatCompletion, so both callbacks above
                // still see it, and no upload is made.
                if (imageJson == null) {
                    chatCompletion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR,
                            "Failed to convert image message to JSON object.", null), true);
                } else {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is encoded in memory as JPEG at quality 85 of 100 and uploaded as
                    // a part named "file" with file name Photo and type image/jpeg.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                    byte[] imageBytes = stream.toByteArray();
                    MultipartBody.Builder imageBody = new MultipartBody.Builder();
                    imageBody.setType(MultipartBody.FORM);
                    imageBody.addFormDataPart("file", "Photo", RequestBody.create(MediaType.parse("image/jpeg"), imageBytes));
                    imageBody.addFormDataPart("msg", imageJson.toString());
                    // ResponseHandler codes 12 and 13 wrap chatCompletion, so the server reply
                    // passes through ExpertSessionCallback or ChatMessageCallback before it
                    // reaches the caller's completion.
                    expertFrontEnd.post("channelchatphoto", image_endpoint.toHeaders(), imageBody.build(),
                            new Blocks.Completion<>(new ResponseHandler(12, chatCompletion),
                                    new ResponseHandler(13, chatCompletion)));
                }
                break;
        }
    }
}
