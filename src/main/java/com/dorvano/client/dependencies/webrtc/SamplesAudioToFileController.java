package com.dorvano.client.dependencies.webrtc;

import android.media.AudioFormat;
import android.util.Log;

import com.dorvano.roots.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Writes recorded (outgoing) WebRTC audio as raw 16-bit PCM while running. The file is kept until
 * reset, so the recording can be uploaded after the call. PlayedAudioToFileController does the
 * same for the played audio.
 */
public class SamplesAudioToFileController {

    protected String TAG = "SCREENRECORDING SamplesAudioToFileController";
    protected String direction = "out";
    protected final Object lock = new Object();
    protected final ExecutorService executor;
    protected boolean isRunning;
    protected OutputStream rawAudioFileOutputStream;
    protected long fileSizeInBytes;
    private File file;

    public SamplesAudioToFileController(ExecutorService executor) {
        this.executor = executor;
    }

    public boolean start() {
        synchronized (lock) {
            isRunning = true;
        }
        return true;
    }

    public void stop() {
        synchronized (lock) {
            isRunning = false;
            if (rawAudioFileOutputStream != null) {
                try {
                    rawAudioFileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close file with saved audio: " + e.getMessage());
                }
                rawAudioFileOutputStream = null;
            }
        }
    }

    public File getFile() {
        synchronized (lock) {
            return file;
        }
    }

    /**
     * Deletes the recorded file; the next start writes a new one.
     */
    public void reset() {
        synchronized (lock) {
            if (file != null && !file.delete()) {
                Log.w(TAG, "Failed to delete file with saved audio: " + file);
            }
            file = null;
        }
    }

    public void onWebRtcAudioRecordSamplesReady(final JavaAudioDeviceModule.AudioSamples audioSamples) {
        writeSamples(audioSamples);
    }

    /**
     * Appends 16-bit PCM samples to the file, opening it on the first buffer while running.
     */
    protected final void writeSamples(final JavaAudioDeviceModule.AudioSamples audioSamples) {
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
        // The write runs later on the executor, so the stream is checked again there under the lock.
        executor.execute(() -> {
            synchronized (lock) {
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
            }
        });
    }

    /**
     * The file name tells the direction, sample rate and channel count, which raw PCM doesn't carry.
     */
    protected void openRawAudioOutputFile(int sampleRate, int channelCount) {
        File output = new File(AppContext.getContext().getCacheDir(), "audio_" + direction + "_16bits_"
                + sampleRate + "Hz" + (channelCount == 1 ? "_mono" : "_stereo") + ".pcm");
        try {
            rawAudioFileOutputStream = new FileOutputStream(output);
            file = output;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to open audio output file: " + e.getMessage());
        }
    }
}
