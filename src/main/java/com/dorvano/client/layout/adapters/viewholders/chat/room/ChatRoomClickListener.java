/*
 * Handles clicks from many screens in one listener class, choosing what to do from the action
 * number and a weak reference to the object behind the view. Many actions pass that object with a
 * numbered ActionCallback or CustomerActionBlock to Utilities.ifLet, or pass the reference with
 * such a callback to Utilities.q. The rest work on the fragment directly. Each action casts the
 * referent to the class it expects, so pairing a number with the wrong owner throws
 * ClassCastException on click. The actions that check the referent themselves do nothing once it
 * has been collected.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.ActionCallback;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.SignInPresenter;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.drawer.ItemViewHolder;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.common.CustomerPermissionBlock;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpFragment;
import com.dorvano.client.layout.fragments.customer.PasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.expert.ChannelActionBlock;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import dialogs.DialogButton;
import dialogs.Dialogs;

public final class ChatRoomClickListener implements View.OnClickListener {
    /**
     * Values 0 to 28 each pick a case; any other value runs the expert sign-in submit.
     */
    public final int action;
    /**
     * Held weakly, so a listener left on a view does not keep its fragment or holder from being
     * collected.
     */
    public final WeakReference ref;

    public ChatRoomClickListener(WeakReference ref, int action) {
        this.action = action;
        this.ref = ref;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Actions 0 and 1 act on a message cell and action 2 on a drawer item, each with its
            // own ActionCallback number.
            case 0: {
                MessageContentViewHolder cell = (MessageContentViewHolder) this.ref.get();
                Utilities.ifLet(cell, new ActionCallback(18), null);
                break;
            }
            case 1: {
                MessageContentViewHolder cell = (MessageContentViewHolder) this.ref.get();
                Utilities.ifLet(cell, new ActionCallback(19), null);
                break;
            }
            case 2: {
                ItemViewHolder cell = (ItemViewHolder) this.ref.get();
                Utilities.ifLet(cell, new ActionCallback(20), null);
                break;
            }
            // Action 3 calls connectToActivity on the queue fragment, but only while the reference
            // still holds it.
            case 3: {
                Object self = Utilities.unwrapObject(this.ref);
                if (self != null) {
                    // The stop button is a Button (the fragment's binding), not an ImageButton.
                    CustomerAssistanceQueueFragment outer = (CustomerAssistanceQueueFragment) self;
                    outer.connectToActivity();
                }
                break;
            }
            // Action 4 builds a CustomerPermissionBlock from the clicked view and calls a_5 on it
            // with the fragment, if the fragment is still present.
            case 4: {
                int flags = CustomerChatRoomFragment.MODE_DEFAULT;
                CustomerChatRoomFragment owner = (CustomerChatRoomFragment) this.ref.get();
                if (owner != null) {
                    // The camera button: asks for the permission, then takes a picture.
                    new CustomerPermissionBlock(view).a_5(owner);
                }
                break;
            }
            case 5: {
                int flags = CustomerChatRoomFragment.MODE_DEFAULT;
                CustomerChatRoomFragment owner = (CustomerChatRoomFragment) this.ref.get();
                if (owner != null) {
                    int mode = CustomerChatRoomFragment.MODE_DEFAULT;
                    // This cast requires the clicked view to be an ImageButton.
                    ImageButton anchor = (ImageButton) view;
                    boolean feedback = true;
                    // setSessionReady(true) runs only when the host is a CustomerActivity, but
                    // the photo library opens whatever the host is.
                    Object target = Utilities.castOrNull(CustomerActivity.class, owner.p());
                    if (target != null) {
                        ((CustomerActivity) target).setSessionReady(feedback);
                    }
                    owner.openPhotoLibrary();
                }
                break;
            }
            // Actions 6 to 12 pass the reference itself to Utilities.q, each with an
            // ActionCallback. Actions 7 and 8 use the same callback number.
            case 6: {
                Utilities.q(this.ref, new ActionCallback(25));
                break;
            }
            case 7: {
                Utilities.q(this.ref, new ActionCallback(29));
                break;
            }
            case 8: {
                Utilities.q(this.ref, new ActionCallback(29));
                break;
            }
            case 9: {
                Utilities.q(this.ref, new ActionCallback(22));
                break;
            }
            case 10: {
                Utilities.q(this.ref, new ActionCallback(24));
                break;
            }
            case 11: {
                Utilities.q(this.ref, new ActionCallback(23));
                break;
            }
            case 12: {
                Utilities.q(this.ref, new ActionCallback(26));
                break;
            }
            // Actions 13 to 21 use CustomerActionBlock numbers. Actions 15, 18 and 21 cast the
            // referent to PasswordRecoveryFragment, CustomerSignUpEmailCheckFragment and
            // CustomerSignUpFragment and pass it to ifLet; the others pass the reference to q.
            case 13: {
                Utilities.q(this.ref, new CustomerActionBlock(6));
                break;
            }
            case 14: {
                Utilities.q(this.ref, new CustomerActionBlock(5));
                break;
            }
            case 15: {
                PasswordRecoveryFragment self = (PasswordRecoveryFragment) this.ref.get();
                Utilities.ifLet(self, new CustomerActionBlock(8), null);
                break;
            }
            case 16: {
                Utilities.q(this.ref, new CustomerActionBlock(11));
                break;
            }
            case 17: {
                Utilities.q(this.ref, new CustomerActionBlock(10));
                break;
            }
            case 18: {
                CustomerSignUpEmailCheckFragment outer = (CustomerSignUpEmailCheckFragment) this.ref.get();
                Utilities.ifLet(outer, new CustomerActionBlock(13), null);
                break;
            }
            case 19: {
                Utilities.q(this.ref, new CustomerActionBlock(14));
                break;
            }
            case 20: {
                Utilities.q(this.ref, new CustomerActionBlock(15));
                break;
            }
            case 21: {
                CustomerSignUpFragment self = (CustomerSignUpFragment) this.ref.get();
                Utilities.ifLet(self, new CustomerActionBlock(18), null);
                break;
            }
            // Opens the expert picker for this channel with modeSave set. The channel and the flag
            // go into a Bundle handed to the new ExpertSelectionFragment through K0, then the
            // picker is pushed on the navigator. A missing channel or navigator ends the step with
            // nothing pushed.
            case 22: {
                ExpertChatChannelInfoFragment self = (ExpertChatChannelInfoFragment) this.ref.get();
                if (self != null) {
                    ChatChannel chan = self.getChannel();
                    if (chan != null) {
                        ExpertSelectionFragment picker = new ExpertSelectionFragment();
                        Bundle extras = new Bundle();
                        extras.putParcelable("channel", chan);
                        extras.putBoolean("modeSave", true);
                        picker.K0(extras);
                        FragmentStackController nav = self.getNavigator();
                        if (nav != null) {
                            nav.pushFragment(picker);
                        }
                    }
                }
                break;
            }
            // Shows the delete confirmation only when t() gives a context. OK carries a
            // ChannelActionBlock with mode 1 and a weak reference to the fragment, and Cancel has
            // no action. Action 24 builds the same dialog with mode 0 and the quit text.
            case 23: {
                ExpertChatChannelInfoFragment self = (ExpertChatChannelInfoFragment) this.ref.get();
                if (self != null) {
                    Context c = self.t();
                    if (c != null) {
                        WeakReference hold = new WeakReference<>(self);
                        DialogButton okBtn = new DialogButton(c.getString(R.string.general_ok),
                                                                    new ChannelActionBlock(self,
                                                                                                 hold,
                                                                                                 c,
                                                                                                 1));
                        DialogButton cBtn = new DialogButton(c.getString(R.string.general_cancel),
                                                                   null);
                        String msg = c.getString(R.string.channel_delete_confirmation);
                        Dialogs.show(null, msg, okBtn, null, cBtn, 0);
                    }
                }
                break;
            }
            case 24: {
                ExpertChatChannelInfoFragment self = (ExpertChatChannelInfoFragment) this.ref.get();
                if (self != null) {
                    Context c = self.t();
                    if (c != null) {
                        WeakReference hold = new WeakReference<>(self);
                        DialogButton okBtn = new DialogButton(c.getString(R.string.general_ok),
                                                                    new ChannelActionBlock(self,
                                                                                                 hold,
                                                                                                 c,
                                                                                                 0));
                        DialogButton cBtn = new DialogButton(c.getString(R.string.general_cancel),
                                                                   null);
                        String msg = c.getString(R.string.channel_quit_confirmation);
                        Dialogs.show(null, msg, okBtn, null, cBtn, 0);
                    }
                }
                break;
            }
            case 25: {
                int flags = ExpertChatRoomFragment.FLAG_NONE;
                ExpertChatRoomFragment self = (ExpertChatRoomFragment) this.ref.get();
                Utilities.ifLet(self, new CustomerActionBlock(29), null);
                break;
            }
            // Action 26 clears focus on the invitation fragment; actions 27 and 28 pass the
            // reference and the clicked view to that fragment's static send methods.
            case 26: {
                ExpertCustomerInvitationFragment self = (ExpertCustomerInvitationFragment) this.ref.get();
                if (self != null) {
                    self.clearFocus();
                }
                break;
            }
            case 27: {
                ExpertCustomerInvitationFragment.sendInvitation(this.ref, view);
                break;
            }
            case 28: {
                ExpertCustomerInvitationFragment.sendPhoneInvitation(this.ref, view);
                break;
            }
            // Any unlisted number submits sign-in, but only when the ExpertSignInFragment and its
            // sign-in listener are both present.
            default: {
                ExpertSignInFragment self = (ExpertSignInFragment) this.ref.get();
                if (self != null) {
                    SignInPresenter presenter = self.getSignInListener();
                    if (presenter != null) {
                        ExpertSignInFragment.submitSignIn(self, presenter);
                    }
                }
                break;
            }
        }
    }
}
