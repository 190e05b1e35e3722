/*
 * Sends an operator's chat text to the assistance stored on the shared handler, and shows a retry
 * alert when sending fails. Text enters through sendChatMessage(String), which trims it, drops
 * empty input or a missing assistance, and builds an OldChatMessage addressed to the assistance's
 * userID with the current operator's company code. The one-argument OldChatMessage overload wraps
 * the send in a completion that logs failures and posts an alert to the main queue. The public
 * three-argument overload checks the signed-in operator, converts the message to a ChatRoomMessage
 * and hands it to the operator network interface. The assistance must be set before any text can
 * be sent.
 */
package com.dorvano.client.core;

import android.content.Context;

import com.dorvano.client.R;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Assistance;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Expert;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppRoot;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Lazy;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

public class OperatorIncomingChatMessageHandler extends IncomingChatMessageHandler {

    //////////////////////////////////////////////////////////////////////////////// Shared Instance ////////////////////////////////////////////////////////////

    public static OperatorIncomingChatMessageHandler getSharedInstance()
    {
        // Returns the single handler held by _sharedInstance, which builds it with the no-argument
        // constructor the first time it is needed.
        return _sharedInstance.get();
    }

    private static Lazy<OperatorIncomingChatMessageHandler> _sharedInstance = Lazy.newSynchronizedInstance(OperatorIncomingChatMessageHandler::new);

    //////////////////////////////////////////////////////////////////////////////// Assistance ////////////////////////////////////////////////////////////

    private Assistance _assistance;

    /**
     * Guarded by the instance lock, so an assistance set from one thread is seen by
     * sendChatMessage running on another; while it is null, sending does nothing.
     */
    public synchronized Assistance getAssistance()
    {
        return _assistance;
    }

    public synchronized void setAssistance(Assistance assistance)
    {
        _assistance = assistance;
    }

    //////////////////////////////////////////////////////////////////////////////// Send Chat Message ////////////////////////////////////////////////////////////

    @Override
    protected void sendChatMessage(String message) {

        // Clean Message Input
        message = message.trim();
        // Checked after trimming, so whitespace-only input such as "   " is dropped with no log
        // and no alert.
        if (Strings.isEmptyString(message)) {
            return;
        }

        // Get assistance
        Assistance assistance = getAssistance();
        // Without an assistance there is no recipient, so the text is dropped silently.
        if (assistance == null) {
            return;
        }

        // Get assistance ID
        String assistanceID = assistance.userID;

        // Get company code
        String companyName = PersistenceManager.getSharedInstance().loadCurrentOperator().getCompany().getCode();

        // Build Chat Message
        OldChatMessage chatMessage;

        // Build chat message
        Date currentDate = new Date();
        // The client ID is derived from the same date that is passed as the message time, so both
        // describe one instant.
        String messageID = ChatRoomMessage.buildClientId(currentDate);
        try {
            chatMessage = OldChatMessage.newChatMessageWithRecipient(messageID, message, assistanceID, currentDate, companyName, assistanceID);
        }
        catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged; the text is dropped without the retry alert that
            // network failures get.
            Logger.logError(getLogTag(), "Failed to create chat message.", e);
            return;
        }

        // Send chat message
        sendChatMessage(chatMessage);
    }

    protected void sendChatMessage(OldChatMessage chatMessage) {

        // The completion acts only on failure, and the send uses the app-wide context rather than
        // an activity's.
        sendChatMessage(AppRoot.getSharedContext(), chatMessage, new Blocks.SimpleCompletion((success, error) -> {
            // Check message was sent
            if (success) {
                return;
            }

            // Handle send failure
            String text = chatMessage.getText();
            // Locale.US keeps the log line's format independent of the device, while the
            // user-facing text below uses the default locale.
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to send message. [text = '%s']", text), error);

            // Show the failure alert on the main queue
            OperationQueue.getMainQueue().addOperation(() -> {

                // Cancel has no action, so choosing it abandons the failed text.
                Dialogs.Button cancelButton = new Dialogs.Button(AppRoot.getSharedContext(), R.string.general_cancel);

                Dialogs.Button retryButton = new Dialogs.Button(AppRoot.getSharedContext(), R.string.general_retry, () -> {
                    // Retry goes back through sendChatMessage(String), so the text is trimmed
                    // again, addressed to whatever assistance is current at that moment, and given
                    // a new ID and date; if it fails again, a new alert appears.
                    sendChatMessage(text);
                });

                String title = AppRoot.getSharedContext().getString(R.string.general_error);
                // The failed text is inserted into the localized template, so the user sees which
                // message did not go out.
                String message = String.format(Locale.getDefault(), AppRoot.getSharedContext().getString(R.string.operator_assistance_send_chat_message_failure), text);

                Dialogs.presentAlert(AppRoot.getSharedContext(), title, message, retryButton, null, cancelButton);
            });
        }));
    }

    /**
     * Every precondition failure (no operator, empty user name, missing web token, or a message
     * that cannot be converted) reports an error through onCompleteBlock and sends nothing; with a
     * null onCompleteBlock these failures pass silently.
     */
    public void sendChatMessage(Context context, OldChatMessage chatMessage, Blocks.SimpleCompletion onCompleteBlock) {

        // Check if Operator is signed in
        Expert operator = OperatorCoreManager.getSharedInstance().getOperator();
        if (operator == null) {
            if (onCompleteBlock != null) {
                // All four local checks build the same error, with the class's simple name and
                // Integer.MAX_VALUE, so callers cannot tell them apart by code.
                onCompleteBlock.executeWithError(new com.jackfelle.jfkit.data.Error(getClass().getSimpleName(), Integer.MAX_VALUE), true);
            }
            return;
        }

        // Get username
        String userName = operator.userName;
        if (Strings.isEmptyString(userName)) {
            if (onCompleteBlock != null) {
                onCompleteBlock.executeWithError(new com.jackfelle.jfkit.data.Error(getClass().getSimpleName(), Integer.MAX_VALUE), true);
            }
            return;
        }

        // Get web token
        String webToken = operator.webToken;
        if (Strings.isNullOrEmptyString(webToken)) {
            if (onCompleteBlock != null) {
                onCompleteBlock.executeWithError(new com.jackfelle.jfkit.data.Error(getClass().getSimpleName(), Integer.MAX_VALUE), true);
            }
            return;
        }

        //Create new chat room message
        ChatRoomMessage message = OldChatMessage.newChatRoomMessageFromOldChatMessage(chatMessage);
        // A conversion that yields null counts as a failure instead of reaching the network call.
        if (message == null) {
            if (onCompleteBlock != null) {
                onCompleteBlock.executeWithError(new com.jackfelle.jfkit.data.Error(getClass().getSimpleName(), Integer.MAX_VALUE), true);
            }
            return;
        }

        // Send chat message
        OperatorCoreManager.getSharedInstance().getNetworkInterface().sendChatRoomMessageAsExpert(userName, webToken, message, new Blocks.Completion<>((valueRef) -> {

            // Send success callback
            if (onCompleteBlock != null) {
                // The value returned by the network is ignored; success only signals completion.
                onCompleteBlock.execute();
            }
        }, (error) -> {

            // Send failure callback
            if (onCompleteBlock != null) {
                // Network errors are passed on unchanged, unlike the local checks above, which
                // build their own.
                onCompleteBlock.executeWithError(error);
            }
        }));
    }
}
