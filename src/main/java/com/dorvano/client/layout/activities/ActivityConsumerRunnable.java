/*
 * Runs a MessageConsumer against an activity reached only through a weak reference, so the
 * runnable does not keep the activity alive and does nothing once it has been collected. Tag 0
 * expects the referent to be a CustomerActivity and any other tag an ExpertActivity.
 */
package com.dorvano.client.layout.activities;

import app.functions.MessageConsumer;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class ActivityConsumerRunnable implements Runnable {

    public final WeakReference activityRef;
    public final MessageConsumer consumer;
    public final int tag;

    public ActivityConsumerRunnable(WeakReference activityRef, MessageConsumer consumer, int tag) {
        super();
        this.activityRef = activityRef;
        this.consumer = consumer;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 0: {
                final CustomerActivity activity = (CustomerActivity) activityRef.get();
                // The consumer is checked before the activity, so a null consumer throws
                // NullPointerException even when the activity is already gone.
                Objects.requireNonNull(consumer);
                if (activity != null) {
                    consumer.accept(activity);
                }
                break;
            }
            default: {
                final ExpertActivity activity = (ExpertActivity) activityRef.get();
                Objects.requireNonNull(consumer);
                if (activity != null) {
                    consumer.accept(activity);
                }
                break;
            }
        }
    }
}
