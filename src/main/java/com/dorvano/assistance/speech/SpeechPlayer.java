/*
 * Plays a WAV file through an Android AudioTrack, with the writing done on a worker thread. play
 * stores the file, the completion and the delay, then startTrack opens the file, builds and starts
 * the track, and launches writeFrames on a new thread. stop and restart set the volatile
 * stopRequested flag, join the worker, and only then release the track, so the worker never writes
 * to a released track. stop runs the stored completion, and the worker posts a finished task when
 * it ends without being stopped.
 */
package com.dorvano.assistance.speech;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.dorvano.client.utilities.WavFile;
import com.dorvano.client.utilities.WavFileException;
import com.dorvano.roots.AudioComponent;

import utils.BackgroundExecutor;
import app.dispatch.Logger2;
import app.media.PlaybackFinishedTask;
import app.runtime.TaskRunnable;

import java.io.File;
import java.io.IOException;

public final class SpeechPlayer extends AudioComponent {
    /**
     * Chunk size in frames for each read, taken from the built track.
     */
    private int bufferSizeFrames;
    private int frameCount;
    private Thread thread;
    /**
     * Milliseconds the worker waits after the track has drained, before reporting completion.
     */
    private long startOffset;
    private File file;
    /**
     * Run once by stop and then cleared.
     */
    private Runnable onFinished;
    private AudioTrack track;
    /**
     * True from play until stop; restart keeps it true.
     */
    private boolean playing;
    /**
     * Volatile because the caller's thread writes it and the worker polls it.
     */
    private volatile boolean stopRequested;

    /**
     * The thread reference is cleared even if the join was interrupted.
     */
    public static void joinThread(SpeechPlayer player, Thread thread) {
        try { thread.join(); } catch ( InterruptedException e ) {
            Logger2.warning(player, "Join interrupted.");
        }
        player.thread = null;
    }

