package encoder;

import android.media.MediaCodec;

/**
 * An encoder around a platform codec: its state (1 configured, 2 started, 5 and 6 pending restart, 7 releasing, 8 error), input and log tag.
 */
public final class CodecEncoder {
    public final String tag;
    public final MediaCodec mediaCodec;
    public final Object input;
    public int state = 1;
    public boolean inputStopped;
    public boolean flushed;
    public boolean paused;
    public boolean released;

    public CodecEncoder(String tag, MediaCodec mediaCodec, Object input) {
        this.tag = tag;
        this.mediaCodec = mediaCodec;
        this.input = input;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void onReleased() {
        mediaCodec.release();
        released = true;
    }

    public void resetState() {
        mediaCodec.reset();
        flushed = false;
        inputStopped = false;
    }

    public void restart() {
        mediaCodec.start();
        state = 2;
    }

    public void pauseAfterStart() {
        paused = true;
    }
}
