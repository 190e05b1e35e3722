package com.dorvano.persistence;

import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;

import java.util.Collections;

/**
 * Serves both as a lazy builder yielding an empty list and as a notification block that does
 * nothing.
 */
public final class EmptyListBlock
    implements Lazy.Builder<Object>, Observers.NotificationBlock {
    public final int type;

    public EmptyListBlock(int i) {
        this.type = i;
    }

    @Override // notification block
    public void a_5(Object observer) {
        // No notification type needs any work on the observer.
    }

    @Override // builder
    public final Object build() {
        return Collections.emptyList();
    }
}
