/*
 * A deferred action whose two untyped slots are cast according to kind, which runs from 0 to 4
 * plus a default. A wrong pairing of kind and arguments fails only when b runs, with
 * ClassCastException. Kinds 3 and 4 reach their WebRtcMeetingActivity through a WeakReference and
 * skip the work once it has been collected. Kind 0 and the default hold their activity as a strong
 * reference.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.Manifest;

import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.ChatMessage2;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.rtc.core.RtcClient;
import utils.BackgroundExecutor;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Deferred action; {@code kind} selects how {@code first} and {@code second} are used.
 */
public final class DeferredActionBlock implements Blocks.Block {
    public final Object first;
    public final Object second;
    public final int kind;

    public DeferredActionBlock(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void b() {
        switch (kind) {
            case 0: {
                CallActivity activity = (CallActivity) first;
                JSONObject payload = (JSONObject) second;
                RtcClient client = activity.getRtcClient();
                // Without an RTC client the payload is dropped, since the message needs the
                // client's peer id as its address.
                if (client != null) {
                    activity.sendOutgoingMessage(new AssistanceOutgoingMessage(client.getPeerId(), payload));
                }
                break;
            }
            case 1: {
                LogTagSupplier logger = (LogTagSupplier) first;
                Blocks.Block completionBlock = (Blocks.Block) second;
                Logger2.logInfo(logger, "Assistance stopped.");
                // The completion runs only after the log line is written.
                completionBlock.b();
                break;
            }
            case 2: {
                String[] array = (String[]) first;
                Blocks.Completion completion = (Blocks.Completion) second;
                // The array must have at least one element, or this throws
                // ArrayIndexOutOfBoundsException; a null first element is reported as an error
                // with code -1 in CallActivity.ERROR_DOMAIN.
                String path = array[0];
                if (path == null) {
                    completion.executeWithError(new com.jackfelle.jfkit.data.Error(-1, CallActivity.ERROR_DOMAIN, null, null), false);
                } else {
                    completion.executeWithResult(path);
                }
                break;
            }
            case 3: {
                WeakReference activityRef = (WeakReference) first;
                WeakActivityBlock block = (WeakActivityBlock) second;
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) activityRef.get();
                if (activity != null) {
                    PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                            new LocationCallback(activity, 0, block));
                }
                break;
            }
            case 4: {
                WeakReference activityRef = (WeakReference) first;
                LocationCallback callback = (LocationCallback) second;
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) activityRef.get();
                if (activity != null) {
                    // The work is handed to BackgroundExecutor as ActivityDispatchRunnable kind 1,
                    // so it does not run on the caller's thread.
                    BackgroundExecutor.submit(new ActivityDispatchRunnable(activity, callback, 1));
                }
                break;
            }
            default: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity) first;
                ChatMessage2 msg = (ChatMessage2) second;
                activity.sendChatEntry(msg);
            }
        }
    }
}
