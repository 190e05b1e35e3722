package com.dorvano.client.layout.adapters.viewholders.chat.room;

import com.dorvano.client.databinding.FrameBinding;

import functions.MessageFilter;

/**
 * Mode 0 applies the source function to the frame layout of the binding. The other modes of the
 * minified original served the camera library's capture sessions, which the app does not ship.
 */
public final class SessionCallbackFunction implements MessageFilter {
    public final int mode;
    public final Object source;

    public SessionCallbackFunction(int mode, Object source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object apply(Object arg) {
        switch (mode) {
            case 0: {
                FrameBinding binding = (FrameBinding) arg;
                return (MessageContentViewHolder) ((MessageFilter) source).apply(binding.frameLayout);
            }
            default:
                return null;
        }
    }
}
