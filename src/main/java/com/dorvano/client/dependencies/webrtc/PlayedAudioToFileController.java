/*
 * Receives WebRTC playback sample buffers and passes each one to the inherited writeSamples,
 * tagged with the "in" direction and its own log tag.
 */
package com.dorvano.client.dependencies.webrtc;

import android.util.Log;

import java.util.concurrent.ExecutorService;

import org.webrtc.audio.JavaAudioDeviceModule;

public class PlayedAudioToFileController extends SamplesAudioToFileController implements JavaAudioDeviceModule.AudioReadyCallback {

    public PlayedAudioToFileController(ExecutorService executor) {
        super(executor);
        TAG = "SCREENRECORDING PlayedAudioToFileController";
        // Sets the inherited direction field to "in" for played (received) audio before any
        // samples arrive.
        direction = "in";
        Log.d(TAG, "SCREENRECORDING PlayedAudioToFileController");
    }

    @Override
    public void onWebRtcAudioPlaySamplesReady(final JavaAudioDeviceModule.AudioSamples audioSamples) {
        writeSamples(audioSamples);
    }
}
