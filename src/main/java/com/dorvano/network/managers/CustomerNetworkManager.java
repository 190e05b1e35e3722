/*
 * Connects the customer app to the backend, sending each request either over the socket emitter or
 * the HTTP front-end controller. Every call is queued on the manager's executor: the task receives
 * the manager as `instance`, and `completion::executeWithError` (or a wrapped block) is given as
 * the failure handler. Chat sending splits by message type: images go over HTTP after loading the
 * bitmap from the local image store, and text goes over the socket. Either way the caller gets
 * back a copy marked as stored on the server and carrying the server's ID. Guest sign-in may first
 * sign up a new guest and then re-enter itself with the result. Incoming assistance socket events
 * become delegate callbacks, also run through the executor, and other events go to the base class.
 */
package com.dorvano.network.managers;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorvano.data.AssistanceEnterQueueData;
import com.dorvano.data.AssistanceFeedback;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.CustomerAssistanceStoppedData;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.SpeechToTextRequest;
import com.dorvano.data.TextToSpeechRequest;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.HTTPCustomerFrontEndController;
import com.dorvano.network.managers.interfaces.CustomerNetworkInterface;
import com.dorvano.network.socket.CustomerSocketController;
import com.dorvano.network.socket.CustomerSocketEmitter;
import com.dorvano.network.socket.SocketEvent;
import com.dorvano.network.socket.SocketReceivedData;
import com.dorvano.network.socket.SocketReceiver;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.roots.AppRoot;
import com.jackfelle.jfkit.data.Blocks.Block;
import com.jackfelle.jfkit.data.Blocks.Completion;
import com.jackfelle.jfkit.data.Blocks.SimpleCompletion;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import static com.jackfelle.jfkit.data.Blocks.wrapInFailureBlock;

/**
 * The type arguments tie the base manager to this class's delegate, HTTP controller, socket
 * controller and emitter, so `getExecutor()` tasks receive a `CustomerNetworkManager` and can
 * reach the customer-specific emit and upload methods without casting.
 */
public class CustomerNetworkManager extends NetworkManager<CustomerNetworkManager.Delegate, HTTPCustomerFrontEndController, CustomerNetworkManager, CustomerSocketController, CustomerSocketEmitter> implements CustomerNetworkInterface {

    @Override
    protected CustomerSocketEmitter getSocketEmitter() {
        // The cast assumes the socket controller holds a customer emitter; any other emitter type
        // would throw ClassCastException on the first emit call.
        return (CustomerSocketEmitter) this.getSocketController().getEmitter();
    }

    public CustomerNetworkManager(Uri serverURI, Delegate delegate) {
        super(serverURI, delegate);
    }

    //Delegate.
    private void notifyDelegateAssistanceKicked() {
        // Delegate notifications are queued on the executor rather than run inline on the socket
        // callback, so they go through the same executor as the outgoing requests.
        this.getExecutor().execute(instance -> {
            instance.notifyDelegate(delegate -> delegate.onAssistanceKicked(instance));
        });
    }

    private void notifyDelegateAssistanceMeetingStarted(String meetingID) {
        this.getExecutor().execute(instance -> {
            // A null meeting ID, for example when the event payload holds no string, reaches the
            // delegate as an empty string, so `onAssistanceMeetingStarted` never sees null.
            instance.notifyDelegate(delegate -> delegate.onAssistanceMeetingStarted(instance, Utilities.replaceIfNull(meetingID, "")));
        });
    }

    private void notifyDelegateAssistanceMeetingStopped() {
        this.getExecutor().execute(instance -> {
            instance.notifyDelegate(delegate -> delegate.onAssistanceMeetingStopped(instance));
        });
    }

    private void notifyDelegateAssistancePaused() {
        this.getExecutor().execute(instance -> {
            instance.notifyDelegate(delegate -> delegate.onAssistancePaused(instance));
        });
    }

