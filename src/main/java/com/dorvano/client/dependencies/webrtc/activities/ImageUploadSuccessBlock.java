/*
 * Handles a successful image upload: logs the result under the activity kind chosen by taskId,
 * then passes the result unchanged to the completion.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import helpers.EditTextHelper;

public final class ImageUploadSuccessBlock implements Blocks.SuccessBlock {

    public final int taskId;
    public final LogTagSupplier logger;
    public final Blocks.Completion completion;

    public ImageUploadSuccessBlock(LogTagSupplier logger, Blocks.Completion completion, int taskId) {
        this.taskId = taskId;
        this.logger = logger;
        this.completion = completion;
    }

    @Override
    public void a_5(Object result) {
        switch (taskId) {

            case 0: {
                int defaultMode = CustomerAssistanceActivity.DEFAULT_MODE;
                // The result is cast to String, so a non-String result throws before the
                // completion runs.
                EditTextHelper.info("Image uploaded. [result = '", (String) result, "']",
                        logger);
                break;
            }

            case 1: {
                int defaultMode = ExpertAsCustomerAssistanceActivity.DEFAULT_MODE;
                EditTextHelper.info("Image uploaded. [result = '", (String) result, "']",
                        logger);
                break;
            }

            default: {
                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                EditTextHelper.info("Image uploaded. [result = '", (String) result, "']",
                        logger);
            }
        }
        // Runs for every taskId, after logging, with the original object rather than the cast
        // string.
        completion.executeWithResult(result);
    }
}
