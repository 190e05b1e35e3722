/*
 * Handles a failed image upload by retrying through the owning activity before giving up. taskId
 * picks the activity class: 0 customer, 1 expert-as-customer, any other id expert. Each branch
 * logs the failure. While retryCount is below 3 and the activity still exists, it calls
 * uploadImage again with the count raised by one and the same getter, date, location and
 * completion. Otherwise the error goes to the completion.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class ImageUploadFailureBlock implements Blocks.FailureBlock {

    public final int taskId;
    public final LogTagSupplier logger;
    /**
     * Compared with 3: counts 0, 1 and 2 retry, so a first attempt at 0 allows three retries
     * before the error is delivered.
     */
    public final int retryCount;
    /**
     * Once the activity is collected, no retry is made and the error goes straight to the
     * completion.
     */
    public final WeakReference activityRef;
    public final Utilities.Getter getter;
    public final Date date;
    public final Location location;
    public final Blocks.Completion completion;

    public ImageUploadFailureBlock(LogTagSupplier logger, int retryCount, WeakReference activityRef,
                            Utilities.Getter getter, Date date, Location location,
                            Blocks.Completion completion, int taskId) {
        this.taskId = taskId;
        this.logger = logger;
        this.retryCount = retryCount;
        this.activityRef = activityRef;
        this.getter = getter;
        this.date = date;
        this.location = location;
        this.completion = completion;
    }

    @Override
    public void i(Throwable error) {
        switch (taskId) {

            case 0: {
                int defaultMode = CustomerAssistanceActivity.DEFAULT_MODE;
                Logger2.error(logger, "Failed to upload the image.");
                int count = retryCount;
                if (count < 3) {
                    CustomerAssistanceActivity activity = (CustomerAssistanceActivity) activityRef.get();
                    if (activity != null) {
                        Logger2.info(logger, "Retrying to upload the image.");
                        activity.uploadImage(getter, date, location, count + 1, completion);
                        // The return keeps this failure from reaching the completion; the retry
                        // carries the same completion forward.
                        return;
                    }
                }
                completion.executeWithError(error, false);
                break;
            }

            case 1: {
                int defaultMode = ExpertAsCustomerAssistanceActivity.DEFAULT_MODE;
                Logger2.error(logger, "Failed to upload the image.");
                int count = retryCount;
                if (count < 3) {
                    // Same retry rule as case 0, for the expert-as-customer activity.
                    ExpertAsCustomerAssistanceActivity activity = (ExpertAsCustomerAssistanceActivity) activityRef.get();
                    if (activity != null) {
                        Logger2.info(logger, "Retrying to upload the image.");
                        activity.uploadImage(getter, date, location, count + 1, completion);
                        return;
                    }
                }
                completion.executeWithError(error, false);
                break;
            }

            default: {
                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                Logger2.error(logger, "Failed to upload the image.");
                int count = retryCount;
                if(count < 3) {
                    // Same retry rule, for the expert activity, which every id other than 0 and 1
                    // selects.
                    ExpertAssistanceActivity activity = (ExpertAssistanceActivity) activityRef.get();
                    if(activity != null) {
                        Logger2.info(logger, "Retrying to upload the image.");
                        activity.uploadImage(getter, date, location, count+1, completion);
                        return;
                    }
                }
                completion.executeWithError(error, false);
            }
        }
    }
}
