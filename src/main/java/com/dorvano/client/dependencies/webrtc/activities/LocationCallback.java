/*
 * Implements several callback interfaces in one class, where the integer type decides what each
 * callback does with the target and payload set at construction. a_5 handles translation settings,
 * restarting an expert assistance connection with a new RtcClient, permission results, location
 * updates, chat messages from broadcasts, scanned barcodes and, by default, location errors. f
 * requests a location once permission is known, building types 8 and 12 itself. Type 12's i then
 * hands a type-13 instance to Utilities.q, and the default branch of a_5 turns the error into a
 * code and message for the assistance context. d forwards image-save results, and onPoint3D turns
 * an AR point into a completion result.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.client.dependencies.webrtc.util.LooperExecutor;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.data.ActionData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.roots.BaseActivity;
import com.dorvano.video.backend.InputBackendTracker;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.BackgroundExecutor;
import location.LocationService;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.rtc.core.RtcClient;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationCallback implements Blocks.BlockWithBoolean, Blocks.SuccessBlock, Utilities.IfLetBlock, Blocks.BlockWithObject, Blocks.FailureBlock, Blocks.CompletionBlock, InputBackendTracker.PointImmersionListener {

    public final int type;
    public final Object target;
    public final Object payload;

    /**
     * target, payload and the callback's value mean different things for each type. Each branch
     * casts them as it needs, so a wrong combination fails with ClassCastException.
     */
    public LocationCallback(Object target, int type, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void a_5(Object value) {
        int type = this.type;
        Object target = this.target;
        Object payload = this.payload;
        switch (type) {
            case 1: {
                // Types 1 and 3 do the same work for ExpertAsCustomerAssistanceActivity and
                // ExpertAssistanceActivity: they log through the payload's tag and push the new
                // settings to the speech controller.
                CallActivity callActivity = (ExpertAsCustomerAssistanceActivity) target;
                LogTagSupplier logTagSupplier = (LogTagSupplier) payload;
                TranslationSettings translationSettings = (TranslationSettings) value;
                Logger2.info(logTagSupplier, "Chat room translation settings updated.");
                callActivity.speechController.setTranslationSettings(translationSettings);
                return;
            }
            case 2: {
                ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity) target;
                ActionData actionData = (ActionData) payload;
                PeerConnectionClient peerConnectionClient = (PeerConnectionClient) value;
                Logger2.info(expertAssistanceActivity, "WEBRTC Starting new RTC connection.");
                // The peer connection client is reset and given this activity's connection events
                // before the new RtcClient is built and the connection is started.
                peerConnectionClient.reset();
                peerConnectionClient.setEventListener(expertAssistanceActivity.connectionEvents);
                // The new RTC client talks to the same peer as the first (the customer's code).
                String sessionId = actionData.companyCode;
                // A missing peer code becomes an empty string before it reaches the RtcClient.
                if (sessionId == null) {
                    sessionId = "";
                }
                // One weak reference is shared by the three callbacks passed to the RtcClient:
                // ActivityCallbacks types 14 and 15 and WeakActivityBlock type 3.
                WeakReference weakReference = new WeakReference(expertAssistanceActivity);
                RtcClient rtcClient = new RtcClient(sessionId, expertAssistanceActivity, new LooperExecutor(), new ActivityCallbacks(weakReference, 14), new ActivityCallbacks(weakReference, 15), new WeakActivityBlock(weakReference, 3));
                // The client is installed on the activity before startConnection runs.
                expertAssistanceActivity.setRtcClient(rtcClient);
                expertAssistanceActivity.startConnection();
                return;
            }
            case 3: {
                ExpertAssistanceActivity expertAssistanceActivity2 = (ExpertAssistanceActivity) target;
                LogTagSupplier logTagSupplier = (LogTagSupplier) payload;
                TranslationSettings translationSettings = (TranslationSettings) value;
                Logger2.info(logTagSupplier, "Chat room translation settings updated.");
                expertAssistanceActivity2.speechController.setTranslationSettings(translationSettings);
                return;
            }
            case 4: {
                List list = (List) payload;
                WeakReference activityRef = (WeakReference) target;
                Map map = (Map) value;
                // If the activity has been collected, the permission result is dropped. Otherwise
                // AssistanceTaskRunnable type 2 checks it on the UI thread.
                CallActivity callActivity = (CallActivity) activityRef.get();
                if (callActivity != null) {
                    callActivity.runOnUiThread(new AssistanceTaskRunnable(list, map, callActivity));
                    return;
                }
                return;
            }
            case 8: {
                WeakReference activityRef = (WeakReference) target;
                Blocks.Completion completion = (Blocks.Completion) payload;
                Location location = (Location) value;
                Object activity = activityRef.get();
                // The activity update is skipped once the activity is gone, but the completion
                // still receives the location.
                if (activity != null) {
                    CallActivity.updateLocation(location, (CallActivity) activity);
                }
                completion.executeWithResult(location);
                return;
            }
            case 9: {
                Intent intent = (Intent) target;
                CallActivity callActivity = (CallActivity) payload;
                ChatRoomMessage message = (ChatRoomMessage) value;
                // Reached from MeetingBroadcastReceiver. getStringExtra returns null when TITLE is
                // absent. The message is shown from the background executor through
                // AssistanceTaskRunnable type 0.
                String title = intent.getStringExtra("TITLE");
                BackgroundExecutor.execute(new AssistanceTaskRunnable(0, message, callActivity, title));
                return;
            }
            case 10: {
                AtomicBoolean atomicBoolean = (AtomicBoolean) target;
                WeakReference activityRef = (WeakReference) payload;
                String barcode = (String) value;
                // getAndSet lets only the first barcode through. The flag is set even if the
                // activity is already gone, so later scans are dropped either way.
                if (!atomicBoolean.getAndSet(true)) {
                    WebRtcMeetingActivity webRtcMeetingActivity = (WebRtcMeetingActivity) activityRef.get();
                    if (webRtcMeetingActivity != null) {
                        // Sends the barcode first, then calls setAssistanceMode with
                        // BARCODE_SCANNING.
                        webRtcMeetingActivity.getAssistanceContext().sendMessage("barcode", barcode, false);
                        webRtcMeetingActivity.setAssistanceMode(AssistanceMode.BARCODE_SCANNING, false);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) target;
                Throwable throwable = (Throwable) payload; // failed location update
                WebRtcMeetingActivity loggingActivity = (WebRtcMeetingActivity) value;
                Logger2.error(loggingActivity, "Failed to update location.");
                // Maps the failure to a code for sendError. The CallActivity unsupported error
                // keeps code 1 with "Feature not supported.", a location-domain error with code 2
                // becomes 4 with "Request not authorized.", and any other Error or non-Error
                // throwable becomes 2 with "Request failed.". For example, an Error with code 2 in
                // domain "location" yields sendError(4, "Request not authorized.").
                int code = 1;
                String message;
                if (throwable instanceof Error) {
                    Error error = (Error) throwable;
                    int errorCode = error.getCode();
                    String domain = error.getDomain();
                    if (domain.equals(CallActivity.errorDomain) && errorCode == CallActivity.unsupportedErrorCode) {
                        message = "Feature not supported.";
                    } else if (domain.equals("location") && errorCode == 2) {
                        code = 4;
                        message = "Request not authorized.";
                    } else {
                        message = "Request failed.";
                        code = 2;
                    }
                } else {
                    message = "Request failed.";
                    code = 2;
                }
                activity.getAssistanceContext().sendError(code, message);
                return;
            }
        }
    }

    @Override
    public final void d(boolean success, Object obj, Throwable throwable) {
        // Passes the weak activity reference and bitmap stored at construction, plus the success
        // flag and the object cast to String, to CallActivity.onImageSaved; the throwable is not
        // forwarded.
        CallActivity.onImageSaved((WeakReference) this.target, (Bitmap) this.payload, success, (String) obj);
    }

    @Override
    public final void f(boolean granted) {
        WebRtcMeetingActivity webRtcMeetingActivity = (WebRtcMeetingActivity) this.target; // location permission
        WeakActivityBlock weakActivityBlock = (WeakActivityBlock) this.payload;
        // On denial, only the warning is logged and the payload's block is called; no location is
        // requested.
        if (!granted) {
            Logger2.warnFormat(webRtcMeetingActivity, "%s: permission not granted.", new Object[]{"android.permission.ACCESS_FINE_LOCATION"});
            weakActivityBlock.b();
            return;
        }
        Logger2.info(webRtcMeetingActivity, String.format(Locale.US, "%s: permission granted.", "android.permission.ACCESS_FINE_LOCATION"));
        WeakReference weakReference = new WeakReference(webRtcMeetingActivity);
        // successBlock (ActivityCallbacks type 11) and failureBlock (type 12, whose i reaches the
        // default branch) form the completion that both paths below use.
        ActivityCallbacks successBlock = new ActivityCallbacks(weakReference, 11);
        LocationCallback failureBlock = new LocationCallback(webRtcMeetingActivity, 12, weakReference);
        Blocks.Completion completion = new Blocks.Completion(successBlock, failureBlock);
        LocationService locationService = webRtcMeetingActivity.locationService;
        // With a location service, the request is handed to the background executor. The type-8
        // callback handles a Location result by updating the activity and then the completion, and
        // DispatchCallback type 3 holds the same completion.
        if (locationService != null) {
            Logger2.debug(webRtcMeetingActivity, "Requesting location update.");
            WeakReference activityRef = new WeakReference(webRtcMeetingActivity);
            LocationCallback updateCallback = new LocationCallback(activityRef, 8, completion);
            DispatchCallback runnable = new DispatchCallback(3, completion);
            Blocks.Completion locationCompletion = new Blocks.Completion(updateCallback, runnable);
            BackgroundExecutor.execute(new org.wonday.pdf.a_2(locationService, 24, locationCompletion));
            return;
        }
        // Without a location service, the Error carries the same domain and code that the default
        // branch of a_5 reports as "Feature not supported.".
        String domain = CallActivity.errorDomain;
        int code = CallActivity.unsupportedErrorCode;
        completion.a(new Error(code, domain, "Missing location manager.", null), OperationQueue.getMainQueue());
    }

    @Override
    public final void i(Throwable throwable) {
        switch (this.type) {
            case 5:
                // Types 5 and 7 handle failures when assistance stops. Type 7 logs and then calls
                // the stored block, so the follow-up still runs after the error.
                CallActivity.onStopFailed((LogTagSupplier) this.target, (WeakReference) this.payload);
                return;
            case 7: {
                LogTagSupplier logTagSupplier = (LogTagSupplier) this.target;
                Blocks.Block block = (Blocks.Block) this.payload;
                Logger2.warn(logTagSupplier, "Assistance stopped with errors.");
                block.b();
                return;
            }
            default: {
                WebRtcMeetingActivity activity = (WebRtcMeetingActivity) this.target; // location failure
                // Other types, including the type 12 built in f, wrap the throwable in a type-13
                // instance whose a_5 default branch reads it as the payload.
                Utilities.q((WeakReference) this.payload, new LocationCallback(activity, 13, throwable));
                return;
            }
        }
    }

    @Override
    public final void onPoint3D(float[] point) {
        WebRtcMeetingActivity activity = (WebRtcMeetingActivity) this.target; // ar immersion point
        Blocks.Completion completion = (Blocks.Completion) this.payload;
        // At least three components are needed and extra ones are ignored, so {1, 2, 3, 4} gives
        // Point3D(1, 2, 3). A null or shorter array fails the completion with code
        // Integer.MAX_VALUE and the activity's log name as the error domain.
        if (point != null && point.length >= 3) {
            completion.executeWithResult(new Geometry.Point3D((double) point[0], (double) point[1], (double) point[2]));
        } else {
            completion.executeWithError(new Error(Integer.MAX_VALUE, activity.getLogName(), null, null), false);
        }
    }
}
