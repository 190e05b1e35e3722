/*
 * Waits for the system's set of active audio recordings to reach a target state, then runs a
 * one-shot block kept in a Hook. isResuming picks the target, and once the target is met the
 * callback logs, unregisters itself from the AudioManager and runs the block.
 */
package com.dorvano.client.layout.activities;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import android.media.AudioManager;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.List;
import java.util.Locale;

public final class VoiceRecognitionCallback extends AudioManager.AudioRecordingCallback {

    final CustomerActivity activity;
    final AudioManager audioManager;
    final LogTagSupplier context;
    final Hook hook;
    final boolean isResuming;

    public VoiceRecognitionCallback(CustomerActivity activity, Hook hook, boolean isResuming, LogTagSupplier context, AudioManager audioManager) {
        super();
        this.activity = activity;
        this.hook = hook;
        this.isResuming = isResuming;
        this.context = context;
        this.audioManager = audioManager;
    }

    @Override
    public final void onRecordingConfigChanged(List configs) {
        super.onRecordingConfigChanged(configs);
        final Blocks.Block callback = (Blocks.Block) hook.get();
        if (callback != null) {
            final int size = configs.size();
            // Resuming waits for an active recording, pausing waits until none is left.
            if ((isResuming && size != 0) || (!isResuming && size == 0)) {
                // The hook is emptied before the block runs, so any later config change delivered
                // to this callback finds null and does nothing, which keeps the block one-shot.
                hook.set(null);
                Logger2.logInfo(context, String.format(Locale.US, "Toggled ThirdEye voice recognition. [isResuming = '%s']", isResuming));
                audioManager.unregisterAudioRecordingCallback(this);
                callback.b();
            }
        }
    }
}
