package com.dorvano.client.layout.fragments.common;

import android.text.TextUtils;

/**
 * Kind 1: the composer's text changed; the user counts as writing while it is not empty.
 */
public final class FocusListener implements Runnable {
    public final ChatRoomFragment fragment;
    public final int kind;
    public final String text;

    public FocusListener(ChatRoomFragment fragment, int kind, String text) {
        this.fragment = fragment;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                this.fragment.setWritingActive(!TextUtils.isEmpty(this.text));
                return;
        }
    }
}
