package com.dorvano.client.layout.fragments.expert;

import android.text.TextUtils;
import android.view.View;

import com.dorvano.client.layout.QueueActions;
import com.dorvano.data.LocaleInfo;

import java.lang.ref.WeakReference;

/**
 * The start-assistance button of an expert chat room: asks the host to start an assistance with
 * the room's customer. The fragment is read through the weak reference, so a closed room does
 * nothing.
 */
public final class AttachmentButtonListener implements View.OnClickListener {

    public final WeakReference<ExpertChatRoomFragment> reference;

    /**
     * Only the weak reference is kept; the fragment itself is not held.
     */
    public AttachmentButtonListener(ExpertChatRoomFragment owner, WeakReference<ExpertChatRoomFragment> reference) {
        this.reference = reference;
    }

    @Override
    public final void onClick(View view) {
        ExpertChatRoomFragment fragment = this.reference.get();
        if (fragment == null) {
            return;
        }
        String customerCode = fragment.getCustomerCode();
        QueueActions listener = fragment.getListener();
        if (listener != null && !TextUtils.isEmpty(customerCode)) {
            LocaleInfo contact = new LocaleInfo();
            contact.setCode(customerCode);
            contact.setDisplayName(fragment.getCustomerName());
            listener.openContact(contact);
        }
    }
}
