/*
 * Runs after a check step and decides, from values left in hooks, whether to download the app skin
 * for one company code. An error in the check hook finishes the pending operation taken from the
 * error hook. A missing decision reports a MISSING_DATA error to the completion, and false runs
 * onSkipped at once. True submits a NetworkCallback of kind 5, whose success is handled by
 * CompanySkinUpdate.
 */
package com.dorvano.client.application;

import app.chat.requests.CustomerNetworkManager;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.Logger2;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.NetworkCallback;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.Locale;

/**
 * Decides whether the app skin of a company code is downloaded and starts the download.
 */

public final class AppSkinDownloadBlock implements Blocks.Block {

    /**
     * Holds the error from the earlier step, and any non-null value counts as failure. On that
     * path the completion is never called.
     */
    public final Hook checkHook;
    public final Hook errorHook;
    public final Hook valueHook;
    public final androidx.camera.extensions.d_2 completion;
    public final String companyCode;
    public final HookBlock onSkipped;
    public final Hook skinHook;
    public final Hook companiesHook;

    public AppSkinDownloadBlock(Hook checkHook, Hook errorHook, Hook valueHook, androidx.camera.extensions.d_2 completion, String companyCode, HookBlock onSkipped, Hook skinHook, Hook companiesHook) {
        this.checkHook = checkHook;
        this.errorHook = errorHook;
        this.valueHook = valueHook;
        this.completion = completion;
        this.companyCode = companyCode;
        this.onSkipped = onSkipped;
        this.skinHook = skinHook;
        this.companiesHook = companiesHook;
    }

    @Override
    public final void b() {
        Object error = this.checkHook.get();
        if (error != null) {
            AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) this.errorHook.get());
            return;
        }

        Boolean shouldDownload = (Boolean) this.valueHook.get();

        androidx.camera.extensions.d_2 completion = this.completion;
        if (shouldDownload == null) {
            completion.i(ErrorFactory.create(ErrorCode.MISSING_DATA,
                    "Missing should download value."));

            return;
        }

        String companyCode = this.companyCode;

        HookBlock onSkipped = this.onSkipped;
        if (!shouldDownload) {
            Logger2.log("AppSkin",String.format(Locale.US,
                    "Skipping app skin updates. [companyCode = '%s']", companyCode));
            onSkipped.b();
            return;
        }

        Logger2.log("AppSkin",String.format(Locale.US,
                "Downloading app skin updates. [companyCode = '%s']", companyCode));

        CustomerCoreManager core = CustomerCoreManager.getInstance();
        CustomerNetworkManager manager = (CustomerNetworkManager) core.getNetworkManager();

        // onSkipped is reused as CompanySkinUpdate's finish callback, so it runs on the skip path
        // and again after an install. companiesHook fills the dateHook parameter, so the Date for
        // the update is read from it.
        Blocks.Completion skinCompletion = new Blocks.Completion<>(new CompanySkinUpdate(
                this.skinHook, companyCode, this.companiesHook, onSkipped), completion);

        // The network block and the ResponseHandler of kind 1 share the same skinCompletion, which
        // pairs the success handler with this block's completion.
        manager.getExecutor().execute(

                new NetworkCallback(
                        companyCode, skinCompletion, 5),

                new com.dorvano.assistance.speech.ResponseHandler(1, skinCompletion));
    }
}
