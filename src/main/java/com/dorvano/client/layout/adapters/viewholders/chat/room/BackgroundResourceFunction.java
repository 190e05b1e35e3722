/*
 * Wraps another MessageFilter. It sets the stored background resource on a ContainerBindingBase's
 * container view, then passes that view to the delegate and returns the result as a
 * MessageContentViewHolder.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.View;

import com.dorvano.client.databinding.ContainerBindingBase;

import functions.MessageFilter;

public final class BackgroundResourceFunction implements MessageFilter {
    public final int backgroundRes;
    public final MessageFilter delegate;

    public BackgroundResourceFunction(int bgRes, MessageFilter fn) {
        this.backgroundRes = bgRes;
        this.delegate = fn;
    }

    @Override
    public final Object apply(Object raw) {
        ContainerBindingBase binding = (ContainerBindingBase) raw;
        View container = binding.container;
        container.setBackgroundResource(backgroundRes);
        return (MessageContentViewHolder) delegate.apply(container);
    }
}
