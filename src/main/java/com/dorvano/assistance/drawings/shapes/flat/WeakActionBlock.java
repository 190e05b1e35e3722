/*
 * A callback that runs one action, chosen by an integer kind, against a target held by a weak
 * reference. Kind 6 pops two fragments and kind 4 pops three. Kind 5 pops the top fragment of the
 * expert activity's stack, and kind 8 schedules a sync with no delay. Kinds 2 and 3, and any
 * unlisted kind, pass the target to Utilities.ifLet with a handler. Kinds 0 and 1 pass the
 * reference to Utilities.q, and kind 7 passes it to ChatChannelsSyncer.sendPending. The caller
 * must pair each kind with a target of the type that its case casts to, or a ClassCastException
 * follows.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import com.dorvano.client.dependencies.webrtc.activities.ActionCallback;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.PasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.EmptyStorage;
import app.dialog.IdBlock;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakActionBlock implements Blocks.Block {
    public final int kind;
    public final WeakReference target;

    public WeakActionBlock(WeakReference t, int action) {
        this.kind = action;
        this.target = t;
    }

    @Override
    public final void b() {
        ExpertActivity expertActivity;
        switch(this.kind) {
            // A null check after get() makes the action a no-op once the fragment has been
            // collected, or when it has no navigator.
            case 6:
                ExpertChatChannelInfoFragment expertChatChannelInfoFragment = (ExpertChatChannelInfoFragment)this.target.get();
                if (expertChatChannelInfoFragment != null) {
                    FragmentStackController fragmentStackController = expertChatChannelInfoFragment.getNavigator();
                    if (fragmentStackController != null) {
                        fragmentStackController.popCount(2);
                    }
                }

                return;
            case 8:
                EmptyStorage emptyStorage = (EmptyStorage)this.target.get();
                if (emptyStorage != null) {
                    emptyStorage.scheduleSync(0L);
                }

                return;
            case 2:
                CustomerChatRoomFragment chatRoomFragment = (CustomerChatRoomFragment)this.target.get();
                int defeult = CustomerChatRoomFragment.MODE_DEFAULT;
                // The null case is left to ifLet, so this case has no explicit check.
                Utilities.ifLet(chatRoomFragment, new ActionCallback(21), null);
                return;
            default:
                // Handles any kind not listed in a case, and expects the target to be an Observers
                // instance.
                Utilities.ifLet((Observers)this.target.get(), new MultiRoleHandler(22), null);
                return;
            case 3:
                Utilities.ifLet((PasswordRecoveryFragment)this.target.get(), new CustomerActionBlock(9), null);
                return;
            case 0:
                // BlinkShape uses kinds 0 and 1. Here the weak reference itself is passed on, not
                // its target.
                IdBlock actionCallback = new IdBlock(4);
                Utilities.q(this.target, actionCallback);
                return;
            case 1:
                IdBlock dialogCallback = new IdBlock(5);
                Utilities.q(this.target, dialogCallback);
                return;
            case 7:
                // Receives the weak reference unresolved.
                ChatChannelsSyncer.sendPending(this.target);
                return;
            case 5:
                Object c;
                ExpertActivity expertActivity2;
                ExpertChatChannelFragment expertChatChannelFragment = (ExpertChatChannelFragment)this.target.get();
                if (expertChatChannelFragment != null) {
                    c = expertChatChannelFragment.p();
                    // The result of p() counts only when it is an ExpertActivity.
                    expertActivity2 = Utilities.castOrNull(ExpertActivity.class, c);
                } else {
                    c = null;
                    expertActivity2 = null;
                }

                if (expertActivity2 != null) {
                    expertActivity = expertActivity2;
                } else {
                    expertActivity = null;
                }

                FragmentStackController fragmentStack;
                if (expertActivity != null) {
                    fragmentStack = expertActivity.fragmentStack;
                } else {
                    fragmentStack = null;
                }

                // If the fragment, the activity or its stack is missing, the pop is skipped.
                if (fragmentStack != null) {
                    fragmentStack.popTopFragment();
                }

                return;
            case 4:
                ExpertSelectionFragment expertSelectionFragment = (ExpertSelectionFragment)this.target.get();
                if (expertSelectionFragment != null) {
                    FragmentStackController fragmentStackController = expertSelectionFragment.getActivityNavigator();
                    if (fragmentStackController != null) {
                        // Pops three fragments only if the fragment and its activity navigator
                        // both still exist.
                        fragmentStackController.popCount(3);
                    }
                }

                return;
        }
    }
}
