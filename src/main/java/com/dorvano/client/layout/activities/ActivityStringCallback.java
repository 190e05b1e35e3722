/*
 * Turns a string delivered by a jfkit block into a customer device registration on a weakly held
 * CustomerActivity, passing CustomerActivity.prefixName of that string and the stored text. The
 * tag only decides whether empty strings get through, and nothing happens if the activity has been
 * collected.
 */
package com.dorvano.client.layout.activities;

import android.text.TextUtils;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class ActivityStringCallback implements Blocks.BlockWithObject {

    public final int tag;
    public final WeakReference activityRef;
    public final String text;

    public ActivityStringCallback(WeakReference activityRef, String text, int tag) {
        super();
        this.activityRef = activityRef;
        this.text = text;
        this.tag = tag;
    }

    @Override
    public final void a_5(Object object) {
        // Tag 0 forwards any value, null or empty included, while tag 1 and every other tag drop
        // it: an empty string reaches registerCustomerDevice under tag 0 but is discarded under
        // tag 1.
        switch (tag) {
            case 0: {
                final String name = (String) object;
                final CustomerActivity activity = (CustomerActivity) activityRef.get();
                if ( activity != null ) {
                    activity.registerCustomerDevice(CustomerActivity.prefixName(name, text));
                }
                break;
            }
            case 1: {
                final String name = (String) object;
                // TextUtils.isEmpty is true for null as well as for a zero-length string.
                if (!TextUtils.isEmpty(name)) {
                    final CustomerActivity activity = (CustomerActivity) activityRef.get();
                    if ( activity != null ) {
                        activity.registerCustomerDevice(CustomerActivity.prefixName(name, text));
                    }
                }
                break;
            }
            default: {
                final String fullName = (String) object;
                if (!TextUtils.isEmpty(fullName)) {
                    final CustomerActivity activity = (CustomerActivity) activityRef.get();
                    if ( activity != null ) {
                        activity.registerCustomerDevice(CustomerActivity.prefixName(fullName, text));
                    }
                }
                break;
            }
        }
    }
}
