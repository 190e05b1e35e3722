package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.View;

import com.dorvano.client.databinding.ContainerBindingBase;

/**
 * Sets the container's background first, then has the delegate build the holder from that
 * container. The delegate must return a MessageContentViewHolder, or the cast fails.
 */
public final class BackgroundResourceFunction implements r.a_2 {
    public final int backgroundRes;
    public final r.a_2 delegate;

    public BackgroundResourceFunction(int bgRes, r.a_2 fn) {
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
