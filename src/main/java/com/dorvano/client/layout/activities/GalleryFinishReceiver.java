package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the gallery screen it belongs to when the finish broadcast arrives.
 */
public final class GalleryFinishReceiver extends BroadcastReceiver {
    private final Activity activity;

    public GalleryFinishReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.finish();
    }
}
