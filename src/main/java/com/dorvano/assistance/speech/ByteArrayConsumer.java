/*
 * Captures one frame's buffer, offset, length, channel count and flag, and replays them into
 * whichever VideoFrameListener accept receives.
 */
package com.dorvano.assistance.speech;

import app.functions.MessageConsumer;

import com.dorvano.assistance.VideoFrameListener;

// Forwards a captured frame buffer to the consumed listener.
public final class ByteArrayConsumer implements MessageConsumer{
    public final boolean flag;
    public final byte[] bytes;
    public final int offset;
    public final int channels;
    public final int length;

    /**
     * The parameter order matches onFrame's, so the values pass through unchanged, and the buffer
     * is held by reference.
     */
    public ByteArrayConsumer(byte[] bytes, int offset, int length, int channels, boolean flag) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
        this.channels = channels;
        this.flag = flag;
    }

    @Override
    public final void accept(Object argument) {
        boolean frameFlag = this.flag;
        ((VideoFrameListener)argument).onFrame(this.bytes, this.offset, this.length, this.channels, frameFlag);
    }
}
