/*
 * Callback for the sign-up and sign-in replies and the joined-channel fetch, acting as success
 * block, failure block or executor block depending on mode. On success, a_5 casts the result to
 * the type its mode expects, logs it and passes the same object to the completion. Mode 7 is the
 * executor step: it takes an ExpertNetworkManager and sends the joined-channel fetch, with new
 * callbacks in mode 8 for success and mode 9 for failure that share this tag and completion. On
 * failure, mode 2 reports SIGN_UP_FAILED and every other mode logs a fetch failure and forwards
 * the raw error.
 */
package app.chat.requests;

import com.dorvano.data.ChatChannel;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketCommand;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Locale;

import auth.SignInResult;
import auth.SignUpResult;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class SessionCallback
implements Blocks.SuccessBlock, Blocks.FailureBlock, Executor.ExecutorBlock {
    /**
     * Picks both the expected result type in a_5 and the error handling in i, so a mismatched mode
     * leads to a ClassCastException.
     */
    public final int mode;
    public final LogTagSupplier logTag;
    public final Blocks.Completion completion;

    public SessionCallback(LogTagSupplier logTag, Blocks.Completion completion, int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * Modes 0 and 4 log and deliver a Customer the same way.
     */
    @Override
    public void a_5(Object result) {
        switch (this.mode) {
            case 0: {
                Customer customer2 = (Customer)result;
                String message = String.format(Locale.US, (String)"Signed up. [customerCode = \'%s\'; userName = \'%s\']", (Object[])new Object[]{customer2.code, customer2.userName});
                Logger2.info(this.logTag, message);
                this.completion.executeWithResult(customer2);
                return;
            }
            case 1: {
                Customer customer3 = (Customer)result;
                String message = String.format(Locale.US, (String)"Signed up as new guest. [customerCode = \'%s\']", (Object[])new Object[]{customer3.code});
                Logger2.info(this.logTag, message);
                this.completion.executeWithResult(customer3);
                return;
            }
            case 4: {
                Customer signedUpCustomer = (Customer)result;
                String message2 = String.format(Locale.US, (String)"Signed up. [customerCode = \'%s\'; userName = \'%s\']", (Object[])new Object[]{signedUpCustomer.code, signedUpCustomer.userName});
                Logger2.info(this.logTag, message2);
                this.completion.executeWithResult(signedUpCustomer);
                return;
            }
            case 3: {
                SignUpResult signUpResult = (SignUpResult)result;
                String message = String.format(Locale.US, (String)"Signed up. [customerCode = \'%s\'; companyCode = \'%s\']", (Object[])new Object[]{signUpResult.getCustomer().code, signUpResult.getCompanyCode()});
                Logger2.info(this.logTag, message);
                this.completion.executeWithResult(signUpResult);
                return;
            }
            case 5: {
                SignInResult signInResult = (SignInResult)result;
                // Unlike the other branches, this one formats without Locale.US, so the device's
                // default locale applies.
                String message = String.format((String)"Signed in. [customerCode = \'%s\'; isServiceQubeAllowed = \'%s\'; serviceQubelinkedCompanyCode = \'%s\']", (Object[])new Object[]{signInResult.getCustomer().code, signInResult.isServiceQubeAllowed(), signInResult.getServiceQubeLinkedCompanyCode()});
                Logger2.info(this.logTag, message);
                this.completion.executeWithResult(signInResult);
                return;
            }
            case 6: {
                Customer customer4 = (Customer)result;
                String message = String.format(Locale.US, (String)"Signed in as guest. [customerCode = \'%s\']", (Object[])new Object[]{customer4.code});
                Logger2.info(this.logTag, message);
                this.completion.executeWithResult(customer4);
                return;
            }
            case 7: {
                SocketEmitter socketEmitter = ((ExpertNetworkManager)result).getSocketClient();
                // The new callbacks reuse this object's log tag and completion, so the fetch
                // result goes straight to the original caller.
                SessionCallback fetchedCallback = new SessionCallback(this.logTag, this.completion, 8);
                SessionCallback failedCallback = new SessionCallback(this.logTag, this.completion, 9);
                Blocks.Completion completion = new Blocks.Completion<ChatChannel[]>(fetchedCallback, failedCallback);
                // The fetch sends no payload and expects an array of ChatChannel in reply.
                socketEmitter.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS, null, ChatChannel[].class, null, completion);
                return;
            }
            case 8: {
                ChatChannel[] chatChannelArray = (ChatChannel[])result;
                // For example, three channels log "fetched = '3'", and the whole array is passed
                // on.
                String count = String.format(Locale.US, (String)"List of chat channels fetched. [fetched = \'%s\']", (Object[])new Object[]{chatChannelArray.length});
                Logger2.info(this.logTag, count);
                this.completion.executeWithResult(chatChannelArray);
                return;
            }
        }
        // Every other mode completes an expert sign-in.
        Expert expert = (Expert)result;
        String message = String.format(Locale.US, (String)"Signed in. [userName = \'%s\']", (Object[])new Object[]{expert.userName});
        Logger2.info(this.logTag, message);
        this.completion.executeWithResult(expert);
    }

    /**
     * The default case comes first in the switch but still matches every mode except 2.
     */
    @Override
    public void i(Throwable throwable) {
        switch (this.mode) {
            default: {
                // Used for mode 9 and for any other mode that is not 2, with the raw error passed
                // on.
                Logger2.error(this.logTag, "Failed to fetch list of chat channels.");
                this.completion.executeWithError(throwable, false);
                return;
            }
            case 2: 
        }
        Logger2.error(this.logTag, "Failed to sign up as new guest.");
        // Mode 2 wraps the cause in a SIGN_UP_FAILED error, so the caller gets this code rather
        // than the raw one.
        com.jackfelle.jfkit.data.Error error = ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, "Failed to sign up as new guest.", throwable);
        this.completion.executeWithError(error, false);
    }
}
