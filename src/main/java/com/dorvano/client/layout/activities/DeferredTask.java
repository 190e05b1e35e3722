/*
 * Runs one of sixteen deferred actions chosen by type, reading its inputs from five untyped slots
 * that the constructors fill. The actions cover loading or requesting chat images, preparing a
 * temporary file for a content URI, saving chat messages to the local stores, validating a server
 * host over HTTP, finishing sign-out and queue exit on an executor, and fetching an operator
 * record. Each action casts the slots to the types it expects, so the constructor used and the
 * type value must agree. Several actions share one-element arrays with their creator: they read a
 * cancellation flag from one array and write a result into another.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.application.HookBlock;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.StringPersistTask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.dependencies.webrtc.fragments.FragmentTask;
import com.dorvano.client.layout.fragments.customer.FailureLogBlock;
import com.dorvano.client.layout.fragments.customer.HookedBlock;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ChatPhotoBlock;
import com.dorvano.core.managers.NetworkCallback;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.ServerHostValidationBlock;
import com.dorvano.core.managers.SessionAction;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.StringPair;
import com.dorvano.network.http.ExpertWebServiceController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.OperationCompletion;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

// Block whose action is selected by the type passed at construction.
public final class DeferredTask implements Blocks.Block
{
    /**
     * The meaning of each slot depends on type. Because b() casts the slots only when it runs, a
     * slot holding the wrong class fails with ClassCastException at that point, not at
     * construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int type;


    @Override
    public void b()
    {
        // Every type not matched by cases 0 to 14 falls to the default branch, which saves a chat
        // room message.
        switch(this.type)
        {
            case 0:
                final LogTagSupplier logTagSupplier0 = (LogTagSupplier) this.first;
                final WeakReference<CustomerActivity> activityReference = (WeakReference<CustomerActivity>) this.second;
                final Company company = (Company) this.third;
                final String requestCode = (String) this.fourth;
                final String companyQueuePin = (String) this.fifth;

                Logger2.info(logTagSupplier0, "Company queue PIN validated.");

                // The activity is held weakly. If it has been collected, only the log line is
                // written and the company queue is not opened.
                final CustomerActivity customerActivity = activityReference.get();
                if(customerActivity != null)
                    CustomerActivity.openCompanyQueue(company, requestCode, companyQueuePin, customerActivity);
                break;

            case 1:
                // Cases 1 and 2 share state with their creator through one-element arrays. The
                // request operation is read for cancellation, and the loaded bitmap is written
                // into the image array's first element.
                final Operation[] requestImageOperation1 = (Operation[]) this.first;
                final Bitmap[] image1 = (Bitmap[]) this.second;
                final BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) this.third;
                final ChatRoomMessage chatRoomMessage1 = (ChatRoomMessage) this.fourth;
                final Operation[] finishOperation1 = (Operation[]) this.fifth;

                // A canceled request skips the lookup and leaves the image element untouched.
                if(!requestImageOperation1[0].isCanceled())
                {
                    // The result is stored even when it is null. Only a successful load cancels
                    // the finish operation, and a miss is logged and leaves that operation as it
                    // was. Case 1 looks the image up by the message's client id under "chat", and
                    // case 2 by message id under "chatO2O".
                    if((image1[0] = ImageStore.loadBitmap(baseDrawerActivity, chatRoomMessage1.getClientId(), "chat")) == null)
                        Logger2.error("ImageEditorActivity", "Failed to load image from store.");
                    else
                        finishOperation1[0].cancel();
                }
                break;

            case 2:
                final Operation[] requestImageOperation2 = (Operation[]) this.first;
                final Bitmap[] image2 = (Bitmap[]) this.second;
                final Activity customerActivity2 = (Activity) this.third;
                final ChatMessage chatMsg = (ChatMessage) this.fourth;
                final Operation[] finishOperation2 = (Operation[]) this.fifth;

                if(!requestImageOperation2[0].isCanceled())
                {
                    if((image2[0] = ImageStore.loadBitmap(customerActivity2, chatMsg.getMessageID(), "chatO2O")) == null)
                        Logger2.error("ImageEditorActivity", "Failed to load image from store.");
                    else
                        finishOperation2[0].cancel();
                }
                break;

            case 3:
                final Hook hook3 = (Hook) this.first;
                final Operation[] requestCancelledOperation3 = (Operation[]) this.second;
                final ChatMessage chatMsg2 = (ChatMessage) this.third;
                final Bitmap[] image3 = (Bitmap[]) this.fourth;
                final Activity customerActivity3 = (Activity) this.fifth;

                // Every early exit below runs this same block, and the block is also passed to the
                // completion built further down.
                HookBlock errorBlock3 = new HookBlock(hook3, 0);

                // Checks run in a fixed order: cancellation, message id, operator, operator name,
                // web token, then room id. The first failure logs (except for cancellation), runs
                // the error block and leaves the switch, so no request is sent.
                if(requestCancelledOperation3[0].isCanceled())
                {
                    errorBlock3.b();
                    break;
                }

                final String chatMessageID3 = chatMsg2.getMessageID();
                if(TextUtils.isEmpty(chatMessageID3))
                {
                    Logger2.error("ImageEditorActivity", "Missing chatMessageID.");
                    errorBlock3.b();
                    break;
                }

                final ExpertCoreManager expertCoreManager3 = ExpertCoreManager.getInstance();
                final Expert operator3 = expertCoreManager3.getExpert();
                if(operator3 == null)
                {
                    Logger2.error("ImageEditorActivity", "Missing operator.");
                    errorBlock3.b();
                    break;
                }

                final String operatorName3 = operator3.userName;
                if(TextUtils.isEmpty(operatorName3))
                {
                    Logger2.error("ImageEditorActivity", "Missing operator name.");
                    errorBlock3.b();
                    break;
                }

                final String webToken3 = operator3.webToken;
                if(TextUtils.isEmpty(webToken3))
                {
                    Logger2.error("ImageEditorActivity", "Missing webToken.");
                    errorBlock3.b();
                    break;
                }

                final String roomID3 = chatMsg2.getRoomID();
                if(TextUtils.isEmpty(roomID3))
                {
                    Logger2.error("ImageEditorActivity", "Missing roomID.");
                    errorBlock3.b();
                    break;
                }

                ExpertNetworkManager expertNetworkManager3 = (ExpertNetworkManager) expertCoreManager3.getNetworkManager();
                Blocks.Completion completion3 = new Blocks.Completion<>
                (
                    new CustomerActionBlock(10, image3, customerActivity3, chatMessageID3),
                    new ActivityComponentFactory(4),
                    errorBlock3
                );

                // The photo request goes to the expert network manager's executor as
                // ChatPhotoBlock mode 4, with operator name, token, room id and message id.
                // ResponseHandler mode 1 is given the same completion.
                expertNetworkManager3.getExecutor().execute(new ChatPhotoBlock(operatorName3, webToken3, roomID3, chatMessageID3, completion3, 4), new ResponseHandler(1, completion3));
                break;

            case 4:
                final Hook hook4 = (Hook) this.first;
                final Operation[] requestCancelledOperation4 = (Operation[]) this.second;
                final ChatRoomMessage chatRoomMessage4 = (ChatRoomMessage) this.third;
                final Bitmap[] image4 = (Bitmap[]) this.fourth;
                final BaseDrawerActivity customerActivity4 = (BaseDrawerActivity) this.fifth;

                // Unlike case 3, this case uses the message's client id. The completion is built
                // before the mode check, so the expert and customer paths share it.
                HookBlock errorBlock4 = new HookBlock(hook4, 1);

                if(requestCancelledOperation4[0].isCanceled())
                {
                    errorBlock4.b();
                    break;
                }

                final String chatMessageID4 = chatRoomMessage4.getClientId();
                if(TextUtils.isEmpty(chatMessageID4))
                {
                    Logger2.error("ImageEditorActivity", "Missing chatMessageID.");
                    errorBlock4.b();
                    break;
                }

                Blocks.Completion completion4 = new Blocks.Completion<>
                (
                    new CustomerActionBlock(11, image4, customerActivity4, chatMessageID4),
                    new ActivityComponentFactory(5),
                    errorBlock4
                );

                // In expert mode the room id is the second element of the message's sender pair,
                // and the request uses ChatPhotoBlock mode 3. The break at the end leaves the
                // whole switch, so the customer path below does not also run.
                if(PersistenceStore.isExpertModeActive())
                {
                    final ExpertCoreManager expertCoreManager4 = ExpertCoreManager.getInstance();
                    final Expert operator4 = expertCoreManager4.getExpert();
                    if(operator4 == null)
                    {
                        Logger2.error("ImageEditorActivity", "Missing operator.");
                        errorBlock4.b();
                        break;
                    }

                    final String operatorName4 = operator4.userName;
                    if(TextUtils.isEmpty(operatorName4))
                    {
                        Logger2.error("ImageEditorActivity", "Missing operator name.");
                        errorBlock4.b();
                        break;
                    }

                    final String webToken4 = operator4.webToken;
                    if(TextUtils.isEmpty(webToken4))
                    {
                        Logger2.error("ImageEditorActivity", "Missing webToken.");
                        errorBlock4.b();
                        break;
                    }

                    final String roomID4 = chatRoomMessage4.getSender().second;
                    if(TextUtils.isEmpty(roomID4))
                    {
                        Logger2.error("ImageEditorActivity", "Missing roomID.");
                        errorBlock4.b();
                        break;
                    }

                    ExpertNetworkManager networkManager4 = (ExpertNetworkManager) expertCoreManager4.getNetworkManager();
                    networkManager4.getExecutor().execute(new ChatPhotoBlock(operatorName4, webToken4, roomID4, chatMessageID4, completion4, 3), new ResponseHandler(1, completion4));
                    break;
                }

                // In customer mode, the customer code, the customer web token and the first
                // element of the sender pair are each required, checked in that order. The request
                // then goes out as ChatPhotoBlock mode 2 on the customer network manager.
                final CustomerCoreManager customerCoreManager4 = CustomerCoreManager.getInstance();
                final Customer customer4 = customerCoreManager4.getActiveCustomer();
                if(customer4 == null)
                {
                    Logger2.error("ImageEditorActivity", "Missing customer.");
                    errorBlock4.b();
                    break;
                }

                final String customerCode4 = customer4.code;
                if(TextUtils.isEmpty(customerCode4))
                {
                    Logger2.error("ImageEditorActivity", "Missing customer code.");
                    errorBlock4.b();
                    break;
                }

                final String webToken4 = customer4.webToken;
                if(TextUtils.isEmpty(webToken4))
                {
                    Logger2.error("ImageEditorActivity", "Missing webToken.");
                    errorBlock4.b();
                    break;
                }

                final String companyCode4 = chatRoomMessage4.getSender().first;
                if(TextUtils.isEmpty(companyCode4))
                {
                    Logger2.error("ImageEditorActivity", "Missing company code.");
                    errorBlock4.b();
                    break;
                }

                CustomerNetworkManager customerNetworkManager4 = (CustomerNetworkManager) customerCoreManager4.getNetworkManager();
                customerNetworkManager4.getExecutor().execute(new ChatPhotoBlock(customerCode4, webToken4, companyCode4, chatMessageID4, completion4, 2), new ResponseHandler(1, completion4));
                break;

            case 5:
                final LogTagSupplier logTagSupplier5 = (LogTagSupplier) this.first;
                final Hook hook5 = (Hook) this.second;
                final Uri contentUri = (Uri) this.third;
                final String fileName = (String) this.fourth;
                final Hook callbackHook5 = (Hook) this.fifth;

                // A null message from the hook skips the whole case, so no temporary file is
                // created.
                final ChatRoomMessage message5 = (ChatRoomMessage) hook5.get();
                if(message5 != null)
                {
                    String prefix;
                    String suffix;
                    // The split is at the last dot: "report.final.pdf" gives prefix "report.final"
                    // and suffix ".pdf", while "notes" gives prefix "notes" and a null suffix.
                    final int extIndex = fileName.lastIndexOf(".");
                    if(extIndex == -1)
                    {
                        prefix = fileName;
                        suffix = null;
                    }
                    else
                    {
                        prefix = fileName.substring(0, extIndex);
                        suffix = fileName.substring(extIndex);
                    }
                    // File.createTempFile rejects prefixes shorter than three characters, so short
                    // names are padded. For example, "a.png" becomes prefix "a__" with suffix
                    // ".png". A null suffix makes Java use ".tmp".
                    while(prefix.length() < 3)
                        prefix += "_";

                    File attachment;
                    try
                    {
                        attachment = File.createTempFile(prefix, suffix);
                    }
                    catch(IOException ioException)
                    {
                        Logger2.error("Files", "Failed to create temporary file. [prefix = '" + prefix + "'; suffix = '" + suffix + "']");
                        attachment = null;
                    }

                    Utilities.ifLet(attachment, new CallbackTask(contentUri, logTagSupplier5, message5, callbackHook5, 2), null);
                }
                break;

            case 6:
                final Hook hook6 = (Hook) this.first;
                final Date roomCreatedDate6 = (Date) this.second;
                final StringPair textQuote6 = (StringPair) this.third;
                final String companyName6 = (String) this.fourth;
                final String requestCode6 = (String) this.fifth;

                // Nothing is saved when the hook yields no upload result.
                final ChatRoomUploadMessageAttachmentResult roomInfo6 = (ChatRoomUploadMessageAttachmentResult) hook6.get();
                if(roomInfo6 != null)
                {
                    // The message takes its text and server id from the upload result. It is
                    // stored as already known to the server.
                    final ChatMessage2 message6 = ChatMessage2.createTextContent(roomInfo6.getText());
                    // Date, quote id, company code and participant all come from the slots; only
                    // the text and chat message id come from the upload result.
                    message6.setDate(roomCreatedDate6);
                    message6.setQuoteId(companyName6);
                    message6.setCompanyCode(requestCode6);
                    message6.setParticipant(textQuote6);
                    message6.setState(MessageStatus.SERVER);
                    message6.setChatMsgId(roomInfo6.getChatMessageID());
                    ChatRoomsStore.saveMessageAsync(message6);
                }
                break;

            case 7:
                final LogTagSupplier logTagSupplier7 = (LogTagSupplier) this.first;
                final ExpertChatChannelFragment expertChatChannelFragment = (ExpertChatChannelFragment) this.second;
                final File imageFile = (File) this.third;
                final Bitmap[] imageResult = (Bitmap[]) this.fourth;
                final int[] orientationResult = (int[]) this.fifth;

                // Delegates to the fragment's static loader, passing the image file and the two
                // result arrays through unchanged.
                ExpertChatChannelFragment.loadTemporaryImage(expertChatChannelFragment, imageFile, logTagSupplier7, imageResult, orientationResult);
                break;

            case 8:
                final LogTagSupplier logTagSupplier8 = (LogTagSupplier) this.first;
                final Hook successHook = (Hook) this.second;
                final Hook failureHook = (Hook) this.third;
                final String serverHost = (String) this.fourth;
                final Hook finishHook = (Hook) this.fifth;

                Logger2.debug(logTagSupplier8, String.format(Locale.US, "Validating server host. [serverHost = '%s']", serverHost));
                // The success and failure hooks are each wrapped in a ServerHostValidationBlock
                // (modes 0 and 1), and the finish hook in a CustomerActivityTask of mode 4.
                Blocks.Completion completion8 = new Blocks.Completion<>
                (
                    new ServerHostValidationBlock(logTagSupplier8, serverHost, successHook, 0),
                    new ServerHostValidationBlock(logTagSupplier8, serverHost, failureHook, 1),
                    new com.dorvano.core.managers.CustomerActivityTask(finishHook, 4)
                );

                // An empty or null host ends here: completion8 receives a MISSING_DATA error, and
                // no HTTP request is made.
                if(TextUtils.isEmpty(serverHost))
                {
                    completion8.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing server host.", null), true);
                    break;
                }

                Logger2.verbose("NetworkManager", String.format(Locale.US, "Validating server host. [serverHost = '%s']", serverHost));
                // The result is chained twice. ResponseHandlers 24 and 25 feed
                // responseCompletion8, whose NetworkCallbacks 8 and 9 in turn feed completion8.
                Blocks.Completion responseCompletion8 = new Blocks.Completion<>(new NetworkCallback(serverHost, completion8, 8), new NetworkCallback(serverHost, completion8, 9));
                // For host "eu1", the GET goes to the default server under "fecli" with the path
                // "server/eu1".
                Uri uri = URIs.buildURI(URIs.URI_DEFAULT_SERVER, "fecli", "server/" + serverHost);
                Blocks.Completion requestCompletion8 = new Blocks.Completion<>(new ResponseHandler(24, responseCompletion8), new ResponseHandler(25, responseCompletion8));
                HttpController.execute(HTTPController.Method.GET, uri, null, null, requestCompletion8);
                break;

            case 9:
                final LogTagSupplier logTagSupplier9 = (LogTagSupplier) this.first;
                final MessageStatus status = (MessageStatus) this.second;
                final StringPersistTask persistTask = (StringPersistTask) this.third;
                final String chatMsgIdentifier = (String) this.fourth;
                final com.dorvano.core.managers.CustomerActivityTask completionCallback = (com.dorvano.core.managers.CustomerActivityTask) this.fifth;

                Logger2.debug(logTagSupplier9, "Chat message status updated. [identifier = '" + chatMsgIdentifier + "'; status = '" + status.value + "']");
                // After the status is logged, the persist task and then the completion callback
                // are invoked in this order, directly from b().
                persistTask.b();
                completionCallback.b();
                break;

            case 10:
                final LogTagSupplier logTagSupplier10 = (LogTagSupplier) this.first;
                final Executor accessExecutor10 = (Executor) this.second;
                final Blocks.SimpleCompletion signOutCompletion10 = (Blocks.SimpleCompletion) this.third;
                final String customerCode10 = (String) this.fourth;
                final Blocks.FailureBlock myControlledActionBlock10 = (Blocks.FailureBlock) this.fifth;

                // Cases 10 and 12 differ only in the logged identity and the SessionCallback mode:
                // 3 for a customer code, 8 for an expert user name. Both hand the sign-out
                // completion to the access executor along with the failure block.
                Logger2.debug(logTagSupplier10, "Signed out. [customerCode = '" + customerCode10 + "']");
                accessExecutor10.execute(new SessionCallback(signOutCompletion10, 3), myControlledActionBlock10);
                break;

            case 11:
                final LogTagSupplier logTagSupplier11 = (LogTagSupplier) this.first;
                final Executor accessExecutor11 = (Executor) this.second;
                final SessionAction sessionAction11 = (SessionAction) this.third;
                final String companyName11 = (String) this.fourth;
                final Blocks.FailureBlock errorBlock11 = (Blocks.FailureBlock) this.fifth;

                Logger2.debug(logTagSupplier11, "Exited company queue. [" + companyName11 + "]");
                // Logs the company name, then runs ResultBlock mode 6 for the session action on
                // the access executor with the error block.
                accessExecutor11.execute(new ResultBlock(6, sessionAction11), errorBlock11);
                break;
            case 12:
                final LogTagSupplier logTagSupplier12 = (LogTagSupplier) this.first;
                final Executor accessExecutor12 = (Executor) this.second;
                final Blocks.SimpleCompletion signOutCompletion12 = (Blocks.SimpleCompletion) this.third;
                final String expertUserName12 = (String) this.fourth;
                final Blocks.FailureBlock myControlledActionBlock12 = (Blocks.FailureBlock) this.fifth;

                Logger2.debug(logTagSupplier12, "Signed out. [userName = '" + expertUserName12 + "']");
                accessExecutor12.execute(new SessionCallback(signOutCompletion12, 8), myControlledActionBlock12);
                break;

            case 13:
                final Hook operationHook13 = (Hook) this.first;
                final WeakReference<ExpertWebServiceController> controllerReference13 = (WeakReference<ExpertWebServiceController>) this.second;
                final HTTPController.AuthInfo updateRequestParams13 = (HTTPController.AuthInfo) this.third;
                final String operatorID13 = (String) this.fourth;
                final HashMap<String, String> webParams13 = (HashMap<String, String>) this.fifth;

                // The controller is held weakly. Once it is gone, the asynchronous operation
                // stored in the hook is finished directly, because no request will be sent to
                // finish it.
                final ExpertWebServiceController expertWebServiceController13 = controllerReference13.get();
                if(expertWebServiceController13 == null)
                {
                    AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) operationHook13.get());
                    break;
                }

                final LogTagSupplier controllerLogger13 = expertWebServiceController13.getLogTag();
                Blocks.Completion completion13 = new Blocks.Completion<>
                (
                    new CompositeBlock(webParams13, 15, operatorID13),
                    new FailureLogBlock(controllerLogger13, operatorID13, 4),
                    new HookedBlock(operationHook13, 12)
                );

                // For operator id "42", this issues a GET on "operators/42" with the auth info
                // turned into headers. ResponseHandlers 15 and 17 route the result into
                // completion13, whose last block wraps the same operation hook.
                expertWebServiceController13.get
                (
                    "operators/" + operatorID13,
                    updateRequestParams13.toHeaders(),
                    new Blocks.Completion<>(new ResponseHandler(15, completion13), new ResponseHandler(17, completion13))
                );
                break;

            case 14:
                final ChatMessage chatMessage14 = (ChatMessage) this.first;
                final String operatorName14 = (String) this.second;
                final CompositeBlock updateErrorClosure14 = (CompositeBlock) this.third;
                final String channelID14 = (String) this.fourth;
                final String channelName14 = (String) this.fifth;

                // Case 14 saves to the channel store and the default branch saves to the room
                // store. Each wraps the context id, context name, user name and callback in a
                // FragmentTask, mode 5 or 7 respectively.
                ChatChannelsStore.saveMessageAsync(chatMessage14, new FragmentTask(channelID14, channelName14, operatorName14, updateErrorClosure14, 5));
                break;

            default:
                final ChatRoomMessage chatRoomMessage15 = (ChatRoomMessage) this.first;
                final String customerName15 = (String) this.second;
                final OperationCompletion callback15 = (OperationCompletion) this.third;
                final String contextID15 = (String) this.fourth;
                final String contextName15 = (String) this.fifth;

                ChatRoomsStore.saveMessageAsync(chatRoomMessage15, new FragmentTask(contextID15, contextName15, customerName15, callback15, 7));
                break;
        }
    }


    /**
     * Puts the text in the fourth slot and the rest in order. This fits the cases whose first slot
     * is a LogTagSupplier and fourth a String, such as 0 and 8 to 12.
     */
    public DeferredTask(LogTagSupplier logTagSupplier, String text, Object second, Object third, Object fifth, final int type)
    {
        this.type = type;
        this.first = logTagSupplier;
        this.fourth = text;
        this.second = second;
        this.third = third;
        this.fifth = fifth;
    }


    /**
     * Fixes the type at 7 and puts each argument in the slot case 7 reads it from.
     */
    public DeferredTask(ExpertChatChannelFragment fragment, File imageFile, LogTagSupplier logTagSupplier, Bitmap[] imageResult, int[] orientationResult)
    {
        this.type = 7;
        second = fragment;
        third = imageFile;
        first = logTagSupplier;
        fourth = imageResult;
        fifth = orientationResult;
    }


    /**
     * Stores the component first, the user name second, the completion third, and the context id
     * and name fourth and fifth. The type argument decides how b() casts them.
     */
    public DeferredTask(AudioComponent component, String contextID, String contextName, String userName, Blocks.BlockWithBoolean completion, int type)
    {
        this.type = type;
        first = component;
        fourth = contextID;
        fifth = contextName;
        second = userName;
        third = completion;
    }


    /**
     * Fixes the type at 5. The argument order differs from the slot order: the hook goes in the
     * second slot and the log supplier in the first.
     */
    public DeferredTask(Hook hook, String fileName, Uri contentUri, LogTagSupplier logTagSupplier, Hook callbackHook)
    {
        this.type = 5;
        second = hook;
        fourth = fileName;
        third = contentUri;
        first = logTagSupplier;
        fifth = callbackHook;
    }


    /**
     * Fixes the type at 6, putting the quote pair in the third slot and the company name and
     * request code in the fourth and fifth.
     */
    public DeferredTask(Hook hook, Date roomCreatedDate, String companyName, String requestCode, StringPair textQuote)
    {
        this.type = 6;
        first = hook;
        second = roomCreatedDate;
        fourth = companyName;
        fifth = requestCode;
        third = textQuote;
    }


    /**
     * General form. The arguments fill the slots in order, so the caller must pick a type whose
     * case reads that layout.
     */
    public DeferredTask(Object first, Object second, Object third, Object fourth, Object fifth, int type)
    {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }


    /**
     * Fixes the type at 13. The operation hook goes first and the controller reference second, as
     * case 13 expects.
     */
    public DeferredTask(WeakReference controllerReference, Hook operationHook, HTTPController.AuthInfo updateRequestParams, String operatorID, HashMap webParams)
    {
        this.type = 13;
        second = controllerReference;
        first = operationHook;
        third = updateRequestParams;
        fourth = operatorID;
        fifth = webParams;
    }
}
