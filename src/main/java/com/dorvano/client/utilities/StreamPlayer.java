/*
 * Plays a whole WavFile through a streaming AudioTrack. It creates and starts the track under the
 * object lock, reads all remaining frames into one array and writes it. It then stops the track,
 * sleeps for the estimated unplayed time, releases the track and closes the file. interrupt may
 * run from another thread to pause, flush and release the current track. The shared audioTrack
 * field is guarded by this object's monitor.
 */
package com.dorvano.client.utilities;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;

/**
 * A player for audio streams. Can be interrupted.
 */
public final class StreamPlayer {

    private final String TAG = "StreamPlayer";
    private final int DEFAULT_SAMPLE_RATE = 22050;
    private AudioTrack audioTrack;

    public void playStream(WavFile wavStream) throws IOException, WavFileException {
        AudioTrack track = null;
        try {
            synchronized (this) {
                initPlayer((int)wavStream.getSampleRate(), wavStream.getNumChannels());
                // A local reference keeps this call's track even if interrupt nulls the field
                // meanwhile.
                track = audioTrack;
            }
            int framesLeft = (int)wavStream.getFramesRemaining();
            // One short per channel and frame: 1000 stereo frames allocate 2000 shorts, and the
            // whole array is written.
            short[] audioData = new short[framesLeft * wavStream.getNumChannels()];
            wavStream.readFrames(audioData, framesLeft);

            // In stream mode this returns the shorts written, or a negative error code, which
            // skips the wait below.
            int written = track.write(audioData, 0,audioData.length);

            // stop lets a streaming track play out its queued samples; wait for them before
            // releasing. The track holds one short per channel and frame.
            long unplayedMs = 0;
            synchronized (this) {
                if (written > 0 && track.getState() == AudioTrack.STATE_INITIALIZED) {
                    // For example, 44100 shorts in stereo are 22050 frames; with the head at 11025
                    // at 22050 Hz, the wait is 11025·1000/22050 = 500 ms.
                    unplayedMs = Math.max(0, written / track.getChannelCount()
                            - track.getPlaybackHeadPosition()) * 1000L / track.getSampleRate();
                    track.stop();
                }
            }
            if (unplayedMs > 0) {
                Thread.sleep(unplayedMs);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status; the finally block still releases and closes.
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                // Skips a track that interrupt already released, since release leaves it
                // uninitialized.
                if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    track.release();
                }
                // Clears the field only if another call has not replaced it with a newer track.
                if (audioTrack == track) {
                    audioTrack = null;
                }
            }
            wavStream.close();
        }
    }

    /**
     * Stop the current player and release all of its resources.
     */
    public synchronized void interrupt() {
        if (audioTrack != null) {
            if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED || audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause();
            }
            // flush discards samples still queued, so nothing plays after interrupt returns.
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void initPlayer(int sampleRate, int channels) {
        synchronized (this) {
            // Any channel count other than 2 is played as mono.
            int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int bufferSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    channelMask,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize reports unsupported rate or format combinations with
            // ERROR_BAD_VALUE.
            if (bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                throw new RuntimeException("Could not determine buffer size for audio");
            }
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelMask,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            // Started before any write so queued samples play as soon as they arrive.
            audioTrack.play();
        }
    }
}