    private void notifyDelegateAssistanceStopped(CustomerAssistanceStoppedData customerAssistanceStoppedData) {
        // Missing payload is logged and dropped, so `onAssistanceStopped` is only ever called with
        // non-null data and the delegate gets no signal at all in that case.
        if (customerAssistanceStoppedData == null) {
            Logger.logWarning(this.getLogTag(), "Failed to notify delegate that assistance stopped: missing data.");
            return;
        }

        this.getExecutor().execute(instance -> {
            instance.notifyDelegate(delegate -> delegate.onAssistanceStopped(instance, customerAssistanceStoppedData));
        });
    }

    //CustomerNetworkInterface.
    @Override
    public void checkSessionCode(String sessionCode, String companyCode, SimpleCompletion completion) {
        // Validation runs before anything is queued and stops at the first failure: with both
        // codes empty, only the missing session code is reported.
        if (Strings.isEmptyString(sessionCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing session code."), true);
            return;
        }

        if (Strings.isEmptyString(companyCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing company code."), true);
            return;
        }

        // The log tag is read once here and captured by the callbacks, which run later from the
        // socket layer.
        final String logTag = this.getLogTag();

        this.getExecutor().execute(instance -> {
            // On acceptance the result is only logged and the caller is completed with no value.
            // On refusal the socket error is kept as the cause of a REQUEST_FAILED error whose
            // message names both codes.
            instance.getSocketEmitter().emitCheckSessionCode(sessionCode, companyCode, new SimpleCompletion(() -> {
                Logger.logInfo(logTag, String.format(Locale.US, "Session code accepted. [sessionCode = '%s'; companyCode = '%s']", sessionCode, companyCode));
                completion.execute();
            }, error -> {
                String errorMessage = String.format(Locale.US, "Session code refused. [sessionCode = '%s'; companyCode = '%s']", sessionCode, companyCode);
                Logger.logError(logTag, errorMessage, error);
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    /**
     * No input checks here: empty codes or a null expert email are passed straight to the emitter,
     * and its result reaches the caller unchanged.
     */
    public void enterCompanyQueue(String companyCode, String groupID, String expertEmail, Completion<AssistanceEnterQueueData> completion) {
        this.getExecutor().execute(instance -> {
            instance.getSocketEmitter().emitAssistanceEnterQueue(companyCode, groupID, expertEmail, completion);
        }, completion::executeWithError);
    }

    public void exitCompanyQueue(Block completionBlock) {
        this.getExecutor().execute(instance -> {
            // The plain block serves both outcomes; `wrapInFailureBlock` adapts it to the
            // executor's error path.
            instance.getSocketEmitter().emitAssistanceExitQueue(completionBlock);
        }, wrapInFailureBlock(completionBlock));
    }

    @Override
    public void fetchCompanyQueueLists(String companyCode, String queuePIN, Completion<AssistanceQueueListsData> completion) {
        this.getExecutor().execute(instance -> {
            // Unlike `validateCompanyQueuePIN`, this forwards the PIN and company code without
            // checking them.
            instance.getSocketEmitter().emitAssistanceFetchQueueLists(companyCode, queuePIN, completion);
        }, completion::executeWithError);
    }

    @Override
    public void sendAssistanceFeedback(AssistanceFeedback feedback, Block completionBlock) {
        this.getExecutor().execute(instance -> {
            instance.getSocketEmitter().emitAssistanceFeedback(feedback, completionBlock);
        }, wrapInFailureBlock(completionBlock));
    }

    @Override
    public void uploadAssistanceImage(String customerCode, String webToken, String assistanceID, Utilities.Getter<byte[]> imageBytes, Completion<String> completion) {
        this.getExecutor().execute(instance -> {
            // The byte getter is passed on without being called here, so the image bytes are not
            // read on this method's thread.
            instance.getHTTPFrontEndController().uploadAssistanceImage(new HTTPController.AuthInfo(customerCode, webToken), assistanceID, imageBytes, completion);
        }, completion::executeWithError);
    }

    @Override
    public void validateCompanyQueuePIN(String companyCode, String queuePin, SimpleCompletion completion) {
        // The PIN is checked before the company code, so with both empty only "Missing queue PIN."
        // is reported.
        if (Strings.isEmptyString(queuePin)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing queue PIN."), true);
            return;
        }

        if (Strings.isEmptyString(companyCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing company code."), true);
            return;
        }

        final String logTag = this.getLogTag();

        this.getExecutor().execute(instance -> {
            instance.getSocketEmitter().emitAssistanceValidateQueuePIN(companyCode, queuePin, new SimpleCompletion(() -> {
                // Only the company code is logged on both outcomes; the PIN itself never reaches
                // the log.
                Logger.logInfo(logTag, String.format(Locale.US, "Queue PIN accepted. [companyCode = '%s']", companyCode));
                completion.execute();
            }, error -> {
                String errorMessage = String.format(Locale.US, "Queue PIN refused. [companyCode = '%s']", companyCode);
                Logger.logError(logTag, errorMessage, error);
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    @Override
    public void downloadChatRoomImage(String customerCode, String webToken, String companyCode, String chatMessageID, Completion<Image> completion) {
        this.getExecutor().execute(instance -> {
            // Customer code and web token are bundled into an AuthInfo for each HTTP call; the
            // same pairing is built by every authenticated HTTP method in this class.
            instance.getHTTPFrontEndController().downloadChatRoomImage(new HTTPController.AuthInfo(customerCode, webToken), companyCode, chatMessageID, completion);
        }, completion::executeWithError);
    }

    @Override
    public void requestSpeechToTextConversion(String customerCode, String webToken, SpeechToTextRequest data, Completion<String> completion) {
        this.getExecutor().execute(instance -> {
            instance.getHTTPFrontEndController().requestSpeechToTextConversion(new HTTPController.AuthInfo(customerCode, webToken), data, completion);
        }, completion::executeWithError);
    }

    @Override
    public void requestTextToSpeechConversion(String customerCode, String webToken, TextToSpeechRequest data, File destinationAudioFile, SimpleCompletion completion) {
        this.getExecutor().execute(instance -> {
            instance.getHTTPFrontEndController().requestTextToSpeechConversion(new HTTPController.AuthInfo(customerCode, webToken), data, destinationAudioFile, completion);
        }, completion::executeWithError);
    }

    private void sendChatRoomImageMessage(String customerCode, String webToken, ChatRoomMessage message, Completion<ChatRoomMessage> completion) {
        // `sendChatRoomMessage` already routes by type, so a mismatch here is reported as
        // UNEXPECTED_ERROR rather than WRONG_TYPE.
        if (message.getType() != MessageType.IMAGE) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type."));
            return;
        }

        // The chat room ID is the first element of the sender pair; the error text calls it a
        // company code, matching the naming used in the log lines below.
        final String chatRoomID = message.getSender().first;
        if (Strings.isEmptyString(chatRoomID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing company code."), true);
            return;
        }

        // Date and client ID are read from the message before the hop to the executor, so the
        // upload uses the message's own date and the logs can link the old client ID to the new
        // server ID.
        final Date referenceDate = message.getDate();
        final String logTag = this.getLogTag();
        final String previousMessageID = message.getClientId();

        this.getExecutor().execute(instance -> {
            Bitmap bitmap = null;
            try {
                // The bitmap is loaded inside the executor task, keyed by the message's client ID
                // in the "chat" group. A load error is logged and then treated the same as a
                // missing image.
                bitmap = ImagesStore.loadImage(AppRoot.getSharedContext(), previousMessageID, "chat");
            } catch (com.jackfelle.jfkit.data.Error error) {
                Logger.logError(logTag, "Failed to load image from store.", error);
            }
            // A null bitmap, whether absent or failed to load, ends the send with MISSING_DATA
            // before any HTTP request is made.
            if (bitmap == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing image."));
                return;
            }

            instance.getHTTPFrontEndController().sendChatRoomImageMessage(new HTTPController.AuthInfo(customerCode, webToken), chatRoomID, bitmap, referenceDate, new Completion<>(chatRoomSendImageMessageResult -> {
                String newMessageID = chatRoomSendImageMessageResult.getChatMessageID();
                Logger.logInfo(logTag, String.format(Locale.US, "Chat room image message sent. [companyCode = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']", chatRoomID, newMessageID, previousMessageID));

                ChatRoomMutableMessage mutableMessage;
                Bitmap thumbnail = chatRoomSendImageMessageResult.getThumbnail();
                // With no thumbnail from the server, the result is a plain mutable copy of the
                // original. With a thumbnail, a new image message is built around it, and only the
                // fields set in this branch are taken from the original.
                if (thumbnail == null) {
                    mutableMessage = message.mutableCopy();
                } else {
                    mutableMessage = ChatRoomMutableMessage.newImageMessage(thumbnail);
                    mutableMessage.setDate(referenceDate);
                    mutableMessage.setDirection(message.getDirection());
                    mutableMessage.setNeedsUpdateStatusOnServer(message.doesNeedUpdateStatusOnServer());
                    mutableMessage.setRecipient(message.getRecipient());
                    // The original sender pair becomes the participant, and the sender name is
                    // stored as the company code.
                    mutableMessage.setParticipant(message.getSender());
                    mutableMessage.setCompanyCode(message.getSenderName());
                }

                // Both branches end the same way: state SERVER and the server-assigned ID replace
                // the local values on the returned message.
                mutableMessage.setState(MessageStatus.SERVER);
                mutableMessage.setChatMsgId(newMessageID);

                completion.executeWithResult(mutableMessage);
            }, error -> {
                Logger.logError(logTag, String.format(Locale.US, "Failed to send chat room image message. [companyCode = '%s'; identifier = '%s']", chatRoomID, previousMessageID), error);
                // The HTTP error reaches the caller unwrapped here, unlike the socket methods,
                // which wrap failures into REQUEST_FAILED.
                completion.executeWithError(error);
            }));
        }, completion::executeWithError);
    }

    @Override
    public void sendChatRoomMessage(String customerCode, String webToken, ChatRoomMessage message, Completion<ChatRoomMessage> completion) {
        // IMAGE messages go to the HTTP upload path and TEXT messages to the socket path. Any
        // other type fails at once with WRONG_TYPE and nothing is queued.
        MessageType type = message.getType();
        if (type == MessageType.IMAGE) {
            this.sendChatRoomImageMessage(customerCode, webToken, message, completion);
        } else if (type == MessageType.TEXT) {
            this.sendChatRoomTextMessage(message, completion);
        } else {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.WRONG_TYPE, "Unsopported chat room message type."), true);
        }
    }

    private void sendChatRoomTextMessage(ChatRoomMessage message, Completion<ChatRoomMessage> completion) {
        // This guard mirrors the one in the image path; it only fires if the method is called
        // directly with a non-text message.
        if (message.getType() != MessageType.TEXT) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type."));
            return;
        }

        // Checks run in order: chat room ID from the sender pair, then non-null, non-empty text.
        // For example, an empty text with a valid sender fails with "Missing text." and nothing is
        // emitted.
        final String chatRoomID = message.getSender().first;
        if (Strings.isEmptyString(chatRoomID)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing company code."), true);
            return;
        }

        final String messageText = message.getText();
        if (Strings.isNullOrEmptyString(messageText)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing text."), true);
            return;
        }

        final Date referenceDate = message.getDate();
        final String logTag = this.getLogTag();
        final String previousMessageID = message.getClientId();

        this.getExecutor().execute(instance -> {
            instance.getSocketEmitter().emitChatRoomSendTextMessage(chatRoomID, messageText, referenceDate, new Completion<>(sendTextMessageResult -> {
                String newMessageID = sendTextMessageResult.getChatMessageID();
                Logger.logInfo(logTag, String.format(Locale.US, "Chat room text message sent. [companyCode = '%s'; newIdentifier = '%s'; oldIdentifier = '%s']", chatRoomID, newMessageID, previousMessageID));

                // The server result adds the detected text language and a translation with its
                // language to the copy. The original text, date and sender are kept from the
                // caller's message.
                ChatRoomMutableMessage mutableMessage = message.mutableCopy();
                mutableMessage.setState(MessageStatus.SERVER);
                mutableMessage.setTextLanguage(sendTextMessageResult.getTextLanguage());
                mutableMessage.setTranslatedText(sendTextMessageResult.getTranslatedText());
                mutableMessage.setTranslatedTextLanguage(sendTextMessageResult.getTranslatedTextLanguage());
                mutableMessage.setChatMsgId(newMessageID);

                completion.executeWithResult(mutableMessage);
            }, error -> {
                Logger.logError(logTag, String.format(Locale.US, "Failed to send chat room text message. [companyCode = '%s'; identifier = '%s']", chatRoomID, previousMessageID), error);
                // Socket errors are passed to the caller as received, after logging with the chat
                // room ID and the old client ID.
                completion.executeWithError(error);
            }));
        }, completion::executeWithError);
    }

    @Override
    public void sendChatRoomWritingMessageNotification(String companyCode, SimpleCompletion completion) {
        // Only the company code is required; success completes with no value after logging.
        if (Strings.isEmptyString(companyCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing company code."), true);
            return;
        }

        final String logTag = this.getLogTag();

        this.getExecutor().execute(instance -> {
            instance.getSocketEmitter().emitChatRoomWritingMessage(companyCode, new SimpleCompletion(() -> {
                Logger.logInfo(logTag, String.format(Locale.US, "Chat room writing message notification sent. [companyCode = '%s']", companyCode));
                completion.execute();
            }, error -> {
                String errorMessage = String.format(Locale.US, "Failed to send chat room writing message notification. [companyCode = '%s']", companyCode);
                Logger.logError(logTag, errorMessage, error);
                // Failures are wrapped into REQUEST_FAILED with the original error kept as the
                // cause, like the session code and PIN checks.
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    @Override
    public void uploadChatRoomAttachment(String customerCode, String webToken, Uri attachmentURI, String name, Date date, String companyCode, Completion<ChatRoomUploadMessageAttachmentResult> completion) {
        this.getExecutor().execute(instance -> {
            // Argument order differs from this method's signature: the controller takes the
            // company code before the attachment URI, name and date.
            instance.getHTTPFrontEndController().uploadChatRoomAttachment(new HTTPController.AuthInfo(customerCode, webToken), companyCode, attachmentURI, name, date, completion);
        }, completion::executeWithError);
    }

    @Override
    public void getCompany(String companyCode, Completion<Company> completion) {
        this.getExecutor().execute(instance -> {
            // The company lookup goes over the socket without validating the code; an empty code
            // is left for the server to reject.
            instance.getSocketEmitter().emitGetCompany(companyCode, completion);
        }, completion::executeWithError);
    }

    @Override
    public void searchCompanies(String searchString, Completion<Company[]> completion) {
        this.getExecutor().execute(instance -> {
            // The search string is forwarded as is, including empty or null values.
            instance.getSocketEmitter().emitSearchCompany(searchString, completion);
        }, completion::executeWithError);
    }

    @Override
    public void sendLogs(String customerCode, String webToken, List<File> filesToSend, SimpleCompletion completion) {
        this.getExecutor().execute(instance -> {
            instance.getHTTPFrontEndController().sendLogs(new HTTPController.AuthInfo(customerCode, webToken), filesToSend, completion);
        }, completion::executeWithError);
    }

    @Override
    public void sendSuggestion(String email, String text, Block completionBlock) {
        this.getExecutor().execute(instance -> {
            // No checks on email or text; the block receives both success and failure through the
            // failure wrapper.
            instance.getSocketEmitter().emitSuggestion(email, text, completionBlock);
        }, wrapInFailureBlock(completionBlock));
    }

    @Override
    public void deleteCustomer(String userName, String password, Block completionBlock) {
        this.getExecutor().execute(instance -> {
            // User name and password go straight to the socket delete request; unlike `signIn`,
            // they are not checked for emptiness first.
            instance.getSocketEmitter().emitDelete(userName, password, completionBlock);
        }, wrapInFailureBlock(completionBlock));
    }

    /**
     * Guests take the guest path, which may sign up first. Everyone else needs a non-empty user
     * name and password, checked in that order, before the socket sign-in is queued.
     */
    public void signIn(Customer userToSignIn, PrivacyInfo privacyInfo, Completion<Customer> completion) {
        if (userToSignIn.isGuest()) {
            this.signInAsGuest(userToSignIn, privacyInfo, completion);
        } else {
            final String userName = userToSignIn.getUserName();
            if (Strings.isNullOrEmptyString(userName)) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing user name."), true);
                return;
            }
            final String password = userToSignIn.getPassword();
            if (Strings.isNullOrEmptyString(password)) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing password."), true);
                return;
            }

            final String logTag = this.getLogTag();

            this.getExecutor().execute(instance -> {
                // A successful sign-in logs the server's customer code and user name from the
                // returned customer, not the values sent. Failures are wrapped into SIGN_IN_FAILED
                // with the user name in the message.
                instance.getSocketEmitter().emitSignIn(userName, password, new Completion<>(signedInCustomer -> {
                    Logger.logInfo(logTag, String.format(Locale.US, "Signed in. [customerCode = '%s'; userName = '%s']", signedInCustomer.getCode(), signedInCustomer.getUserName()));
                    completion.executeWithResult(signedInCustomer);
                }, error -> {
                    String errorMessage = String.format(Locale.US, "Failed to sign in. [userName = '%s']", userName);
                    Logger.logError(logTag, errorMessage, error);
                    completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_IN_FAILED, errorMessage, error));
                }));
            }, completion::executeWithError);
        }
    }

    protected void signInAsGuest(Customer userToSignIn, PrivacyInfo privacyInfo, Completion<Customer> completion) {
        // The executor is captured so the sign-up completion can queue the follow-up sign-in
        // without referring back to `this`.
        final Executor<CustomerNetworkManager> executor = this.getExecutor();

        final String customerCode = userToSignIn.getCode();
        // A guest with no code is signed up first, and this method then runs again as an executor
        // task with the signed-up customer, taking that customer's code and password. Trace: empty
        // code leads to `signUpAsGuest`, the server returns a customer with a code, and the second
        // pass passes the code check, checks the password and emits the guest sign-in.
        if (Strings.isEmptyString(customerCode)) {
            //Sign up temp customer.
            this.signUpAsGuest(privacyInfo, new Completion<>(signedUpCustomer -> executor.execute(instance -> {
                instance.signInAsGuest(signedUpCustomer, privacyInfo, completion);
            }, completion::executeWithError), completion::executeWithError));
            return;
        }

        final String password = userToSignIn.getPassword();
        // The guest password is only checked once a code is present; a missing one ends with
        // MISSING_DATA and no request.
        if (Strings.isNullOrEmptyString(password)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing guest password."), true);
            return;
        }

        final String logTag = this.getLogTag();

        executor.execute(instance -> {
            // The log records the returned customer's code, while the failure message uses the
            // code that was sent, so the two can differ in the logs.
            instance.getSocketEmitter().emitSignInAsGuest(customerCode, password, new Completion<>(signedInCustomer -> {
                Logger.logInfo(logTag, String.format(Locale.US, "Signed in as guest. [customerCode = '%s']", signedInCustomer.getCode()));
                completion.executeWithResult(signedInCustomer);
            }, error -> {
                String errorMessage = String.format(Locale.US, "Failed to sign in as guest. [customerCode = '%s']", customerCode);
                Logger.logError(logTag, errorMessage, error);
                completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_IN_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    protected void signUpAsGuest(PrivacyInfo privacyInfo, Completion<Customer> completion) {
        final String logTag = this.getLogTag();

        this.getExecutor().execute(instance -> {
            // Privacy info is the only input; the server creates the guest and returns it with the
            // code that `signInAsGuest` needs for its second pass.
            instance.getSocketEmitter().emitSignUpAsGuest(privacyInfo, new Completion<>(signedUpCustomer -> {
                Logger.logInfo(logTag, String.format(Locale.US, "Signed up as new guest. [customerCode = '%s']", signedUpCustomer.getCode()));
                completion.executeWithResult(signedUpCustomer);
            }, error -> {
                String errorMessage = "Failed to sign up as new guest.";
                Logger.logError(logTag, errorMessage, error);
                // Every sign-up variant wraps its failure into SIGN_UP_FAILED, keeping the socket
                // error as the cause.
                completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_UP_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    @Override
    public void signUpWithEmail(String email, String password, String firstName, String lastName, PrivacyInfo privacyInfo, Completion<Customer> completion) {
        final String logTag = this.getLogTag();

        this.getExecutor().execute(instance -> {
            // No local checks on email, password or names; only the email appears in the failure
            // message, and the password is never logged.
            instance.getSocketEmitter().emitSignUpWithEmail(email, password, firstName, lastName, privacyInfo, new Completion<>(signedUpCustomer -> {
                Logger.logInfo(logTag, String.format(Locale.US, "Signed up. [customerCode = '%s'; userName = '%s']", signedUpCustomer.getCode(), signedUpCustomer.getUserName()));
                completion.executeWithResult(signedUpCustomer);
            }, error -> {
                String errorMessage = String.format(Locale.US, "Failed to sign up. [email = '%s']", email);
                Logger.logError(logTag, errorMessage, error);
                completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_UP_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    @Override
    public void signUpWithSMSCode(String smsCode, String companyCode, PrivacyInfo privacyInfo, Completion<Customer> completion) {
        final String logTag = this.getLogTag();

        this.getExecutor().execute(instance -> {
            // Neither the SMS code nor the company code is logged on failure, only a fixed
            // message.
            instance.getSocketEmitter().emitSignUpWithSMSCode(smsCode, companyCode, privacyInfo, new Completion<>(signedUpCustomer -> {
                Logger.logInfo(logTag, String.format(Locale.US, "Signed up. [customerCode = '%s'; userName = '%s']", signedUpCustomer.getCode(), signedUpCustomer.getUserName()));
                completion.executeWithResult(signedUpCustomer);
            }, error -> {
                String errorMessage = "Failed to sign up with SMS code.";
                Logger.logError(logTag, errorMessage, error);
                completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_UP_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    @Override
    public void signUpWithSocial(String token, PrivacyInfo privacyInfo, Completion<Customer> completion) {
        final String logTag = this.getLogTag();

        this.getExecutor().execute(instance -> {
            // The social token is passed to the socket unchanged and is never written to the log.
            instance.getSocketEmitter().emitSignUpWithSocial(token, privacyInfo, new Completion<>(signedUpCustomer -> {
                Logger.logInfo(logTag, String.format(Locale.US, "Signed up. [customerCode = '%s'; userName = '%s']", signedUpCustomer.getCode(), signedUpCustomer.getUserName()));
                completion.executeWithResult(signedUpCustomer);
            }, error -> {
                String errorMessage = "Failed to sign up with social token.";
                Logger.logError(logTag, errorMessage, error);
                completion.executeWithError(ErrorFactory.newError(ErrorCode.SIGN_UP_FAILED, errorMessage, error));
            }));
        }, completion::executeWithError);
    }

    @Override
    public void checkSkinUpdates(String companyCode, Completion<Date> completion) {
        this.getExecutor().execute(instance -> {
            // The skin update check and download go over HTTP with only the company code and no
            // customer credentials, unlike `notifySkinInstalled`.
            instance.getHTTPFrontEndController().checkSkinUpdates(companyCode, completion);
        }, completion::executeWithError);
    }

    @Override
    public void downloadSkinUpdates(String companyCode, Completion<JSONObject> completion) {
        this.getExecutor().execute(instance -> {
            instance.getHTTPFrontEndController().downloadSkinUpdates(companyCode, completion);
        }, completion::executeWithError);
    }

    @Override
    public void notifySkinInstalled(String customerCode, String webToken, String companyCode, SimpleCompletion completion) {
        this.getExecutor().execute(instance -> {
            // Reporting an installed skin is authenticated with the customer's code and web token.
            instance.getHTTPFrontEndController().notifySkinInstalled(new HTTPController.AuthInfo(customerCode, webToken), companyCode, completion);
        }, completion::executeWithError);
    }

    //Overrides.
    @Override
    protected Executor<CustomerNetworkManager> newExecutor() {
        // The executor is built over this manager, matching the `CustomerNetworkManager` instance
        // that every queued task above receives.
        return new Executor<>(this);
    }

    @Override
    protected HTTPCustomerFrontEndController newHTTPFrontEndController(Uri endpointURI) {
        return new HTTPCustomerFrontEndController(endpointURI);
    }

    @Override
    protected CustomerSocketController newSocketController(Uri serverURI) {
        // The socket endpoint is the server URI extended with the "fecliio" path segment.
        return new CustomerSocketController(URIs.buildURI(serverURI, "fecliio"), true);
    }

    @Override
    public void onDataReceived(SocketReceiver sender, SocketEvent event, SocketReceivedData data) {
        // The event payload is filtered to the type each callback needs: a String meeting ID or
        // the assistance-stopped data. A null result is handled downstream, where the meeting ID
        // becomes empty and missing stop data is dropped with a warning.
        if (event == SocketEvent.ASSISTANCE_MEETING_STARTED) {
            this.notifyDelegateAssistanceMeetingStarted(data.getFilteredContent(String.class));
        } else if (event == SocketEvent.ASSISTANCE_MEETING_STOPPED) {
            this.notifyDelegateAssistanceMeetingStopped();
        } else if (event == SocketEvent.ASSISTANCE_STOPPED) {
            this.notifyDelegateAssistanceStopped(data.getFilteredContent(CustomerAssistanceStoppedData.class));
        } else if (event == SocketEvent.CUSTOMER_ASSISTANCE_KICKED) {
            this.notifyDelegateAssistanceKicked();
        } else if (event == SocketEvent.CUSTOMER_ASSISTANCE_PAUSED) {
            this.notifyDelegateAssistancePaused();

        } else {
            // Events other than the five assistance events handled here fall through to the base
            // manager's handling.
            super.onDataReceived(sender, event, data);
        }
    }

    /**
     * Assistance callbacks on top of the base delegate; each one receives the manager that raised
     * it and is invoked from a task on that manager's executor.
     */
    public interface Delegate extends NetworkManager.Delegate<CustomerNetworkManager> {
        void onAssistanceKicked(CustomerNetworkManager networkManager);
        void onAssistanceMeetingStarted(CustomerNetworkManager networkManager, String meetingID);
        void onAssistanceMeetingStopped(CustomerNetworkManager networkManager);
        void onAssistancePaused(CustomerNetworkManager networkManager);
        void onAssistanceStopped(CustomerNetworkManager networkManager, CustomerAssistanceStoppedData data);
    }
}
