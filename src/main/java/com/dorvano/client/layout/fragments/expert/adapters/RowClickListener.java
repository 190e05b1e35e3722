/*
 * Dispatches clicks from list rows by the id given at construction. Ids 0 to 2 come from
 * RemovableViewHolder icons and read the bound member from the owning adapter's items. Any other
 * id is the message-row click from MessageViewHolder, which goes to the weakly held
 * ExpertMessageAdapter. Member actions reach the fragment through the CustomerCallbackHandler
 * stored as the adapter's accessor or callbacks.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.roots.ActivityRoot;
import com.dorvano.client.R;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.activities.DeepLinkBlock;
import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.data.ChannelInvite;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.LocaleInfo;
import dialogs.DialogBuilder;
import dialogs.DialogButton;

public final class RowClickListener implements View.OnClickListener {

    public final int mWhat;
    /**
     * Its real type depends on mWhat: RemovableViewHolder for 0 to 2, and MessageViewHolder
     * otherwise.
     */
    public final RecyclerView.ViewHolder holder;

    public RowClickListener(final RecyclerView.ViewHolder holder, final int id) {
        mWhat = id;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View v) {

        switch (mWhat) {
            case 0: {
                // Toggles the admin rights of the member.
                final RemovableViewHolder snhldr = (RemovableViewHolder) holder;
                ItemMarker itemAccessor = RemovableListAdapter.getItemAccessor(snhldr.owner);
                // NO_POSITION means the row is no longer bound, for example during removal, so the
                // click is dropped.
                if(itemAccessor != null && snhldr.getBindingAdapterPosition() != RecyclerView.NO_POSITION){
                    Object item = snhldr.owner.items.get(snhldr.getBindingAdapterPosition());
                    ItemMarker acc = RemovableListAdapter.getItemAccessor(snhldr.owner);
                    // The owner must be a CurrentUserRemovableAdapter, since it is passed on to
                    // DeepLinkBlock.
                    CurrentUserRemovableAdapter failure = (CurrentUserRemovableAdapter) snhldr.owner;
                    ExpertChatChannelInfoFragment outer = (ExpertChatChannelInfoFragment) ((CustomerCallbackHandler) acc).weakRef.get();
                    ChatChannel ch = outer == null ? null : outer.getChannel();
                    ChannelMember mem = (ChannelMember) item;
                    // The dialog needs a live fragment, its channel and a context; if any is
                    // missing, nothing is shown.
                    final Context ctx = outer == null || ch == null ? null : outer.getContext();
                    if (ctx != null) {
                        // The invite asks for the opposite role: an admin member yields
                        // setAdmin(false), and a non-admin yields true.
                        final boolean newAdm = mem.isAdmin() == false;
                        final ChannelInvite invt = new ChannelInvite();
                        invt.setAdmin(newAdm);
                        invt.setUserId(mem.getUserId());
                        final DialogButton cancel = new DialogButton(ctx.getString(R.string.general_cancel), null);
                        // DeepLinkBlock runs only when OK is chosen; cancel has no block.
                        final DialogButton update = new DialogButton(ctx.getString(R.string.general_ok), new DeepLinkBlock(outer, ch, invt, mem, newAdm, failure));
                        DialogBuilder.show(ctx, ctx.getString(R.string.channel_toggle_admin_confirmation), null, update, cancel);
                    }
                }
            }break;
            case 1: {
                final RemovableViewHolder snhldr = (RemovableViewHolder) holder;
                ListHooks callbacks = RemovableListAdapter.getCallbacks(snhldr.owner);
                if(callbacks != null && snhldr.getBindingAdapterPosition() != RecyclerView.NO_POSITION){
                    Object item = snhldr.owner.items.get(snhldr.getBindingAdapterPosition());
                    ListHooks listener = RemovableListAdapter.getCallbacks(snhldr.owner);
                    ExpertChatChannelInfoFragment outer = (ExpertChatChannelInfoFragment) ((CustomerCallbackHandler) listener).weakRef.get();
                    ChannelMember mem = (ChannelMember) item;
                    // A null contact id or a missing fragment leaves listen null, so no contact is
                    // opened.
                    String prim = outer == null ? null : mem.getContactId();
                    QueueActions listen = outer == null || prim == null ? null : outer.getListener();
                    if (listen != null) {
                        LocaleInfo info = new LocaleInfo();
                        info.setCode(prim);
                        String cand = mem.getName();
                        // With no name, the contact id also serves as the display name.
                        if (cand == null) {
                            cand = prim;
                        }
                        info.setDisplayName(cand);
                        listen.openContact(info);
                    }
                }
            }break;
            case 2: {
                final RemovableViewHolder snhldr = (RemovableViewHolder) holder;
                ItemActionHandler actionHandler = RemovableListAdapter.getActionHandler(snhldr.owner);
                // The position is read once, so the same index both passes the guard and fetches
                // the item.
                final int pos = snhldr.getBindingAdapterPosition();
                if( actionHandler != null && pos != RecyclerView.NO_POSITION ){
                    final Object item = snhldr.owner.items.get(pos);
                    // The handler gets this block and decides whether and when to run it; running
                    // it removes the item from the list and refreshes the adapter.
                    final DeferredAction cb = new DeferredAction(snhldr, 0, item);
                    actionHandler.handle(item, cb);
                }
            }break;
            default: {
                final MessageViewHolder root = (MessageViewHolder)holder;
                final ExpertMessageAdapter outer = root.getOwner();
                // The owner is held weakly, so it is null if it was collected or never set.
                if (outer != null) {
                    ExpertMessageAdapter.onMessageClicked(outer, root);
                }
            }
        }
    }

}
