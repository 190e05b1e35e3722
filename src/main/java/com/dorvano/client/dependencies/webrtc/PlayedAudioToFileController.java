package com.dorvano.client.dependencies.webrtc;

import android.media.AudioFormat;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Writes played (incoming) WebRTC audio as raw 16-bit PCM, using the file, lock and executor from
 * the base class.
 */
public class PlayedAudioToFileController extends SamplesAudioToFileController implements JavaAudioDeviceModule.AudioReadyCallback {

    public PlayedAudioToFileController(ExecutorService executor) {
        super(executor);
        TAG = "SCREENRECORDING PlayedAudioToFileController";
        direction = "in";
        Log.d(TAG, "SCREENRECORDING PlayedAudioToFileController");
    }

    @Override
    public void onWebRtcAudioPlaySamplesReady(final JavaAudioDeviceModule.AudioSamples audioSamples) {

        // Buffers in any other encoding are dropped before the running check.
        if (audioSamples.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT) {
            Log.e(TAG, "Invalid audio format");
            return;
        }

        synchronized (lock) {
            if (!isRunning) {
                return;
            }
            // The file opens on the first buffer received while running, using that buffer's
            // sample rate and channel count. The byte counter restarts at that point.
            if (rawAudioFileOutputStream == null) {
                openRawAudioOutputFile(audioSamples.getSampleRate(), audioSamples.getChannelCount());
                fileSizeInBytes = 0;
            }
        }
        // The write runs on the executor outside the lock, so the stream is checked again there.
        executor.execute(() -> {
            if (rawAudioFileOutputStream != null) {
                try {
                    // Samples beyond the size cap are dropped.
                    if (fileSizeInBytes < 58348800L) {
                        rawAudioFileOutputStream.write(audioSamples.getData());
                        fileSizeInBytes += audioSamples.getData().length;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Failed to write audio to file: " + e.getMessage());
                }
            }
        });
    }
}
