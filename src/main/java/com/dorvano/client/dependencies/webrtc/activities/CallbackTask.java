/*
 * Dispatches asynchronous results for chat, file upload, invitation, board drawing and account
 * requests through a single class that implements many callback interfaces. Each instance keeps
 * four untyped slots (first, second, third, fourth), which the constructors fill, and each
 * callback casts them back to the types it expects. Only a_5 consults kind to choose a branch. The
 * other callbacks (d, handle, f, i) read the slots in one fixed layout each, so the caller must
 * build the instance with the layout that matches the callback it will be given to.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import cameracontrol.TaggedCallback;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.client.layout.activities.CustomerActionBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.core.deeplinks.DeepLinkBuilder;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.roots.AppContext;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import app.board.tools.Placer;
import app.board.tools.Shape3DCreatorV1;
import app.board.tools.Shape3DCreatorV2;
import app.board.tools.FocusListener;
import app.board.tools.TextHandler;


import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;


import invitations.CustomerInvitation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import invitations.CustomerInvitationParams;

import serialization.ListBlock;

import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.NetworkManager;

import app.dispatch.ExpertCallbackBinder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import media.codec.TaskRunnable;

import utils.FileUtils;
import utils.JsonUtils;



/**
 * Multi-purpose callback whose behaviour is selected by {@link #kind}.
 */
public final class CallbackTask implements Blocks.CompletionBlock, Blocks.FailureBlock, Utilities.IfLetBlock, Blocks.BlockWithBoolean, Blocks.SuccessBlock, Blocks.BlockWithObject, TextHandler, Executor.ExecutorBlock {
    // Selects which callback behaviour this instance performs.
    public final int kind;

    /**
     * Holds the third payload; every constructor except the positional-Object one types it as
     * String, such as a quote id, queue id, login or invitation code.
     */
    public final Object third;

    public final Object first;

    public final Object second;

    public final Object fourth;