    // Runs on the worker thread: streams the file into the track, waits for the track to drain
    // and for the extra delay, then reports completion unless playback was stopped.
    public static void writeFrames(
            SpeechPlayer player,
            int bufferSize,
            int frameCount,
            WavFile reader,
            AudioTrack track,
            long startOffset
    ) {
        int index = 0;
        short[] buffer = new short[bufferSize];
        int result;
        boolean failed = false;
        // Example: 10000 frames with a 4096-frame buffer reads 4096, 4096 and 1808 frames, unless
        // a stop request ends the loop early.
        while (!(index >= frameCount || player.stopRequested)) {
            int count = Math.toIntExact(reader.getFramesRemaining());
            count = Math.min(bufferSize, count);
            try {
                result = reader.readFrames(buffer, count);
            } catch (IOException | WavFileException exception) {
                Logger2.failure(player, "Failed to read frames from file.");
                result = -1;
            }
            if (result < 0) {
                Logger2.errorFormat(player, "Failed to read chunk from file. [result = '%d']", result);
                failed = true;
                break;
            }
            // The short count written is added to index, so a partial write shortens the progress
            // made in this pass.
            result = track.write(buffer, 0, result);
            if (result < 0) {
                Logger2.errorFormat(player, "Failed to write chunk to track. [result = '%d']", result);
                failed = true;
                break;
            }
            index += result;
        }
        try { reader.close(); } catch (IOException exception) {
            Logger2.warning(player, "Failed to close WAV file.");
        }
        if (!failed) {
            boolean interrupted = false;
            // Polls every 100 ms until the playback head reaches the last frame. This wait is
            // skipped after a read or write failure.
            while (track.getPlaybackHeadPosition() < frameCount && !player.stopRequested) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Logger2.warning(player, "Sleep interrupted.");
                    interrupted = true;
                    break;
                }
            }
            // The extra delay is skipped if the drain wait was interrupted.
            if (!interrupted && startOffset > 0) {
                long currentTime = System.currentTimeMillis() + startOffset;
                while (System.currentTimeMillis() < currentTime && !player.stopRequested) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                        Logger2.warning(player, "Sleep interrupted.");
                        break;
                    }
                }
            }
        }
        // A stopped player reports nothing here, because stop runs the completion itself.
        if (!player.stopRequested) {
            BackgroundExecutor.post(new PlaybackFinishedTask(15, player));
        }
    }

    @Override
    public final String getName() {
        return "SpeechPlayer";
    }

    public final void startTrack(File file) {
        WavFile reader = null;
        try { reader = WavFile.openWavFile(file); } catch ( IOException | WavFileException e) {
            Logger2.failure(this, "Failed to open WAV file.");
        }
        // An unreadable file stops playback, which runs any pending completion.
        if ( reader == null ) { stop(); } else {
            int sampleRate = Math.toIntExact(reader.getSampleRate());
            // The raw values are Android's constants for mono output and 16-bit PCM, matching the
            // short buffer used by writeFrames.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, 4, 2);
            AudioTrack track = null;
            if ( minBufferSize <= 0 ) {
                Logger2.error(this, "Failed to calculate buffer size!");
                try { reader.close(); } catch ( IOException e ) {
                    Logger2.warning(this, "Failed to close WAV file.");
                }
            }
            else {
                var audioAttributes = new AudioAttributes.Builder();
                // Speech content, voice-communication usage and streaming mode, so the track can
                // be fed chunk by chunk.
                audioAttributes.setContentType(1);
                audioAttributes.setUsage(2);
                var audioFormat = new AudioFormat.Builder();
                audioFormat.setChannelMask(4);
                audioFormat.setEncoding(2);
                audioFormat.setSampleRate(sampleRate);
                var audioBuilder = new AudioTrack.Builder();
                audioBuilder.setAudioAttributes(audioAttributes.build());
                audioBuilder.setAudioFormat(audioFormat.build());
                audioBuilder.setBufferSizeInBytes(minBufferSize);
                audioBuilder.setTransferMode(1);
                track = audioBuilder.build();
                this.bufferSizeFrames = track.getBufferSizeInFrames();
                this.frameCount = Math.toIntExact(reader.getNumFrames());
                this.track = track;
                track.play();
            }
            if ( track == null ) { stop(); } else {
                // Reset only after any earlier worker has been joined, so an old worker cannot see
                // the flag cleared.
                this.stopRequested = false;
                // Copies the fields into locals so the worker keeps its own values even if the
                // fields change later.
                int bufferSize1 = this.bufferSizeFrames;
                int frameCount = this.frameCount;
                var reader1 = reader;
                AudioTrack track1 = track;
                long start = this.startOffset;
                this.thread = new Thread(() -> {
                    writeFrames(this, bufferSize1, frameCount, reader1, track1, start);
                }, "SpeechPlayer.worker");
                this.thread.start();
            }
        }
    }

    public final void play(File file, long startOffsetMillis, TaskRunnable completion) {
        // Replacing a playback first stops it, which runs the previous completion.
        if ( this.playing ) { stop(); }
        this.playing = true;
        Logger2.info(this, "Playback started.");
        this.onFinished = completion;
        this.startOffset = startOffsetMillis;
        this.file = file;
        startTrack(file);
    }

    public static void releaseTrack(SpeechPlayer player, AudioTrack track) {
        track.stop();
        track.release();
        player.track = null;
    }

    /**
     * Joins the worker before releasing the track, so no write can hit a released track. The
     * completion runs on the caller's thread.
     */
    public final void stop() {
        if (!playing) { return; }
        this.stopRequested = true;
        Thread thread = this.thread;
        if (thread != null) { joinThread(this, thread); }
        var track = this.track;
        if (track != null) { releaseTrack(this, track); }
        this.file = null;
        this.playing = false;
        Logger2.info(this, "Playback stopped.");
        Runnable callback = this.onFinished;
        if (callback != null) {
            callback.run();
            this.onFinished = null;
        }
    }

    /**
     * Starts the same file again from its first frame, keeping playing and the pending completion.
     */
    public final void restart() {
        if (!this.playing) { return; }
        var file = this.file;
        if ( file == null ) { return; }
        Logger2.info(this, "Playback restarted.");
        this.stopRequested = true;
        Thread thread = this.thread;
        if ( thread!= null ) { joinThread(this, thread); }
        var track = this.track;
        if ( track != null ) { releaseTrack(this, track); }
        startTrack(file);
    }
}
