package com.dorvano.client.utilities;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.IOException;

/**
 * A player for audio streams. Can be interrupted.
 */
public final class StreamPlayer {

    private final String TAG = "StreamPlayer";
    private final int DEFAULT_SAMPLE_RATE = 22050;
    private AudioTrack audioTrack;

    public void playStream(WavFile wavStream) {
        try {
            initPlayer((int)wavStream.getSampleRate());
            int framesLeft = (int)wavStream.getFramesRemaining();
            // Two shorts per frame: 1000 frames allocate 2000 shorts, and the whole array is
            // written.
            short[] audioData = new short[framesLeft * 2];
            wavStream.readFrames(audioData, framesLeft);

            // The track is already playing, so queued samples play as they are written.
            audioTrack.write(audioData, 0,audioData.length);

            if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                audioTrack.release();
            }
        } catch (IOException | WavFileException e) {
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Stop the current player and release all of its resources.
     */
    public void interrupt() {
        if (audioTrack != null) {
            // flush only discards data on a paused or stopped track, so pause comes first.
            if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED || audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause();
            }
            audioTrack.flush();
            audioTrack.release();
        }
    }

    private void initPlayer(int sampleRate) {
        synchronized (this) {
            int bufferSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // An unsupported rate gives ERROR_BAD_VALUE; the RuntimeException is not caught by
            // playStream.
            if (bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                throw new RuntimeException("Could not determine buffer size for audio");
            }
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
    }
}
