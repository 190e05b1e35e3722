/*
 * Adapts audio frames to a MessageConsumer: each onFrame call packs the buffer, length, sample
 * rate, level and voice flag into a ByteArrayConsumer and passes it to the consumer.
 */
package com.dorvano.assistance.speech;

import com.dorvano.assistance.VideoFrameListener;

import app.functions.MessageConsumer;

public final class ChunkRelay implements VideoFrameListener {
    final SpeechController controller;
    final MessageConsumer consumer;

    public ChunkRelay(SpeechController controller, MessageConsumer consumer) {
        this.controller = controller;
        this.consumer = consumer;
    }

    @Override
    public final void onFrame(byte[] buffer, int length, int sampleRate, int level, boolean voice) {
        consumer.accept(new ByteArrayConsumer(buffer, length, sampleRate, level, voice));
    }
}
