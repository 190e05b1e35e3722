/*
 * Mutable holder for one audio chunk: a type code, a byte array, a sample count and a timestamp.
 * setValues fills all four in one call, and reset restores the defaults so the same instance can
 * be reused.
 */
package com.dorvano.assistance.speech;

public final class AudioChunk {
    private static final byte[] EMPTY_DATA = new byte[0];

    private int type;
    private byte[] data = EMPTY_DATA;
    private int sampleCount;
    private long timestamp;

    public final int getType() {
        return type;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getSampleCount() {
        return sampleCount;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void reset() {
        type = 0;
        data = EMPTY_DATA;
        sampleCount = 0;
        timestamp = 0;
    }

    public final void setValues(long timestamp, int sampleCount, int type, byte[] data) {
        this.type = type;
        // Stores the caller's array reference as given, so later writes to that array show through
        // getData.
        this.data = data;
        this.sampleCount = sampleCount;
        this.timestamp = timestamp;
    }
}
