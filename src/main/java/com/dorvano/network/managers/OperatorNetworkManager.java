/*
 * Operator-side network layer that turns requests into socket emissions through the expert socket
 * emitter or into HTTP calls through one of three controllers, and turns incoming socket events
 * into delegate callbacks. Public methods validate their inputs on the caller's thread and fail
 * the completion at once on bad data. Only then do they schedule the real work on the shared
 * executor, passing the completion's error path as the executor's failure callback. Socket
 * requests usually wrap the caller's completion to log each outcome before forwarding it. Incoming
 * events enter through onDataReceived, which dispatches by event type to private notify helpers
 * that drop null payloads and call the delegate through the executor.
 */
package com.dorvano.network.managers;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.Bandwidth;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannelInviteOrUpdate;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Expert;
import com.dorvano.data.Language;
import com.dorvano.data.MessagesStatus;
import com.dorvano.data.OperatorAssistanceStoppedData;
import com.dorvano.data.OperatorChatItem;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.SpeechToTextRequest;
import com.dorvano.data.TextToSpeechRequest;
import com.dorvano.data.WaitingMessage;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.HTTPController.AuthInfo;
import com.dorvano.network.http.HTTPCustomerFrontEndController;
import com.dorvano.network.http.HTTPOperatorFrontEndController;
import com.dorvano.network.http.HTTPOperatorWebServiceController;
import com.dorvano.network.managers.interfaces.OperatorNetworkInterface;
import com.dorvano.network.utilities.URIs;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.ExpertSocketEmitter;
import com.dorvano.network.utilities.URIs;
import com.dorvano.network.socket.SocketEvent;
import com.dorvano.network.socket.SocketReceivedData;
import com.dorvano.network.socket.SocketReceiver;
import com.dorvano.utilities.DateConverter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Blocks.Completion;
import com.jackfelle.jfkit.data.Blocks.SimpleCompletion;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities.Getter;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * The generic arguments fix the delegate type, the operator front-end HTTP controller, the
 * executor's owner, and the expert socket controller and emitter used by the base class. The
 * factory overrides near the end of this class return exactly these types, and getSocketEmitter
 * relies on that pairing when it casts.
 */
