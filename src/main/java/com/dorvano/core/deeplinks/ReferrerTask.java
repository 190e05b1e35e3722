package com.dorvano.core.deeplinks;

import android.net.Uri;
import android.text.TextUtils;

import com.android.installreferrer.api.ReferrerDetails;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.Logger2;

/**
 * Ends a Play Store install-referrer request: the connection is closed first (connectionBlock),
 * then the completion gets the deep link read from the referrer, or the failure.
 */
public final class ReferrerTask implements Blocks.SuccessBlock<ReferrerDetails>, Blocks.FailureBlock
{
    public static final String SOURCE = "Install Referrer";

    private final Blocks.Block connectionBlock;
    private final Blocks.Completion completion;

    public ReferrerTask(Blocks.Block connectionBlock, Blocks.Completion completion)
    {
        this.connectionBlock = connectionBlock;
        this.completion = completion;
    }

    /** The referrer is a URL or, as the Play Store hands it on, a bare query string. */
    public static DeepLink parse(String referrer)
    {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        Uri uri = Uri.parse(referrer.contains("://") ? referrer : "?" + referrer);
        return new DeepLink(uri, SOURCE);
    }

    @Override
    public void a_5(ReferrerDetails details)
    {
        connectionBlock.b();
        String referrer = details == null ? null : details.getInstallReferrer();
        Logger2.log("AppLinks", "Install referrer received. [referrer = '" + referrer + "']");
        DeepLink deepLink = parse(referrer);
        if (deepLink == null) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "No install referrer."), false);
            return;
        }
        if (!deepLink.isValid()) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.INVALID_DATA, "Install referrer names no assistance."), false);
            return;
        }
        completion.executeWithResult(deepLink);
    }

    @Override
    public void i(Throwable error)
    {
        connectionBlock.b();
        completion.executeWithError(error, false);
    }
}
