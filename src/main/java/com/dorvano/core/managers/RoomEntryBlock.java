/*
 * Adapts results to a completion by kind. Kind 0 forwards a Boolean, and kind 1 forwards the
 * customer of a sign-up result. Kind 2 applies two persistence updates from a sign-in result
 * before forwarding its customer, and other kinds forward a ChatChannel2. Every failure, whatever
 * the kind, is wrapped as CHAT_CHANNEL_ERROR with a null message.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel2;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.ExpertCallbackBinder;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import app.bridge.FlagOption;
import auth.SignInResult;
import auth.SignUpResult;

public final class RoomEntryBlock implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final int kind;
    public final Blocks.Completion completion;

    public RoomEntryBlock(int kind, Blocks.Completion completion)
    {
        this.kind = kind;
        this.completion = completion;
    }

    @Override public void a_5(Object value)
    {
        Blocks.Completion blk = this.completion;

        switch (this.kind) {
            case 0:
                Boolean accepted = (Boolean)value;
                blk.executeWithResult(accepted);
                break;

            case 1:
                SignUpResult result = (SignUpResult)value;
                blk.executeWithResult(result.getCustomer());
                break;

            case 2:
                SignInResult result_2 = (SignInResult)value;
                boolean enable = result_2.isServiceQubeAllowed();
                // FlagOption kind 15 carries the allowed flag and ExpertCallbackBinder kind 27
                // carries the linked company code. Both updates are applied before the completion
                // is called.
                PersistenceManager.applyUpdate(new FlagOption(enable, 15));
                String assistantPhone = result_2.getServiceQubeLinkedCompanyCode();
                PersistenceManager.applyUpdate(new ExpertCallbackBinder(assistantPhone, 27));
                blk.executeWithResult(result_2.getCustomer());
                break;

            // The default, such as kind 4 from ChatChannelBlock, expects a ChatChannel2.
            default:
                ChatChannel2 message_2 = (ChatChannel2) value;
                blk.executeWithResult(message_2);
                break;
        }
    }

    @Override public void i(Throwable cause)
    {
        Blocks.Completion blk = this.completion;

        // The original failure is kept as the cause of the wrapped error.
        com.jackfelle.jfkit.data.Error message = ErrorFactory.create(ErrorCode.CHAT_CHANNEL_ERROR, null, cause);
        blk.executeWithError(message, false);
    }

}