public class OperatorNetworkManager
    extends NetworkManager<OperatorNetworkManager.Delegate, HTTPOperatorFrontEndController, OperatorNetworkManager, ExpertSocketController, ExpertSocketEmitter>
    implements OperatorNetworkInterface {

    /**
     * The base constructor runs first with the server URI and delegate; only after it returns are
     * the two extra HTTP controllers built from the same URI, so until then their final fields are
     * still null. The customer front-end controller is used only by
     * sendChatRoomImageMessageAsCustomer, while the web service controller serves downloads,
     * recorder uploads, chat room queries, plans and invitations.
     */
    public OperatorNetworkManager(@NonNull Uri serverURI, @Nullable Delegate delegate) {
        super(serverURI, delegate);
        _httpFrontEndControllerForExpertAsCustomer = new HTTPCustomerFrontEndController(serverURI);
        _httpWebServiceController = new HTTPOperatorWebServiceController(serverURI);
    }

    //region Private methods

    private void notifyDelegateAssistanceStopped(@Nullable OperatorAssistanceStoppedData data) {
        // A null payload produces no delegate callback. Every notify helper below has a guard like
        // this one, which is what lets the Delegate methods declare their data arguments @NonNull.
        if (data == null) {
            return;
        }
        // The callback is scheduled on the executor rather than run inline; the executor hands the
        // block the manager as self, and that instance is passed to the delegate as the sender.
        getExecutor().execute(self -> self.notifyDelegate(delegate -> delegate.onAssistanceStopped(self, data)));
    }

    /**
     * The payload is the bare identifier string taken from the delete-ok socket event; a null
     * identifier means nothing is reported.
     */
    private void notifyDelegateChatChannelDeleted(@Nullable String channelID) {
        if (channelID == null) {
            return;
        }
        // The delegate learns only the channel identifier, not any other detail of the deletion.
        getExecutor().execute(self -> self.notifyDelegate(delegate -> delegate.onChatChannelDeleted(self, channelID)));
    }

    /**
     * Same shape as the delete helper, fed by the exit-ok socket event with the channel identifier
     * as its payload.
     */
    private void notifyDelegateChatChannelExited(@Nullable String channelID) {
        if (channelID == null) {
            return;
        }
        // Like the other notify helpers, the delegate is called from an executor block, with self
        // as the manager argument.
        getExecutor().execute(self -> self.notifyDelegate(delegate -> delegate.onChatChannelExited(self, channelID)));
    }

    /**
     * Only the channel identifier survives; the rest of the kick data is discarded before the
     * delegate is called.
     */
    private void notifyDelegateChatChannelKicked(@Nullable ChatChannelInvitedOrKickedOrUpdatedData data) {
        // Both a null payload and a payload whose channel identifier is null are treated alike and
        // silently ignored, since either yields a null originalChannelID.
        String originalChannelID = data == null ? null : data.getChannelID();
        if (originalChannelID == null) {
            return;
        }
        // The identifier is captured in a final local so the lambda can use it after this method
        // returns.
        getExecutor().execute(self -> self.notifyDelegate(delegate -> delegate.onChatChannelKicked(self, originalChannelID)));
    }

    /**
     * The delegate receives the message together with an acknowledgement block. Calling that block
     * is what sends the acknowledgement back through sendAck, so a delegate that never calls it
     * never acknowledges the message, while the message itself is still delivered.
     */
    private void notifyDelegateChatChannelMessageReceived(@Nullable String acknowledgementID, @Nullable ChatO2OMessage message) {
        if (message == null) {
            return;
        }
        // The executor is fetched once and captured, so the acknowledgement block, which delegate
        // code may call later, schedules sendAck on the same executor that delivered the message.
        final Executor<OperatorNetworkManager> executor = getExecutor();
        executor.execute(self -> self.notifyDelegate(delegate -> delegate.onChatChannelMessageReceived(self, message, () -> {
            // An event without a message ID cannot be acknowledged; the block then returns without
            // doing anything, even though the delegate still saw the message.
            if (Strings.isNullOrEmptyString(acknowledgementID)) {
                return;
            }
            // sendAck is inherited from the base manager and is called on the executor's owner;
            // null is passed as its second argument, so no completion is attached.
            executor.execute(inner -> inner.sendAck(acknowledgementID, null));
        })));
    }

    /**
     * Forwards a customer update pushed by the server for a chat room; a null update is dropped.
     */
    private void notifyDelegateChatRoomCustomerUpdated(@Nullable ChatRoomCustomerUpdate customerUpdate) {
        if (customerUpdate == null) {
            return;
        }
        // This is the same data type that enterChatRoom returns, so delegates can handle both with
        // shared code.
        getExecutor().execute(self -> self.notifyDelegate(delegate -> delegate.onChatRoomCustomerUpdated(self, customerUpdate)));
    }

    /**
     * A null waiting-message payload is ignored; otherwise it goes to the delegate unchanged.
     */
    private void notifyDelegateChatRoomMessagesWaiting(@Nullable WaitingMessage waitingMessage) {
        if (waitingMessage == null) {
            return;
        }
        getExecutor().execute(self -> self.notifyDelegate(delegate -> delegate.onChatRoomMessagesWaiting(self, waitingMessage)));
    }

    /**
     * Only a null array is filtered, so an empty array is still delivered to the delegate as an
     * empty list.
     */
    private void notifyDelegateCustomerQueueUpdated(@Nullable QueuedCustomer[] customers) {
        if (customers == null) {
            return;
        }
        // Arrays.asList gives the delegate a fixed-size list view backed by the received array,
        // not a new list, so calling add or remove on it throws UnsupportedOperationException.
        getExecutor().execute(self -> self.notifyDelegate(delegate -> delegate.onCustomerQueueUpdated(self, Arrays.asList(customers))));
    }

    //endregion

    //region implements OperatorNetworkInterface

    @Override
    public void downloadAssistanceImage(
            @NonNull String userName,
            @NonNull String webToken,
            @NonNull String assistanceID,
            @NonNull String attachmentID,
            boolean hasToDownloadAsThumbnail,
            @NonNull Completion<Image> completion) {
        // The AuthInfo is built inside the executor block from the caller's user name and web
        // token. The web service controller calls the completion directly, so this method adds no
        // logging or wrapping, and the thumbnail flag passes through unchanged.
        getExecutor().execute(self -> {
            HTTPController.AuthInfo authInfo = new AuthInfo(userName, webToken);
            self.getHTTPWebServiceController().downloadAssistanceImage(
                    authInfo,
                    assistanceID,
                    attachmentID,
                    hasToDownloadAsThumbnail,
                    completion);
        }, completion::executeWithError);
    }

    @Override
    public void downloadAssistanceVideo(
            @NonNull String userName,
            @NonNull String webToken,
            @NonNull String assistanceID,
            @NonNull String attachmentID,
            @NonNull Completion<InputStream> completion) {
        // Same pattern as the image download, but the result is an InputStream. Nothing in this
        // class reads or closes that stream, so whoever receives it in the completion owns it.
        getExecutor().execute(self -> {
            HTTPController.AuthInfo authInfo = new AuthInfo(userName, webToken);
            self.getHTTPWebServiceController().downloadAssistanceVideo(
                    authInfo,
                    assistanceID,
                    attachmentID,
                    completion);
        }, completion::executeWithError);
    }

    @Override
    public void kickQueuedCustomer(@NonNull String userName, @NonNull Blocks.Block completionBlock) {
        // The socket emitter gets the caller's bare block. For the executor's failure path
        // Blocks.wrapInFailureBlock adapts that same block into a failure callback, so the block
        // can be reached from either path.
        getExecutor().execute(self -> self.getSocketEmitter().emitAssistanceKick(userName, completionBlock), Blocks.wrapInFailureBlock(completionBlock));
    }

    @Override
    public void pauseAssistance(@NonNull SimpleCompletion completion) {
        // emitAssistancePause takes a plain block, so only the SimpleCompletion's success path is
        // handed to the emitter. Its error path is reached only through the executor's failure
        // callback.
        getExecutor().execute(self -> self.getSocketEmitter().emitAssistancePause(completion::execute), completion::executeWithError);
    }

    /**
     * Begins an assistance over the socket and yields the configuration the emitter reports for
     * it.
     */
    @Override
    public void startAssistance(
            @NonNull String assistanceID,
            @Nullable Bandwidth bandwidth,
            @NonNull Completion<AssistanceConfiguration> completion) {
        // The bandwidth may be null and is forwarded as is; the AssistanceConfiguration result
        // comes straight from the emitter with no logging here.
        getExecutor().execute(self -> self.getSocketEmitter().emitAssistanceStart(assistanceID, bandwidth, completion), completion::executeWithError);
    }

    /**
     * The bit rate is forwarded without any range check, so zero or negative values reach the
     * emitter unchanged.
     */
    @Override
    public void startAssistanceMeeting(int bitRate, @NonNull Completion<String> completion) {
        // The string result is whatever the emitter delivers; this method neither reads nor logs
        // it.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitAssistanceStartMeeting(bitRate, completion),
                completion::executeWithError);
    }

    @Override
    public void stopAssistanceMeeting(@NonNull SimpleCompletion completion) {
        // The SimpleCompletion goes to the emitter whole, so both its success and error paths are
        // under the emitter's control.
        getExecutor().execute(self -> self.getSocketEmitter().emitAssistanceStopMeeting(completion), completion::executeWithError);
    }

    @Override
    public void uploadAssistanceImage(
            @NonNull String userName,
            @NonNull String webToken,
            @NonNull String assistanceID,
            @NonNull Getter<byte[]> imageBytes,
            @NonNull Completion<String> completion) {
        // Unlike the downloads, this upload goes through the operator front-end controller rather
        // than the web service controller. The image bytes arrive as a Getter and are not read
        // here; the controller decides when to obtain them.
        getExecutor().execute(self -> {
            HTTPController.AuthInfo authInfo = new AuthInfo(userName, webToken);
            self.getHTTPFrontEndController().uploadAssistanceImage(authInfo, assistanceID, imageBytes, completion);
        }, completion::executeWithError);
    }

    /**
     * Uploads one audio track of a screen recording to the web service; the file is passed by
     * reference and read by the controller, not here.
     */
    @Override
    public void uploadAssistanceScreenRecorderAudioTrack(
            @NonNull String userName,
            @NonNull String webToken,
            @NonNull String assistanceID,
            @NonNull String attachmentID,
            @NonNull File file,
            @NonNull Completion<JSONObject> completion) {
        // This audio upload needs both the assistance and attachment IDs; the video track upload
        // below takes only the assistance ID.
        getExecutor().execute(self -> {
            HTTPController.AuthInfo authInfo = new AuthInfo(userName, webToken);
            self.getHTTPWebServiceController().uploadAssistanceScreenRecorderAudioTrack(
                    authInfo,
                    assistanceID,
                    attachmentID,
                    file,
                    completion);
        }, completion::executeWithError);
    }

    /**
     * Same shape as the audio track upload above, but it targets the separate input-audio endpoint
     * of the web service controller.
     */
    @Override
    public void uploadAssistanceScreenRecorderInputAudioTrack(
            @NonNull String userName,
            @NonNull String webToken,
            @NonNull String assistanceID,
            @NonNull String attachmentID,
            @NonNull File file,
            @NonNull Completion<JSONObject> completion) {
        // The completion receives the raw JSONObject from the controller without any parsing in
        // this class.
        getExecutor().execute(self -> {
            HTTPController.AuthInfo authInfo = new AuthInfo(userName, webToken);
            self.getHTTPWebServiceController().uploadAssistanceScreenRecorderInputAudioTrack(
                    authInfo,
                    assistanceID,
                    attachmentID,
                    file,
                    completion);
        }, completion::executeWithError);
    }

    /**
     * The video track upload takes no attachment ID, unlike both audio uploads, and otherwise
     * follows the same executor and AuthInfo pattern.
     */
    @Override
    public void uploadAssistanceScreenRecorderVideoTrack(
            @NonNull String userName,
            @NonNull String webToken,
            @NonNull String assistanceID,
            @NonNull File file,
            @NonNull Completion<JSONObject> completion) {
        // A new AuthInfo is built for this call from the user name and web token, like every other
        // HTTP request in this class.
        getExecutor().execute(self -> {
            HTTPController.AuthInfo authInfo = new AuthInfo(userName, webToken);
            self.getHTTPWebServiceController().uploadAssistanceScreenRecorderVideoTrack(
                    authInfo,
                    assistanceID,
                    file,
                    completion);
        }, completion::executeWithError);
    }

    //endregion

    //region implements OperatorNetworkInterface: Chat Channels

    public void createChatChannel(@NonNull final ChatChannel channel, @Nullable final List<ChatChannelInviteOrUpdate> invitesOrNull, @NonNull final Completion<ChatChannelCreatedData> completion) {
        // A nameless channel fails immediately on the caller's thread with MISSING_DATA and is
        // never scheduled on the executor or sent to the socket.
        final String name = channel.getName();
        if (Strings.isNullOrEmptyString(name)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing name."), true);
            return;
        }
        // The visibility flag is read once here for the log text; the emission itself reads
        // channel.isPublic() again inside the executor block.
        final boolean isPublic = channel.isPublic();
        // info is formatted once and reused by the start, success and failure logs, so all three
        // lines describe the request the same way. For example a public channel named Support
        // yields "name = 'Support'; isPublic = 'true'".
        final String info = String.format(Locale.US, "name = '%s'; isPublic = '%s'", name, isPublic);
        // The log tag is read on the caller's thread and captured, so the completion lambdas do
        // not need to call back into the manager.
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Creating chat channel. [%s]", info));
        // The caller's completion is wrapped so each outcome is logged before it is forwarded.
        // invitesOrNull may be null and is handed to the emitter as is.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelCreate(name, channel.isPublic(), invitesOrNull, new Completion<>(data -> {
                    // The success log takes the identifier from the returned data's channel, not
                    // from the request channel, which is used here only for its name and
                    // visibility.
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel created. [identifier = '%s'; %s]", data.getChannel().getIdentifier(), info));
                    completion.executeWithResult(data);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to create chat channel. [%s]", info), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Only the identifier of the channel matters for deletion; an empty one fails at once with
     * MISSING_DATA.
     */
    public void deleteChatChannel(@NonNull final ChatChannel channel, @NonNull final SimpleCompletion completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        final String info = String.format(Locale.US, "channelID = '%s'", channelID);
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Deleting chat channel. [%s]", info));
        // This completion answers the caller's own request; the separate delete-ok socket event is
        // handled in onDataReceived and reaches delegates through onChatChannelDeleted.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelDelete(channelID, new SimpleCompletion(() -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel deleted. [%s]", info));
                    completion.execute();
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to delete chat channel. [%s]", info), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Fetches a channel message's image over HTTP from the web service controller.
     */
    @Override
    public void downloadChatChannelImage(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final String roomID,
            @NonNull final String chatMessageID,
            @NonNull final Completion<Image> completion) {
        // No validation is done on roomID or chatMessageID here, unlike the socket-based channel
        // methods, so empty values go straight to the controller.
        getExecutor().execute(
                self -> {
                    final HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().downloadChatChannelImage(authInfo, roomID, chatMessageID, completion);
                },
                completion::executeWithError);
    }

    /**
     * Same pattern as the channel image download, but it calls the chat room endpoint of the web
     * service controller.
     */
    @Override
    public void downloadChatRoomImage(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final String roomID,
            @NonNull final String chatMessageID,
            @NonNull final Completion<Image> completion) {
        // The controller's completion is the caller's own, so this method adds no logging and the
        // Image result is delivered as the controller produces it.
        getExecutor().execute(
                self -> {
                    HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().downloadChatRoomImage(authInfo, roomID, chatMessageID, completion);
                },
                completion::executeWithError);
    }

    /**
     * Follows the same validate, log, emit and log-again sequence as deleteChatChannel, using the
     * enter emission.
     */
    public void enterChatChannel(@NonNull final ChatChannel channel, @NonNull final SimpleCompletion completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        final String info = String.format(Locale.US, "channelID = '%s'", channelID);
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Entering in chat channel. [%s]", info));
        // Success and failure are both logged with the same channel info string before the
        // caller's completion runs.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelEnter(channelID, new SimpleCompletion(() -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Entered in chat channel. [%s]", info));
                    completion.execute();
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to enter in chat channel. [%s]", info), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Entering yields a ChatRoomCustomerUpdate, the same type the server later pushes through
     * onChatRoomCustomerUpdated.
     */
    @Override
    public void enterChatRoom(@NonNull final String chatRoomID, @NonNull final Completion<ChatRoomCustomerUpdate> completion) {
        // Only the room identifier is checked; an empty one fails immediately with MISSING_DATA
        // and nothing is scheduled.
        if (Strings.isEmptyString(chatRoomID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing room identifier."), true);
            return;
        }
        final String info = String.format(Locale.US, "roomID = '%s'", chatRoomID);
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Entering in chat room. [%s]", info));
        // The wrapped completion logs the outcome and then passes the update or error through
        // unchanged.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatRoomEnter(chatRoomID, new Completion<>(update -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Entered in chat room. [%s]", info));
                    completion.executeWithResult(update);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to enter in chat room. [%s]", info), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * The caller's completion reports this request only; the separate exit-ok event still reaches
     * delegates through onChatChannelExited.
     */
    public void exitChatChannel(@NonNull final ChatChannel channel, @NonNull final SimpleCompletion completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        final String info = String.format(Locale.US, "channelID = '%s'", channelID);
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Exiting from chat channel. [%s]", info));
        // The emitter gets a new SimpleCompletion that logs before delegating to the caller's one.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelExit(channelID, new SimpleCompletion(() -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Exited from chat channel. [%s]", info));
                    completion.execute();
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to exit from chat channel. [%s]", info), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * An empty room identifier fails with MISSING_DATA before anything is logged or scheduled.
     */
    @Override
    public void exitChatRoom(@NonNull final String chatRoomID, @NonNull final SimpleCompletion completion) {
        if (Strings.isEmptyString(chatRoomID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing room identifier."), true);
            return;
        }
        final String info = String.format(Locale.US, "roomID = '%s'", chatRoomID);
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Exiting from chat room. [%s]", info));
        // emitChatRoomExit takes a plain block, so only success is logged and forwarded here; the
        // completion's error path is reached only through the executor's failure callback.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatRoomExit(chatRoomID, () -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Exited from chat room. [%s]", info));
                    completion.execute();
                }),
                completion::executeWithError);
    }

    /**
     * The channel argument is used only for its identifier; the result is the freshly fetched
     * ChatChannel from the emitter, not the argument.
     */
    @Override
    public void fetchChatChannelInfo(@NonNull final ChatChannel channel, @NonNull final Completion<ChatChannel> completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Fetching chat channel info. [channelID = '%s']", channelID));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelFetchInfo(channelID, new Completion<>(fetchedChannel -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel info fetched. [channelID = '%s']", channelID));
                    completion.executeWithResult(fetchedChannel);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to fetch chat channel info. [channelID = '%s']", channelID), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Messages are requested by date and count; count is forwarded without checks, so zero or
     * negative values reach the emitter unchanged.
     */
    public void fetchChatChannelMessages(@NonNull final ChatChannel channel, @NonNull final Date beforeDate, final int count, @NonNull final Completion<ChatO2OMessage[]> completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        // The date is logged in ISO 8601 form via DateConverter; with count 20 the info string
        // ends in "count = '20'".
        final String info = String.format(Locale.US, "channelID = '%s'; beforeDate = '%s'; count = '%s'", channelID, DateConverter.iso8601StringFromDate(beforeDate), count);
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Fetching chat channel messages. [%s]", info));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelFetchMessages(channelID, beforeDate, count, new Completion<>(messages -> {
                    // The success log appends how many messages came back, taken from the returned
                    // array's length.
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel messages fetched. [%s; fetched = '%s']", info, messages.length));
                    completion.executeWithResult(messages);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to fetch chat channel messages. [%s]", info), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * No input besides the completion; the joined-channels emission is used and the success log
     * records how many channels came back.
     */
    public void fetchChatChannels(@NonNull final Completion<ChatChannel[]> completion) {
        final String tag = getLogTag();
        Logger.logInfo(tag, "Fetching list of chat channels.");
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelFetchJoinedChannels(new Completion<>(channels -> {
                    Logger.logInfo(tag, String.format(Locale.US, "List of chat channels fetched. [fetched = '%s']", channels.length));
                    completion.executeWithResult(channels);
                }, error -> {
                    Logger.logError(tag, "Failed to fetch list of chat channels.", error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Fetches one operator's chat details over HTTP, passing the operator ID through to the web
     * service controller.
     */
    @Override
    public void fetchChatOperatorInfo(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final String operatorID,
            @NonNull final Completion<OperatorChatItem> completion) {
        // The completion goes straight to the controller, so any error or result arrives without
        // logging from this class.
        getExecutor().execute(
                self -> {
                    HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().fetchChatOperatorInfo(authInfo, operatorID, completion);
                },
                completion::executeWithError);
    }

    /**
     * Reads the message history of one chat room identified by company code, customer code and
     * customer name.
     */
    @Override
    public void fetchChatRoomMessages(
            @NonNull final String operatorName,
            @NonNull final String operatorWebToken,
            @NonNull final String companyCode,
            @NonNull final String customerCode,
            @NonNull final String customerName,
            @NonNull final Completion<ChatRoomMessage[]> completion) {
        // operatorName is used twice: as the AuthInfo user name and as the last argument to the
        // web service call, after the company code, customer code and customer name.
        getExecutor().execute(
                self -> {
                    AuthInfo authInfo = new AuthInfo(operatorName, operatorWebToken);
                    self.getHTTPWebServiceController().fetchChatRoomMessages(
                            authInfo,
                            companyCode,
                            customerCode,
                            customerName,
                            operatorName,
                            completion);
                },
                completion::executeWithError);
    }

    /**
     * Lists the operator's chat rooms over HTTP; the array result is delivered unchanged.
     */
    @Override
    public void fetchChatRooms(
            @NonNull String userName,
            @NonNull String webToken,
            @NonNull Completion<OperatorClientsItem[]> completion) {
        getExecutor().execute(
                self -> {
                    HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().fetchChatRooms(authInfo, completion);
                },
                completion::executeWithError);
    }

    @Override
    public void fetchChatRoomsStatus(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final Completion<MessagesStatus> completion) {
        // A status query needing only the credentials; the MessagesStatus result comes straight
        // from the web service controller.
        getExecutor().execute(
                self -> {
                    final HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().fetchChatRoomsStatus(authInfo, completion);
                },
                completion::executeWithError);
    }

    @Override
    public void fetchChatTranslationLanguages(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final Completion<Language[]> completion) {
        // Retrieves the languages available for chat translation from the web service, with no
        // caching in this class.
        getExecutor().execute(
                self -> {
                    HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().fetchChatTranslationLanguages(authInfo, completion);
                },
                completion::executeWithError);
    }

    /**
     * Adds operators to a channel by sending the invite collection over the socket.
     */
    @Override
    public void inviteChatChannelOperators(@NonNull final ChatChannel channel, @NonNull final Collection<ChatChannelInviteOrUpdate> invites, @NonNull final Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion) {
        // Two guards run in order: an empty channel ID, then an empty invite collection. Either
        // one fails the completion before anything is logged or emitted.
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        if (invites.size() == 0) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing invites."), true);
            return;
        }
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Inviting chat channel operators. [channelID = '%s']", channelID));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelInvite(channelID, invites, new Completion<>(data -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel operators invited. [channelID = '%s']", channelID));
                    completion.executeWithResult(data);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to invite chat channel operators. [channelID = '%s']", channelID), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Joins a channel by identifier over the socket, logging the start, success and failure with
     * the channel ID.
     */
    @Override
    public void joinChatChannel(@NonNull final ChatChannel channel, @NonNull final SimpleCompletion completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Joining chat channel. [channelID = '%s']", channelID));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelJoin(channelID, new SimpleCompletion(() -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Joined chat channel. [channelID = '%s']", channelID));
                    completion.execute();
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to join chat channel. [channelID = '%s']", channelID), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Removes operators from a channel, identifying each one only by its email.
     */
    @Override
    public void kickChatChannelOperators(@NonNull final ChatChannel channel, @NonNull final Collection<ChatChannelOperator> operators, @NonNull final Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        // Operators are reduced to their emails in a HashSet, so entries sharing an email collapse
        // into one name. For example, three operators where two share an email send two names to
        // the emitter.
        final Set<String> userNames = new HashSet<>(operators.size());
        for (ChatChannelOperator operator : operators) {
            userNames.add(operator.getEmail());
        }
        // Checked after collecting, so an empty operator collection fails here with MISSING_DATA
        // and nothing is emitted.
        if (userNames.size() == 0) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing operator names."), true);
            return;
        }
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Kicking chat channel operators. [channelID = '%s']", channelID));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelKick(channelID, userNames, new Completion<>(data -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel operators kicked. [channelID = '%s']", channelID));
                    completion.executeWithResult(data);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to kick chat channel operators. [channelID = '%s']", channelID), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Unlike saveChatRoomTranslationSettings, there is no empty-ID check and no logging; the
     * caller's completion goes to the emitter unchanged.
     */
    @Override
    public void loadChatRoomTranslationSettings(@NonNull final String chatRoomID, @NonNull final Completion<ChatRoomTranslationSettings> completion) {
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatRoomLoadTranslationSettings(chatRoomID, completion),
                completion::executeWithError);
    }

    /**
     * Quits a channel by identifier; an empty identifier fails at once, otherwise the emitter's
     * outcome is logged and forwarded.
     */
    @Override
    public void quitChatChannel(@NonNull final ChatChannel channel, @NonNull final SimpleCompletion completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Quitting chat channel. [channelID = '%s']", channelID));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelQuit(channelID, new SimpleCompletion(() -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Quitted chat channel. [channelID = '%s']", channelID));
                    completion.execute();
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to quit chat channel. [channelID = '%s']", channelID), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Sends a speech-to-text request over HTTP through the operator front-end controller and
     * yields the resulting string.
     */
    @Override
    public void requestSpeechToTextConversion(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final SpeechToTextRequest speechToTextRequest,
            @NonNull final Completion<String> completion) {
        // AuthInfo is built inside the executor block, so a failure to schedule leaves no request
        // object behind and goes to the completion's error path.
        getExecutor().execute(
                self -> {
                    final AuthInfo authInfo = new AuthInfo(userName, webToken);
                    self.getHTTPFrontEndController().requestSpeechToTextConversion(authInfo, speechToTextRequest, completion);
                },
                completion::executeWithError);
    }

    /**
     * The converted output is handled by the controller together with destinationFile, and the
     * SimpleCompletion carries no value, so the caller reads the file once it succeeds.
     */
    @Override
    public void requestTextToSpeechConversion(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final TextToSpeechRequest textToSpeechRequest,
            @NonNull final File destinationFile,
            @NonNull final SimpleCompletion completion) {
        getExecutor().execute(
                self -> {
                    final AuthInfo authInfo = new AuthInfo(userName, webToken);
                    self.getHTTPFrontEndController().requestTextToSpeechConversion(authInfo, textToSpeechRequest, destinationFile, completion);
                },
                completion::executeWithError);
    }

    /**
     * Either language may be null and is forwarded as null; only the room identifier is validated.
     */
    @Override
    public void saveChatRoomTranslationSettings(
            @NonNull final String chatRoomID,
            @Nullable final CountryLanguage companyLanguage,
            @Nullable final CountryLanguage customerLanguage,
            @NonNull final Completion<ChatRoomTranslationSettings> completion) {
        // An empty room ID fails immediately with MISSING_DATA, before any log line is written.
        if (Strings.isEmptyString(chatRoomID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing roomID."), true);
            return;
        }
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Saving chat room translation settings. [roomID = '%s']", chatRoomID));
        // The nested Completion logs success or failure with the room ID and forwards the saved
        // settings or the error unchanged.
        getExecutor().execute(
                self -> self.getSocketEmitter()
                        .emitChatRoomSaveTranslationSettings(
                                chatRoomID,
                                companyLanguage,
                                customerLanguage,
                                new Completion<>(
                                        settings -> {
                                            Logger.logInfo(tag, String.format(Locale.US, "Chat room translation settings saved. [roomID = '%s']", chatRoomID));
                                            completion.executeWithResult(settings);
                                        },
                                        error -> {
                                            Logger.logError(
                                                    tag,
                                                    String.format(Locale.US, "Failed to save chat room translation settings. [roomID = '%s']", chatRoomID),
                                                    error);
                                            completion.executeWithError(error);
                                        })),
                completion::executeWithError);
    }

    /**
     * The pattern is not validated, so an empty pattern is sent as is; the success log reports how
     * many operators matched.
     */
    @Override
    public void searchChatChannelOperators(@NonNull final String pattern, @NonNull final Completion<ChatChannelOperator[]> completion) {
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Searching for chat channel operators. [pattern = '%s']", pattern));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelFetchCompanyOperators(pattern, new Completion<>(operators -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel operators fetched. [pattern = '%s'; fetched = '%s']", pattern, operators.length));
                    completion.executeWithResult(operators);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to fetch chat channel operators. [pattern = '%s']", pattern), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * canRetrievePublicChannelsOnly is forwarded to the emitter untouched; this method does no
     * filtering of its own.
     */
    @Override
    public void searchChatChannels(@NonNull final String pattern, final boolean canRetrievePublicChannelsOnly, @NonNull final Completion<ChatChannel[]> completion) {
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Searching for chat channels. [pattern = '%s']", pattern));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelSearch(pattern, canRetrievePublicChannelsOnly, new Completion<>(channels -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channels fetched. [pattern = '%s'; fetched = '%s']", pattern, channels.length));
                    completion.executeWithResult(channels);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to fetch chat channels. [pattern = '%s']", pattern), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    /**
     * Reached from sendChatChannelMessage only for IMAGE messages; the type check repeats that
     * dispatch as a guard in case it is called another way.
     */
    private void sendChatChannelImageMessage(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final ChatO2OMessage chatMessage,
            @NonNull final Completion<ChatO2OMessage> completion) {
        if (chatMessage.getType() != ChatO2OMessage.Type.IMAGE) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat channel message type."));
            return;
        }
        // The room ID comes from the message itself; an empty one fails with MISSING_DATA before
        // any upload.
        final String roomID = chatMessage.getRoomID();
        if (Strings.isEmptyString(roomID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing room ID."), true);
            return;
        }
        final Image image = chatMessage.getImage();
        // The bitmap is taken out of its Image wrapper on the caller's thread; a null Image and a
        // wrapper with no bitmap both count as a missing image.
        final Bitmap bitmap = image == null ? null : image.getImage();
        if (bitmap == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing image."), true);
            return;
        }
        final String tag = getLogTag();
        getExecutor().execute(
                self -> {
                    final AuthInfo authInfo = new AuthInfo(userName, webToken);
                    // Channel images go over HTTP through the operator front-end controller, while
                    // text channel messages go over the socket.
                    self.getHTTPFrontEndController().sendChatChannelImageMessage(
                            authInfo,
                            roomID,
                            bitmap,
                            chatMessage.getDate(),
                            new Completion<>(result -> {
                                // The returned chat message ID becomes the new identifier; old and
                                // new IDs are both logged so the local and server messages can be
                                // matched.
                                final String content = result.getChatMessageID();
                                Logger.logInfo(
                                        tag,
                                        String.format(Locale.US, "Chat channel image message sent. [roomID = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']",
                                                roomID,
                                                content,
                                                chatMessage.getIdentifier()));
                                // The original message is copied rather than changed, so the
                                // caller's pending instance keeps its old identifier and state.
                                final ChatO2OMessage newChatMessage = chatMessage.copy();
                                newChatMessage.setIdentifier(content);
                                newChatMessage.setState(ChatO2OMessage.State.SERVER);
                                final Bitmap thumbnail = result.getThumbnail();
                                if (thumbnail != null) {
                                    // With a server thumbnail, the copy gets a new Image that
                                    // keeps the original's loader but whose getter yields the
                                    // thumbnail; without one, the copy keeps the original image.
                                    newChatMessage.setImage(new Image(image.getImageLoader(), () -> thumbnail));
                                }
                                completion.executeWithResult(newChatMessage);
                            }, error -> {
                                Logger.logError(
                                        tag,
                                        String.format(Locale.US, "Failed to send chat channel image message. [roomID = '%s'; identifier = '%s']",
                                                roomID,
                                                chatMessage.getIdentifier()),
                                        error);
                                completion.executeWithError(error);
                            }));
                },
                completion::executeWithError);
    }

    /**
     * Entry point for sending a channel message of any kind; it chooses the transport by message
     * type.
     */
    @Override
    public void sendChatChannelMessage(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final ChatO2OMessage chatMessage,
            @NonNull final Completion<ChatO2OMessage> completion) {
        // IMAGE messages go to the HTTP image path and TEXT messages to the socket text path.
        final ChatO2OMessage.Type type = chatMessage.getType();
        if (type == ChatO2OMessage.Type.IMAGE) {
            sendChatChannelImageMessage(userName, webToken, chatMessage, completion);
            return;
        }
        if (type == ChatO2OMessage.Type.TEXT) {
            sendChatChannelTextMessage(chatMessage, completion);
            return;
        }
        // Any other type fails with WRONG_TYPE without touching the network.
        completion.executeWithError(ErrorFactory.newError(ErrorCode.WRONG_TYPE, "Unsupported chat channel message type."), true);
    }

    /**
     * Mirrors the image path's checks, but requires non-empty text instead of a bitmap.
     */
    private void sendChatChannelTextMessage(@NonNull final ChatO2OMessage chatMessage, @NonNull final Completion<ChatO2OMessage> completion) {
        if (chatMessage.getType() != ChatO2OMessage.Type.TEXT) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat channel message type."));
            return;
        }
        final String roomID = chatMessage.getRoomID();
        if (Strings.isEmptyString(roomID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing room ID."), true);
            return;
        }
        final String text = chatMessage.getText();
        if (Strings.isNullOrEmptyString(text)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing text."), true);
            return;
        }
        final String tag = getLogTag();
        getExecutor().execute(
                self -> self.getSocketEmitter()
                        .emitChatChannelSendMessage(roomID, text, chatMessage.getDate(), new Completion<>(newIdentifier -> {
                            Logger.logInfo(
                                    tag,
                                    String.format(Locale.US, "Chat channel text message sent. [roomID = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']",
                                            roomID,
                                            newIdentifier,
                                            chatMessage.getIdentifier()));
                            final ChatO2OMessage newChatMessage = chatMessage.copy();
                            newChatMessage.setIdentifier(newIdentifier);
                            newChatMessage.setState(ChatO2OMessage.State.SERVER);
                            completion.executeWithResult(newChatMessage);
                        }, error -> {
                            Logger.logError(
                                    tag,
                                    String.format(Locale.US, "Failed to send chat channel text message. [roomID = '%s'; identifier = '%s']",
                                            roomID,
                                            chatMessage.getIdentifier()),
                                    error);
                            completion.executeWithError(error);
                        })),
                completion::executeWithError);
    }

    /**
     * Used when the expert sends as a customer: the company code comes from the first element of
     * the sender pair, and the customer code is the AuthInfo user name for the customer front-end
     * controller.
     */
    private void sendChatRoomImageMessageAsCustomer(
            @NonNull final String customerCode,
            @NonNull final String webToken,
            @NonNull final ChatRoomMessage chatMessage,
            @NonNull final Completion<ChatRoomMessage> completion) {
        if (chatMessage.getType() != MessageType.IMAGE) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type."));
            return;
        }
        final String companyCode = chatMessage.getSender().first;
        if (Strings.isEmptyString(companyCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing company code."), true);
            return;
        }
        final Bitmap bitmap = chatMessage.getImage();
        if (bitmap == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing image."), true);
            return;
        }
        final Date date = chatMessage.getDate();
        final String tag = getLogTag();
        // The client ID is read up front only for the log lines, to pair it with the server's
        // message ID.
        final String identifier = chatMessage.getClientId();
        getExecutor().execute(
                self -> {
                    final AuthInfo authInfo = new AuthInfo(customerCode, webToken);
                    self.getHTTPFrontEndControllerForExpertAsCustomer().sendChatRoomImageMessage(
                            authInfo,
                            companyCode,
                            bitmap,
                            date,
                            new Completion<>(result -> {
                                final String content = result.getChatMessageID();
                                Logger.logInfo(
                                        tag,
                                        String.format(Locale.US, "Chat room image message sent. [companyCode = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']",
                                                companyCode,
                                                content,
                                                identifier));
                                final Bitmap thumbnail = result.getThumbnail();
                                final ChatRoomMutableMessage newChatMessage;
                                // Without a thumbnail the result is a mutable copy of the
                                // original, image included. With one, a new image message is built
                                // around the thumbnail and the fields below are copied one by one;
                                // any field not set here keeps the value newImageMessage gives it.
                                if (thumbnail == null) {
                                    newChatMessage = chatMessage.mutableCopy();
                                } else {
                                    newChatMessage = ChatRoomMutableMessage.newImageMessage(thumbnail);
                                    newChatMessage.setDate(date);
                                    newChatMessage.setDirection(chatMessage.getDirection());
                                    newChatMessage.setNeedsUpdateStatusOnServer(chatMessage.doesNeedUpdateStatusOnServer());
                                    newChatMessage.setRecipient(chatMessage.getRecipient());
                                    // The original sender pair becomes the participant and the
                                    // sender name the company code of the rebuilt message.
                                    newChatMessage.setParticipant(chatMessage.getSender());
                                    newChatMessage.setCompanyCode(chatMessage.getSenderName());
                                }
                                // Both branches end with the SERVER state and the server's chat
                                // message ID.
                                newChatMessage.setState(MessageStatus.SERVER);
                                newChatMessage.setChatMsgId(content);
                                completion.executeWithResult(newChatMessage);
                            }, error -> {
                                Logger.logError(
                                        tag,
                                        String.format(Locale.US, "Failed to send chat room image message. [companyCode = '%s'; identifier = '%s']",
                                                companyCode,
                                                identifier),
                                        error);
                                completion.executeWithError(error);
                            }));
                },
                completion::executeWithError);
    }

    /**
     * Mirror of the customer variant: the customer code comes from the second element of the
     * sender pair, the AuthInfo uses the expert name, and the upload uses the operator front-end
     * controller.
     */
    private void sendChatRoomImageMessageAsExpert(
            @NonNull final String expertName,
            @NonNull final String webToken,
            @NonNull final ChatRoomMessage chatMessage,
            @NonNull final Completion<ChatRoomMessage> completion) {
        if (chatMessage.getType() != MessageType.IMAGE) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type."));
            return;
        }
        final String customerCode = chatMessage.getSender().second;
        if (Strings.isEmptyString(customerCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing customer code."), true);
            return;
        }
        final Bitmap bitmap = chatMessage.getImage();
        if (bitmap == null) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing image."), true);
            return;
        }
        final Date date = chatMessage.getDate();
        final String tag = getLogTag();
        final String identifier = chatMessage.getClientId();
        getExecutor().execute(
                self -> {
                    final AuthInfo authInfo = new AuthInfo(expertName, webToken);
                    self.getHTTPFrontEndController().sendChatRoomImageMessage(
                            authInfo,
                            customerCode,
                            bitmap,
                            date,
                            new Completion<>(result -> {
                                final String content = result.getChatMessageID();
                                Logger.logInfo(
                                        tag,
                                        String.format(Locale.US, "Chat room image message sent. [customerCode = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']",
                                                customerCode,
                                                content,
                                                identifier));
                                // The same thumbnail rule as the customer variant decides whether
                                // the original is copied or a new image message is built.
                                final Bitmap thumbnail = result.getThumbnail();
                                final ChatRoomMutableMessage newChatMessage;
                                if (thumbnail == null) {
                                    newChatMessage = chatMessage.mutableCopy();
                                } else {
                                    newChatMessage = ChatRoomMutableMessage.newImageMessage(thumbnail);
                                    newChatMessage.setDate(date);
                                    newChatMessage.setDirection(chatMessage.getDirection());
                                    newChatMessage.setNeedsUpdateStatusOnServer(chatMessage.doesNeedUpdateStatusOnServer());
                                    newChatMessage.setRecipient(chatMessage.getRecipient());
                                    newChatMessage.setParticipant(chatMessage.getSender());
                                    newChatMessage.setCompanyCode(chatMessage.getSenderName());
                                }
                                newChatMessage.setState(MessageStatus.SERVER);
                                newChatMessage.setChatMsgId(content);
                                completion.executeWithResult(newChatMessage);
                            }, error -> {
                                Logger.logError(
                                        tag,
                                        String.format(Locale.US, "Failed to send chat room image message. [customerCode = '%s'; identifier = '%s']",
                                                customerCode,
                                                identifier),
                                        error);
                                completion.executeWithError(error);
                            }));
                },
                completion::executeWithError);
    }


    /**
     * Dispatches by type: images go over HTTP as customer, text over the socket, and any other
     * type fails with WRONG_TYPE.
     */
    @Override
    public void sendChatRoomMessageAsCustomer(
            @NonNull final String customerCode,
            @NonNull final String webToken,
            @NonNull final ChatRoomMessage chatMessage,
            @NonNull final Completion<ChatRoomMessage> completion) {
        final MessageType type = chatMessage.getType();
        if (type == MessageType.IMAGE) {
            sendChatRoomImageMessageAsCustomer(customerCode, webToken, chatMessage, completion);
            return;
        }
        if (type == MessageType.TEXT) {
            sendChatRoomTextMessageAsCustomer(chatMessage, completion);
            return;
        }
        completion.executeWithError(ErrorFactory.newError(ErrorCode.WRONG_TYPE, "Unsupported chat room message type."), true);
    }

    /**
     * Expert counterpart of the method above, with the same three-way choice by message type.
     */
    @Override
    public void sendChatRoomMessageAsExpert(
            @NonNull final String expertName,
            @NonNull final String webToken,
            @NonNull final ChatRoomMessage chatMessage,
            @NonNull final Completion<ChatRoomMessage> completion) {
        final MessageType type = chatMessage.getType();
        if (type == MessageType.IMAGE) {
            sendChatRoomImageMessageAsExpert(expertName, webToken, chatMessage, completion);
            return;
        }
        if (type == MessageType.TEXT) {
            sendChatRoomTextMessageAsExpert(chatMessage, completion);
            return;
        }
        completion.executeWithError(ErrorFactory.newError(ErrorCode.WRONG_TYPE, "Unsupported chat room message type."), true);
    }

    /**
     * The company code in the first element of the sender pair is the recipient of the socket
     * emission; the reply also carries language data.
     */
    private void sendChatRoomTextMessageAsCustomer(@NonNull final ChatRoomMessage chatMessage, @NonNull final Completion<ChatRoomMessage> completion) {
        if (chatMessage.getType() != MessageType.TEXT) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type."));
            return;
        }
        final String recipientID = chatMessage.getSender().first;
        if (Strings.isEmptyString(recipientID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing company code."), true);
            return;
        }
        final String text = chatMessage.getText();
        if (Strings.isNullOrEmptyString(text)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing text."), true);
            return;
        }
        final Date date = chatMessage.getDate();
        final String tag = getLogTag();
        final String identifier = chatMessage.getClientId();
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatRoomSendTextMessageAsCustomer(
                        recipientID,
                        text,
                        date,
                        new Completion<>(result -> {
                            final String uniqueID = result.getChatMessageID();
                            Logger.logInfo(
                                    tag,
                                    String.format(Locale.US, "Chat room text message sent. [companyCode = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']",
                                            recipientID,
                                            uniqueID,
                                            identifier));
                            // Besides state and ID, the copy takes the detected text language and
                            // any translation from the server reply, so the caller sees what the
                            // server produced.
                            final ChatRoomMutableMessage newChatMessage = chatMessage.mutableCopy();
                            newChatMessage.setState(MessageStatus.SERVER);
                            newChatMessage.setTextLanguage(result.getTextLanguage());
                            newChatMessage.setTranslatedText(result.getTranslatedText());
                            newChatMessage.setTranslatedTextLanguage(result.getTranslatedTextLanguage());
                            newChatMessage.setChatMsgId(uniqueID);
                            completion.executeWithResult(newChatMessage);
                        }, error -> {
                            Logger.logError(
                                    tag,
                                    String.format(Locale.US, "Failed to send chat room text message. [companyCode = '%s'; identifier = '%s']",
                                            recipientID,
                                            identifier),
                                    error);
                            completion.executeWithError(error);
                        })),
                completion::executeWithError);
    }

    /**
     * Uses the second element of the sender pair as the recipient customer code, unlike the
     * customer variant which uses the first.
     */
    private void sendChatRoomTextMessageAsExpert(@NonNull final ChatRoomMessage chatMessage, @NonNull final Completion<ChatRoomMessage> completion) {
        if (chatMessage.getType() != MessageType.TEXT) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type."));
            return;
        }
        final String customerCode = chatMessage.getSender().second;
        if (Strings.isEmptyString(customerCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing customer code."), true);
            return;
        }
        final String text = chatMessage.getText();
        if (Strings.isNullOrEmptyString(text)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing text."), true);
            return;
        }
        final Date date = chatMessage.getDate();
        final String tag = getLogTag();
        final String identifier = chatMessage.getClientId();
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatRoomSendTextMessageAsExpert(
                        customerCode,
                        text,
                        date,
                        new Completion<>(result -> {
                            final String uniqueID = result.getChatMessageID();
                            Logger.logInfo(
                                    tag,
                                    String.format(Locale.US, "Chat room text message sent. [customerCode = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']",
                                            customerCode,
                                            uniqueID,
                                            identifier));
                            // The same server language and translation fields are copied onto the
                            // result as in the customer variant.
                            final ChatRoomMutableMessage newChatMessage = chatMessage.mutableCopy();
                            newChatMessage.setState(MessageStatus.SERVER);
                            newChatMessage.setTextLanguage(result.getTextLanguage());
                            newChatMessage.setTranslatedText(result.getTranslatedText());
                            newChatMessage.setTranslatedTextLanguage(result.getTranslatedTextLanguage());
                            newChatMessage.setChatMsgId(uniqueID);
                            completion.executeWithResult(newChatMessage);
                        }, error -> {
                            Logger.logError(
                                    tag,
                                    String.format(Locale.US, "Failed to send chat room text message. [customerCode = '%s'; identifier = '%s']",
                                            customerCode,
                                            identifier),
                                    error);
                            completion.executeWithError(error);
                        })),
                completion::executeWithError);
    }

    /**
     * Sends a writing notification to one recipient over the socket; an empty recipient fails at
     * once.
     */
    @Override
    public void sendChatRoomWritingMessageNotification(@NonNull final String recipientID, @NonNull final SimpleCompletion completion) {
        if (Strings.isEmptyString(recipientID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing customer code."), true);
            return;
        }
        final String tag = getLogTag();
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatRoomWritingMessage(recipientID, new SimpleCompletion(() -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat room writing message notification sent. [customerCode = '%s']", recipientID));
                    completion.execute();
                }, error -> {
                    final String errorMessage = String.format(Locale.US, "Failed to send chat room writing message notification. [customerCode = '%s']", recipientID);
                    Logger.logError(tag, errorMessage, error);
                    // Unlike the other socket wrappers, the failure is rewrapped as REQUEST_FAILED
                    // with the original error attached, so callers see one error code whatever the
                    // socket reported.
                    completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, errorMessage, error));
                })),
                completion::executeWithError);
    }

    /**
     * Takes a List of updates, where invite takes a Collection; both must be non-empty and share
     * the same result type.
     */
    @Override
    public void updateChatChannelOperators(@NonNull final ChatChannel channel, @NonNull final List<ChatChannelInviteOrUpdate> updates, @NonNull final Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion) {
        final String channelID = channel.getIdentifier();
        if (Strings.isEmptyString(channelID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing channelID."), true);
            return;
        }
        // An empty update list fails with MISSING_DATA, after the channel ID check and before
        // logging.
        if (updates.size() == 0) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing updates."), true);
            return;
        }
        final String tag = getLogTag();
        Logger.logInfo(tag, String.format(Locale.US, "Updating chat channel operators. [channelID = '%s']", channelID));
        getExecutor().execute(
                self -> self.getSocketEmitter().emitChatChannelUpdate(channelID, updates, new Completion<>(data -> {
                    Logger.logInfo(tag, String.format(Locale.US, "Chat channel operators updated. [channelID = '%s']", channelID));
                    completion.executeWithResult(data);
                }, error -> {
                    Logger.logError(tag, String.format(Locale.US, "Failed to update chat channel operators. [channelID = '%s']", channelID), error);
                    completion.executeWithError(error);
                })),
                completion::executeWithError);
    }

    //endregion

    //region implements OperatorNetworkInterface: Plans

    @Override
    public void fetchPlans(@NonNull String operatorName, @NonNull String webToken, @NonNull Completion<JSONObject> completion) {
        // The plans arrive as a raw JSONObject; no parsing or checks happen in this class.
        getExecutor().execute(
                self -> {
                    final HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(operatorName, webToken);
                    self.getHTTPWebServiceController().fetchPlans(authInfo, completion);
                },
                completion::executeWithError);
    }

    //endregion

    //region implements OperatorNetworkInterface: Invites

    @Override
    public void inviteCustomerByLink(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final String platform,
            @NonNull final String expiration,
            boolean visibility,
            @NonNull final Completion<Uri> completion)
    {
        // platform and expiration are passed as strings without parsing; the result is the
        // invitation Uri the web service controller returns.
        getExecutor().execute(
                self -> {
                    final HTTPController.AuthInfo authInfo = new HTTPController.AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().inviteCustomerByLink(
                            authInfo,
                            platform,
                            expiration,
                            visibility,
                            completion);
                },
                completion::executeWithError);
    }

    @Override
    public void inviteCustomerBySMS(
            @NonNull final String userName,
            @NonNull final String webToken,
            @NonNull final String phoneNumber,
            @NonNull final String platform,
            @NonNull final String expiration,
            boolean visibility,
            @NonNull final SimpleCompletion completion) {
        // Same parameters as the link invite plus a phone number; the SimpleCompletion reports
        // only success or failure.
        getExecutor().execute(
                self -> {
                    final AuthInfo authInfo = new AuthInfo(userName, webToken);
                    self.getHTTPWebServiceController().inviteCustomerBySMS(authInfo, phoneNumber, platform, expiration, visibility, completion);
                },
                completion::executeWithError);
    }

    //endregion

    //region implements OperatorNetworkInterface: Socket

    public void signIn(@NonNull final Expert expert, @NonNull final Completion<Expert> completion) {
        // The user name and password are read from the Expert's public fields; the password check
        // treats both null and empty as missing.
        final String userName = expert.userName;
        if (Strings.isEmptyString(userName)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing user name."), true);
            return;
        }
        final String password = expert.password;
        if (Strings.isNullOrEmptyString(password)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing password."), true);
            return;
        }
        final String tag = getLogTag();
        // The password travels only through the emitter call and is never written to the log lines
        // here.
        getExecutor().execute(
                self -> self.getSocketEmitter().emitSignIn(userName, password, new Completion<>(
                        signedInExpert -> {
                            // The success log uses the user name from the signed-in expert
                            // returned by the server, not the requested one.
                            Logger.logInfo(tag, String.format(Locale.US, "Signed in. [userName = '%s']", signedInExpert.userName));
                            completion.executeWithResult(signedInExpert);
                        },
                        error -> {
                            final String errorMessage = String.format(Locale.US, "Failed to sign in. [userName = '%s']", userName);
                            Logger.logError(tag, errorMessage, error);
                            // Every sign-in failure is rewrapped as SIGN_IN_FAILED with the
                            // requested user name in the message and the socket error attached.
                            completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_IN_FAILED, errorMessage, error));
                        })),
                completion::executeWithError);
    }

    //endregion

    //region implements NetworkManager

    @NonNull
    @Override
    protected Executor<OperatorNetworkManager> newExecutor() {
        // The executor is owned by this manager; every executor block in this class receives that
        // owner as self.
        return new Executor<>(this);
    }

    @NonNull
    @Override
    protected HTTPOperatorFrontEndController newHTTPFrontEndController(@NonNull Uri endpointURI) {
        // The front-end controller built here is the one getHTTPFrontEndController returns to the
        // upload, speech and image-message methods.
        return new HTTPOperatorFrontEndController(endpointURI);
    }

    @NonNull
    @Override
    protected ExpertSocketController newSocketController(@NonNull Uri endpointURI) {
        // The socket endpoint is the server URI extended with the fixed segment passed to
        // URIs.buildURI; the boolean argument goes to ExpertSocketController unchanged.
        return new ExpertSocketController(URIs.buildURI(endpointURI, "feopeio"), true);
    }

    @Override
    public void onDataReceived(@NonNull SocketReceiver sender, @NonNull SocketEvent event, @NonNull SocketReceivedData data) {
        // Each handled event is matched by identity and its payload is extracted with the class
        // the matching helper expects; the helpers drop null results.
        if (event == SocketEvent.ASSISTANCE_STOPPED) {
            notifyDelegateAssistanceStopped(data.getFilteredContent(OperatorAssistanceStoppedData.class));
        } else if (event == SocketEvent.EXPERT_CHAT_CHANNEL_DELETE_OK) {
            notifyDelegateChatChannelDeleted(data.getFilteredContent(String.class));
        } else if (event == SocketEvent.EXPERT_CHAT_CHANNEL_EXIT_OK) {
            notifyDelegateChatChannelExited(data.getFilteredContent(String.class));
        } else if (event == SocketEvent.EXPERT_CHAT_CHANNEL_KICK_OK) {
            notifyDelegateChatChannelKicked(data.getFilteredContent(ChatChannelInvitedOrKickedOrUpdatedData.class));
        } else if (event == SocketEvent.EXPERT_CHAT_CHANNEL_MESSAGE_RECEIVED) {
            // Only this event also passes the message ID, which becomes the acknowledgement ID in
            // the delegate's block.
            notifyDelegateChatChannelMessageReceived(data.getMessageID(), data.getFilteredContent(ChatO2OMessage.class));
        } else if (event == SocketEvent.EXPERT_CHAT_ROOM_CUSTOMER_UPDATED) {
            notifyDelegateChatRoomCustomerUpdated(data.getFilteredContent(ChatRoomCustomerUpdate.class));
        } else if (event == SocketEvent.EXPERT_CHAT_ROOM_MESSAGES_WAITING) {
            notifyDelegateChatRoomMessagesWaiting(data.getFilteredContent(WaitingMessage.class));
        } else if (event == SocketEvent.EXPERT_CUSTOMER_QUEUE_UPDATED) {
            notifyDelegateCustomerQueueUpdated(data.getFilteredContent(QueuedCustomer[].class));
        } else {
            // Events not handled here fall through to the base manager's handling.
            super.onDataReceived(sender, event, data);
        }
    }

    @NonNull
    @Override
    protected ExpertSocketEmitter getSocketEmitter() {
        // The cast holds because newSocketController builds an ExpertSocketController; a
        // controller whose emitter is of another type would throw ClassCastException here.
        return (ExpertSocketEmitter) getSocketController().getEmitter();
    }

    //endregion

    //region Internal protected properties

    @NonNull
    protected HTTPCustomerFrontEndController getHTTPFrontEndControllerForExpertAsCustomer() {
        // Returns the controller built in the constructor; it is non-null once construction has
        // finished.
        return _httpFrontEndControllerForExpertAsCustomer;
    }

    @NonNull
    protected HTTPOperatorWebServiceController getHTTPWebServiceController() {
        // Shared by every web service request above; the field is final and set once in the
        // constructor.
        return _httpWebServiceController;
    }

    //endregion

    //region Private properties

    private final HTTPCustomerFrontEndController _httpFrontEndControllerForExpertAsCustomer;
    /**
     * Both controller fields are final, so they are created once per manager and never replaced.
     */
    private final HTTPOperatorWebServiceController _httpWebServiceController;

    //endregion

    //region Class Delegate

    public interface Delegate extends NetworkManager.Delegate<OperatorNetworkManager> {

        /**
         * Called with the stop data pushed by the server; never called with null, since the helper
         * filters it.
         */
        void onAssistanceStopped(final @NonNull OperatorNetworkManager manager, final @NonNull OperatorAssistanceStoppedData data);
        /**
         * Receives the identifier of a channel reported deleted by the server.
         */
        void onChatChannelDeleted(final @NonNull OperatorNetworkManager manager, final @NonNull String channelID);
        /**
         * Receives the identifier of a channel reported exited by the server.
         */
        void onChatChannelExited(final @NonNull OperatorNetworkManager manager, final @NonNull String channelID);
        /**
         * Receives only the channel identifier taken from the kick data.
         */
        void onChatChannelKicked(final @NonNull OperatorNetworkManager manager, final @NonNull String channelID);
        /**
         * The acknowledgement block must be called to send the acknowledgement; it does nothing
         * when the event had no message ID.
         */
        void onChatChannelMessageReceived(final @NonNull OperatorNetworkManager manager, final @NonNull ChatO2OMessage chatMessage, final @NonNull Blocks.Block acknowledgement);
        /**
         * Receives customer updates pushed for a chat room, of the same type that enterChatRoom
         * returns.
         */
        void onChatRoomCustomerUpdated(final @NonNull OperatorNetworkManager manager, final @NonNull ChatRoomCustomerUpdate customerUpdate);
        /**
         * Receives the waiting-message payload unchanged.
         */
        void onChatRoomMessagesWaiting(final @NonNull OperatorNetworkManager manager, final @NonNull WaitingMessage waitingMessage);
        /**
         * The queue list is a fixed-size view backed by the received array; an empty queue arrives
         * as an empty list.
         */
        void onCustomerQueueUpdated(final @NonNull OperatorNetworkManager manager, final @NonNull List<QueuedCustomer> queue);

    }

    //endregion

}
