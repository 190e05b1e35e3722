/*
 * Runs one deferred action on an untyped target, with kind choosing how the target is cast and
 * what is called on it. Kind 0 is the success half of the meeting-stop completion built in
 * MeetingSessionManager.requestMeetingStop. The other kinds log, post UI work, show a dialog or
 * finish another operation or completion. Every case casts target without checking, so a kind
 * paired with a target of the wrong type throws ClassCastException when b() runs.
 */
package com.dorvano.assistance;

import dialogs.DialogButton;
import dialogs.Dialogs;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.dispatch.ViewActionRouter;
import ui.UiTask;
import util.Dispatcher;
import com.dorvano.assistance.speech.SpeechRecorder;
import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.expert.ChatFragmentTask;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.expert.ExpertJoinChannelTask;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.OperationCompletion;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.data.Blocks;

public final class ActionBlock implements Blocks.Block {

    /**
     * Kinds 0 to 13 have their own branches in b(); any other value, including a negative one,
     * falls to the default branch.
     */
    public final int        kind;
    /**
     * Must have the runtime type that the branch for kind casts to.
     */
    public final Object     target;


    public ActionBlock(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void b() {
        switch(kind) {

            case 0:
                // Marks the current session stopped, if there is one, before the stop completion
                // passed as target runs.
                MeetingSessionManager.stopCurrentMeeting(
                        (Blocks.SimpleCompletion) target);
                break;

            case 1:
                SpeechRecorder recorder = (SpeechRecorder) target;
                // The recorder is stopped before the log line, so the message reflects a state
                // that has already been applied.
                recorder.setRunning(false);
                Logger2.i(recorder,"Recorder stopped.");
                break;

            case 2:
                CustomerIdentitySelectionFragment fragment = (CustomerIdentitySelectionFragment) target;
                // Does not act on the fragment here; it wraps it in a UiTask and hands it to
                // Dispatcher.run.
                Dispatcher.run(new UiTask(18, fragment));
                break;

            case 3:
                CustomerIdentitySelectionFragment.clearAdapter((CustomerIdentitySelectionFragment)target);
                break;

            case 4: {
                // Unlike kind 5, this kind accepts any LogTagSupplier, not just a chat-channel
                // fragment.
                Logger2.i((LogTagSupplier)target,"Entered chat channel.");
                break;
            }

            case 5:
                Logger2.i((ExpertChatChannelFragment)target,"Exited from chat channel.");
                break;

            case 6: {
                ExpertChatChannelJoinFragment fragment6 = (ExpertChatChannelJoinFragment) target;
                // The join task runs on the fragment's UI thread, because b() may be called from a
                // background callback.
                fragment6.runOnUiThread(new ExpertJoinChannelTask(fragment6, 0));
                break;
            }

            case 7: {
                ExpertChatRoomFragment fragment7 = (ExpertChatRoomFragment) target;
                fragment7.runOnUiThread(new ChatFragmentTask(fragment7, 1));
                break;
            }

            case 8:
                ExpertCustomerInvitationFragment fragment8 = (ExpertCustomerInvitationFragment) target;
                // The user may have left the form before the reply came.
                if (!fragment8.isAdded())
                    break;
                // Safe to read string resources only after the isAdded check, since getString on a
                // detached Android fragment throws IllegalStateException.
                DialogButton okButton = new DialogButton(fragment8.getString(R.string.general_ok), null);
                Dialogs.show(fragment8.getString(R.string.operator_customer_invitation_sms_sent), null, null, okButton, null, 4000);
                break;

            case 9: {
                AsynchronousOperation operation = (AsynchronousOperation) target;
                operation.f();
                break;
            }

            case 10: {
                CompositeBlock block = (CompositeBlock)target;
                block.f(false);
                break;
            }

            case 11: {
                ViewActionRouter router = (ViewActionRouter) target;
                ChatRoomsStore.getUnreadCounts(router);
                break;
            }

            // Kinds 12 and 13 do the same thing: finish the OperationCompletion target with false.
            case 12:
            case 13: {
                OperationCompletion completion = (OperationCompletion) target;
                completion.f(false);
                break;
            }

            default: {
                // Calls g with a null error and true; if the target is a CompletionCallback, that
                // reaches its succeeded branch and runs execute(false).
                Blocks.SimpleCompletionBlock block = (Blocks.SimpleCompletionBlock) target;
                block.g(null, true);
            }

        }
    }
}
