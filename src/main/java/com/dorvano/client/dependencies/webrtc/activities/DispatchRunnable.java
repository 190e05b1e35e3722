package com.dorvano.client.dependencies.webrtc.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import androidx.camera.core.CameraControl;

import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.jackfelle.jfkit.data.Blocks;

import camera.CameraSession;
import camera.CaptureCallback;
import camera.CaptureTask;
import messaging.NotificationPrefs;
import app.rtc.core.RtcClient;
import app.tasks.CompletionSource;

/**
 * Runnable carrying two objects and a flag; {@code kind} selects the work done.
 */
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;
    public final boolean flag;

    /**
     * Both constructors set the same fields and differ only in parameter order.
     */
    public DispatchRunnable(Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    public DispatchRunnable(Object first, boolean flag, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.flag = flag;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                WebRtcMeetingActivity.applyMessenger((WebRtcMeetingActivity) this.first, (AssistanceContext) this.second, this.flag);
                break;
            }
            case 1: {
                Context context = (Context) this.first;
                boolean useExisting = this.flag;
                CompletionSource src = (CompletionSource) this.second;
                try {
                    // Outside a binder transaction this returns the app's own uid. Any other
                    // caller only gets an error logged, and notification state is left unchanged.
                    int uid = Binder.getCallingUid();
                    boolean trusted = uid == context.getApplicationInfo().uid;
                    if (!trusted) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    } else {
                        SharedPreferences.Editor editor = NotificationPrefs.getPreferences(context).edit();
                        // The initialized flag is saved before the notification delegate is
                        // changed.
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();

                        NotificationManager manager = context.getSystemService(NotificationManager.class);
                        if (useExisting) {
                            com.facebook.react.uimanager.b_2.j(manager);
                        } else if ("com.google.android.gms".equals(manager.getNotificationDelegate())) {
                            com.facebook.react.uimanager.b_2.w(manager);
                        }
                    }
                } finally {
                    // The source always completes with null, even if the work above throws, so
                    // waiters are never left pending.
                    src.trySetResult(null);
                }
                break;
            }
            case 2: {
                RtcClient client = (RtcClient) this.first;
                boolean value = this.flag;
                Blocks.Block block = (Blocks.Block) this.second;
                RtcClient.updateState(client, value, block);
                break;
            }
            case 3: {
                CameraSession session = (CameraSession) this.first;
                boolean enabled = this.flag;
                androidx.concurrent.futures.b_2 holder = (androidx.concurrent.futures.b_2) second;
                // The previous capture callback is removed first, so at most one is registered at
                // a time.
                session.control.removeCaptureCallback(session.captureCallback);
                session.enabled = enabled;
                // An inactive camera fails the holder with OperationCanceledException, but the
                // enabled value is still stored.
                if (!session.active) {
                    holder.d(new CameraControl.OperationCanceledException("Camera is not active."));
                } else {
                    long timestamp = session.control.getTimestamp();
                    // The field is updated so the next run removes this callback.
                    CaptureCallback callback = session.captureCallback = new CaptureCallback(session, timestamp, holder);
                    session.control.addCaptureCallback(callback);
                }
                break;
            }
            default: {
                CaptureTask task = (CaptureTask) this.first;
                task.execute((androidx.concurrent.futures.b_2) this.second, this.flag);
                break;
            }
        }
    }
}