    /**
     * The parameters arrive in the order first, second, fourth, third, so the trailing String ends
     * up in third, not fourth.
     */
    public CallbackTask(int kind, Object first, Object second, Object fourth, String third) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
    }

    /**
     * Suits the layout of a_5 cases 4 and 5: the weak fragment reference goes to first, the tag
     * supplier to second and the quote id to third.
     */
    public CallbackTask(LogTagSupplier tagSupplier, String third, WeakReference reference, Object fourth, int kind) {
        this.kind = kind;
        this.second = tagSupplier;
        this.third = third;
        this.first = reference;
        this.fourth = fourth;
    }

    /**
     * Fixes kind to 1 and fills the layout that i() reads: the weak activity reference in first,
     * tag supplier in second, queue id in third and company in fourth.
     */
    public CallbackTask(LogTagSupplier tagSupplier, WeakReference reference, Company company, String third) {
        this.kind = 1;
        this.second = tagSupplier;
        this.first = reference;
        this.fourth = company;
        this.third = third;
    }

    /**
     * This is the plain positional order.
     */
    public CallbackTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Stores the slots in the same positions as the positional constructor; only the parameter
     * types differ.
     */
    public CallbackTask(Object first, String third, Cloneable second, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
    }

    /**
     * Ignores kind: first must be a one-element String array used as an output slot, and fourth
     * must be a one-element operation array.
     */
    @Override
    public void d(boolean success, Object data, Throwable error) {
        final String[] code = (String[]) first;
        final LogTagSupplier tagSupplier = (LogTagSupplier) second;
        final String companyName = (String) third;
        final AsynchronousBlockOperation[] operation = (AsynchronousBlockOperation[]) fourth;
        final String result = (String) data;

        // On success the uploaded result string is written into code[0] for the caller to read. On
        // failure code[0] keeps its old value and only a log line is written.
        if (success) {
            code[0] = result;
        } else {
            Logger2.error(tagSupplier, "Failed to upload the taken picture failed. [" + companyName + "]");
        }

        // Runs in both branches, so whatever waits on the operation is released whether or not the
        // upload worked.
        operation[0].f();
    }

    /**
     * Switches on kind, and each case reinterprets the four slots and the incoming data
     * differently. Any kind not listed falls into the default branch, the chat channel update.
     */
    @Override
    public void a_5(Object data) {
        switch (this.kind) {
            // Copies the content behind a Uri into a local file, then publishes the file through
            // the hook only if the copy fully succeeded.
            case 2: {
                final Uri uri = (Uri) first;
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final ChatRoomMessage message = (ChatRoomMessage) third;
                final Hook<File> fileUploadHook = (Hook<File>) fourth;
                final File file = (File) data;
                final Context context = AppContext.getContext();
                final androidx.camera.extensions.d_2 mainCompletion = new androidx.camera.extensions.d_2(10, tagSupplier, message, uri);
                final com.google.firebase.messaging.m_2 callback = new com.google.firebase.messaging.m_2(11, uri, file, mainCompletion);
                // A FileNotFoundException is passed to the callback's i method, and the stream
                // stays null, which then counts as a failure.
                InputStream inputStream = null;

                try {
                    inputStream = context.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    callback.i(e);
                }

                boolean successful = (inputStream != null);

                if (successful) {
                    // Copies through an 8192-byte buffer. The stream is closed afterwards whatever
                    // the result, and a close failure is only logged, so it does not change
                    // successful.
                    successful = FileUtils.copy(inputStream, file, new byte[8192], callback);

                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger2.warningWithTag("Files", "Failed to close input stream.");
                    }
                }

                // On failure any partly written file is deleted, so the hook never receives an
                // incomplete file and no leftover file stays on disk.
                if (successful) {
                    fileUploadHook.set(file);
                } else if (file.exists()) {
                    file.delete();
                }
                break;
            }
            // The fragment is held weakly, so if it has already been collected the update is
            // dropped silently after the log line.
            case 4: {
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final String quoteId = (String) third;
                final WeakReference<ExpertChatRoomFragment> roomFragmentReference = (WeakReference<ExpertChatRoomFragment>) first;
                final String customerClientId = (String) fourth;
                final ChatRoomCustomerUpdate data1 = (ChatRoomCustomerUpdate) data;

                Logger2.info(tagSupplier, String.format(Locale.US, "Entered in chat room. [%s]", quoteId));

                final ExpertChatRoomFragment roomFragment = roomFragmentReference.get();

                // The update is not applied directly; runWhenReady receives a TaskRunnable
                // carrying the fragment, customer client id and update.
                if (roomFragment != null)
                    roomFragment.runWhenReady(new TaskRunnable(15, roomFragment, customerClientId, data1));
                break;
            }
            // Adds the fetched quote messages to the fragment, then removes the temporary
            // placeholders whose client ids match the fetched ones.
            case 5: {
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final String quoteId = (String) third;
                final WeakReference<ExpertChatRoomFragment> roomFragmentReference = (WeakReference<ExpertChatRoomFragment>) first;
                final List<ChatRoomMessage> quotes = (List<ChatRoomMessage>) fourth;
                final ChatRoomMessage newQuote = (ChatRoomMessage) data;

                Logger2.info(tagSupplier, String.format(Locale.US, "Quote context fetched. [quoteID = '%s']", quoteId));

                final ExpertChatRoomFragment fragment = roomFragmentReference.get();

                if (fragment != null) {
                    fragment.addMessages(quotes);

                    // The set is sized to the list, and repeated client ids collapse into one
                    // entry. For example, three quotes with ids a, b, a give the set {a, b}.
                    final HashSet<String> quoteIds = new HashSet<>(quotes.size());

                    for (ChatRoomMessage quote : quotes) {
                        quoteIds.add(quote.getClientId());
                    }

                    fragment.removeTemporaryQuotes(quoteIds);
                }
                break;
            }
            case 6:
                final String invitationCode = (String) third;
                final DeepLinkBuilder linkBuilder = (DeepLinkBuilder) first;
                final Hook<CustomerInvitation> deepLinkHook = (Hook<CustomerInvitation>) second;
                final Hook<AsynchronousBlockOperation> operationHook = (Hook<AsynchronousBlockOperation>) fourth;
                final CustomerInvitationParams parameters = (CustomerInvitationParams) data;

                Logger2.infoWithTag("AppLinks", String.format(Locale.US, "Fetched invitation parameters. [code = '%s'; parameters = '%s']", invitationCode, parameters));

                // Combines the deep-link builder from first with the parameters returned by the
                // fetch.
                final CustomerInvitation invitation = new CustomerInvitation(linkBuilder, parameters);

                Logger2.infoWithTag("AppLinks", String.format(Locale.US, "Customer invitation generated from fetched parameters. [invitation = '%s']", invitation));

                // The invitation is stored before the operation is finished, so the hook already
                // holds it when the operation held in operationHook completes.
                deepLinkHook.set(invitation);
                AsynchronousBlockOperation.finishOperation(operationHook.get());
                break;
            // Asks the board view for a symbol shape at the given position; the result is routed
            // to the placer through a TaggedCallback.
            case 7: {
                final Shape3DCreatorV1 creator = (Shape3DCreatorV1) first;
                final String textId = (String) third;
                final Geometry.Point position = (Geometry.Point) second;
                final Placer placer = (Placer) fourth;
                final BoardView shapeSource = (BoardView) data;
                // The WeakReference lets the pending shape request reference the creator without
                // keeping it alive.
                final WeakReference<Shape3DCreatorV1> creatorReference = new WeakReference<>(creator);
                final TaggedCallback callback = new TaggedCallback(creatorReference, 3, placer);
                shapeSource.requestSymbolShape(textId, position, callback);
                break;
            }
            // Works like case 7, but for a text shape from the V2 creator, and the result is
            // routed to the task dispatcher.
            case 9: {
                final Shape3DCreatorV2 creator = (Shape3DCreatorV2) first;
                final String textId = (String) third;
                final Geometry.Point position = (Geometry.Point) second;
                final TaskDispatcher dispatcher = (TaskDispatcher) fourth;
                final BoardView specs = (BoardView) data;
                final WeakReference<Shape3DCreatorV2> creatorReference = new WeakReference<>(creator);
                final TaggedCallback callback = new TaggedCallback(creatorReference, 6, dispatcher);
                specs.requestTextShape(textId, position, callback);
                break;
            }
            // In this layout the login is in third and the password in first; swapping them when
            // building the task would send the wrong credentials.
            case 10: {
                final String login = (String) third;
                final String password = (String) first;
                final String company = (String) second;
                final Blocks.SimpleCompletion completionBlock = (Blocks.SimpleCompletion) fourth;
                final HttpController client = ((NetworkManager) data).getHttpController();
                final HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(login, password);
                final CompletionCallback successCallback = new CompletionCallback(completionBlock, 1);
                // Both outcomes report to the same completionBlock through two CompletionCallback
                // variants.
                final CompletionCallback failureCallback = new CompletionCallback(completionBlock, 2);

                // The request path comes from t3_2.l, given the fragments "company/" and
                // "/skinapp" around the company name.
                client.get(t3_2.l("company/", company, "/skinapp"), credentials.toHeaders(), new Blocks.Completion<>(successCallback, failureCallback));
                break;
            }
            case 11: {
                final String login = (String) third;
                final String password = (String) first;
                final List<File> bugReportFiles = (List<File>) second;
                final Blocks.SimpleCompletion completionBlock = (Blocks.SimpleCompletion) fourth;
                final HttpController client = ((NetworkManager) data).getHttpController();
                final HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(login, password);

                // An empty file list fails at once with MISSING_DATA and sends no request.
                if (bugReportFiles.size() == 0) {
                    completionBlock.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "The list of files is empty.", null), true);
                } else {
                    final JSONObject object = JsonUtils.buildObject(new ListBlock(4, bugReportFiles));

                    // A null or empty JSON object is reported as JSON_CONVERSION_ERROR instead of
                    // posting an empty bug report.
                    if (object != null && object.length() != 0) {
                        client.post("report/bug", credentials.toHeaders(), HttpController.toJsonBody(object), new Blocks.Completion<>(new CompletionCallback(completionBlock, 3), new CompletionCallback(completionBlock, 4)));
                    } else {
                        completionBlock.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null), true);
                    }
                }
                break;
            }
            // Sends the translation settings for one quote over the socket; the reply is decoded
            // as TranslationSettings and no binder is given.
            case 12: {
                final TranslationSettings translationSettings = (TranslationSettings) first;
                final String quoteId = (String) third;
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final Blocks.Completion completionBlock = (Blocks.Completion) fourth;
                final SocketEmitter emitter = ((ExpertNetworkManager) data).getSocketClient();
                // Both socket outcomes go to the caller's completionBlock through
                // ChatChannelCallback variants tagged with the quote id.
                final Blocks.Completion socketCompletion = new Blocks.Completion<>(new ChatChannelCallback(tagSupplier, quoteId, completionBlock, 13), new ChatChannelCallback(tagSupplier, quoteId, completionBlock, 15));

                emitter.sendOperation(SocketCommand.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS, new CompositeBlock(translationSettings, 18, quoteId), TranslationSettings.class, null, socketCompletion);
                break;
            }
            // Sends a chat channel update over the socket for the channel client id in third. The
            // reply is decoded as ChannelJoinResult, with an ExpertCallbackBinder tied to the same
            // id.
            default: {
                final String chatChannelClientId = (String) third;
                final List updateData = (List) first;
                final LogTagSupplier tagSupplier = (LogTagSupplier) second;
                final Blocks.Completion completionBlock = (Blocks.Completion) fourth;
                final SocketEmitter emitter = ((ExpertNetworkManager) data).getSocketClient();
                final Blocks.Completion socketCompletion = new Blocks.Completion<>(new ChatChannelCallback(tagSupplier, chatChannelClientId, completionBlock, 10), new ChatChannelCallback(tagSupplier, chatChannelClientId, completionBlock, 11));

                emitter.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE, new CompositeBlock(chatChannelClientId, 19, updateData), ChannelJoinResult.class, new ExpertCallbackBinder(chatChannelClientId, 15), socketCompletion);
                break;
            }
        }
    }

    /**
     * Ignores kind. first must be the V1 creator (also used as the log tag), second the text
     * shape, third the 2D drawing position and fourth the 3D position.
     */
    @Override
    public void handle(FocusListener receiver, String text) {
        final Shape3DCreatorV1 creator = (Shape3DCreatorV1) first;
        final TextShape shape = (TextShape) second;
        final Geometry.Point drawingPosition = (Geometry.Point) third;
        final Geometry.Point3D position = (Geometry.Point3D) fourth;

        Logger2.debug(creator, String.format(Locale.US, "Drawn flat text. [id = '%s'; position = '%s'; text = '%s']", shape.id, drawingPosition, text));

        // Position and text are set before the shape is handed to the receiver, so it receives a
        // shape already filled in. The log shows the 2D drawing position, while the shape gets the
        // 3D one.
        shape.setPosition(position);
        shape.setText(text);
        receiver.addShape(shape);
    }

    /**
     * Ignores kind and passes the four slots, in order, plus the success flag to the fragment's
     * static handler; the slots must be fragment, activity, intent and file.
     */
    @Override
    public void f(boolean success) {
        ExpertChatChannelFragment.onPictureFileCreated((ExpertChatChannelFragment) first, (androidx.fragment.app.FragmentActivity) second, (Intent) third, (File) fourth, success);
    }

    /**
     * Reads the layout set by the kind-1 constructor. The weak activity reference may already be
     * cleared when the refusal arrives.
     */
    @Override
    public void i(Throwable error) {
        final LogTagSupplier tagSupplier = (LogTagSupplier) second;
        final WeakReference<CustomerActivity> activityReference = (WeakReference<CustomerActivity>) first;
        final Company company = (Company) fourth;
        final String queueId = (String) third;

        Logger2.warning(tagSupplier, "Company queue PIN refused.");
        // Passes the activity, which may be null, together with a CustomerActionBlock carrying the
        // company, queue id and refusal error, and null as the third argument to Utilities.ifLet.
        Utilities.ifLet(activityReference.get(), new CustomerActionBlock(5, company, queueId, error), null);
    }
}
