/*
 * Represents a server error, with its domain fixed to "Server", that carries a detail text, a
 * queue id and a list of action links. Static helpers log a failed decode of a network action and
 * pick such an error out of a throwable's cause chain.
 */
package com.dorvano.network.data.customer;

import app.dispatch.Logger2;

import models.ActionLink;

import com.google.android.gms.internal.measurement.t3_2;

import java.util.List;
import java.util.Locale;

public class AssistanceValidateQueuePINError extends com.jackfelle.jfkit.data.Error {
    public static final int DEFAULT_CODE = 0;

    public final String detail;

    public final String queueId;

    public final List<ActionLink> details;

    private static final String TAG = "AssistanceValidateQueuePINError";

    public AssistanceValidateQueuePINError (int code, String message, String detail, String queueId, List<ActionLink> details) {
        super (code, "Server", message, null);

        this.details = details;
        this.queueId = queueId;
        this.detail = detail;
    }

    public static void logDecodeFailure (String action, String result) {
        String openingLog = t3_2.l("Failed to decode network data action: ", action, ".");

        // With an empty result only the opening message is logged; otherwise the result is
        // appended in brackets after it.
        if (result.isEmpty()) {
            Logger2.error(TAG, openingLog);
        } else {
            Logger2.error(TAG, String.format(Locale.US, "%s [%s]", openingLog, result));
        }
    }

    /**
     * Recurses through getCause until a match or the end of the chain, returning null when none is
     * found.
     */
    public static AssistanceValidateQueuePINError findInCauseChain (Throwable cause) {
        if (cause == null) {
            return null;
        }

        if (cause instanceof AssistanceValidateQueuePINError) {
            return (AssistanceValidateQueuePINError) cause;
        }

        return findInCauseChain(cause.getCause());
    }
}
