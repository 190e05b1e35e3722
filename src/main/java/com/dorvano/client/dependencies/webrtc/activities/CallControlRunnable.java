/*
 * Applies one call-control change to a CallActivity, chosen by an action code and a single boolean
 * whose meaning depends on that code. Most codes pass the flag straight to a session or activity
 * setter. Code 1 nudges a clamped camera offset, code 4 runs a fixed sequence of UI refreshes, and
 * code 6 records torch state only after the switch succeeds.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.assistance.AssistanceSession;
import com.dorvano.video.InputManager;

public final class CallControlRunnable implements Runnable {
    public final CallActivity activity;
    public final boolean enabled;
    public final int action;

    public CallControlRunnable(CallActivity activity, boolean enabled, int action) {
        this.action = action;
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override //Runnable
    public final void run() {
        switch (action) {
            case 0:
                this.activity.assistanceSession.setSpeaking(enabled);
                break;

            case 1:
                CallActivity getActivity = this.activity;
                // Steps the offset up by 0.2 when enabled and down by 0.2 otherwise, clamped to
                // [-1, 1]; for example, 0.9 + 0.2 becomes 1.0, and -1.0 - 0.2 stays at -1.0.
                float cameraOffset = Math.min(Math.max(-1.0F, getActivity.cameraOffsetY + (enabled ? 0.2F : -0.2F)), 1.0F);
                // The stored offset is written before InputManager is told, so the next step
                // starts from the clamped value.
                getActivity.cameraOffsetY = cameraOffset;
                InputManager.setCameraOffsetY(cameraOffset);
                break;

            case 2: {
                AssistanceSession session = this.activity.assistanceSession;
                boolean enabled = this.enabled;
                // Turning translation off first sets sending-message to true; turning it on leaves
                // that flag unchanged.
                if (!enabled) {
                    session.setSendingMessage(true);
                }
                session.setTranslating(enabled);
                break;
            }

            case 3:
                CallActivity.applyVideoEnabled(activity, enabled);
                break;

            case 4:
                CallActivity target = this.activity;
                target.setFullscreen(enabled);
                // After fullscreen changes, menus and the active tool are cleared, then the
                // toolbar, controls and layout are refreshed in that order.
                target.hideMenus();
                target.setActiveTool(null);
                target.updateToolbar();
                target.updateControls();
                target.updateLayout();
                break;

            case 5:
                CallActivity.applyAudioEnabled(activity, enabled);
                break;

            case 6:
                CallActivity torchActivity = this.activity;
                // The torch flag is recorded only when switchTorch returns true, so a failed
                // switch keeps the previous state.
                if (torchActivity.switchTorch(enabled)) {
                    torchActivity.setTorchEnabled(enabled);
                }
                break;

            case 7:
                CallActivity.applyRecordingEnabled(activity, enabled);
                break;

            case 8:
                CallActivity.applyScreenSharingEnabled(activity, enabled);
                break;
            
            // Code 9 and any other code without a case set the pointer.
            default:
                CallActivity.applyPointerEnabled(activity, enabled);
                break;
        }
    }
}
