package com.dorvano.client.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the PCM frames of a WAV file, as 16-bit samples, frame by frame.
 */
public final class WavFile {
    private final InputStream stream;
    private final long sampleRate;
    private final int channelCount;
    private final int bytesPerSample;
    private final long numFrames;
    private long frameIndex;

    private WavFile(InputStream stream, long sampleRate, int channelCount, int bytesPerSample, long numFrames) {
        this.stream = stream;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bytesPerSample = bytesPerSample;
        this.numFrames = numFrames;
    }

    /** Reads the header and stops at the first sample of the data chunk. */
    public static WavFile openWavFile(File file) throws IOException, WavFileException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] header = readFully(in, 12);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new WavFileException("Not a RIFF/WAVE file");
            }
            long sampleRate = -1;
            int channels = 0, bits = 0;
            while (true) {
                byte[] chunk = readFully(in, 8);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = le(chunk, 4, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = readFully(in, (int) size);
                    if (le(fmt, 0, 2) != 1) throw new WavFileException("Compressed WAV is not supported");
                    channels = (int) le(fmt, 2, 2);
                    sampleRate = le(fmt, 4, 4);
                    bits = (int) le(fmt, 14, 2);
                    if (bits != 8 && bits != 16) throw new WavFileException("Unsupported sample size: " + bits);
                } else if ("data".equals(id)) {
                    if (sampleRate < 0) throw new WavFileException("Data chunk before format chunk");
                    int bytesPerSample = bits / 8;
                    return new WavFile(in, sampleRate, channels, bytesPerSample, size / ((long) bytesPerSample * channels));
                } else {
                    skipFully(in, size + (size & 1));
                }
            }
        } catch (IOException | WavFileException e) {
            in.close();
            throw e;
        }
    }

    private static byte[] readFully(InputStream in, int count) throws IOException, WavFileException {
        byte[] bytes = new byte[count];
        int offset = 0;
        while (offset < count) {
            int n = in.read(bytes, offset, count - offset);
            if (n < 0) throw new WavFileException("Unexpected end of file");
            offset += n;
        }
        return bytes;
    }

    private static void skipFully(InputStream in, long count) throws IOException, WavFileException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) throw new WavFileException("Unexpected end of file");
            count -= n;
        }
    }

    private static long le(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) value = (value << 8) | (bytes[offset + i] & 0xFF);
        return value;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public int getNumChannels() {
        return channelCount;
    }

    public long getNumFrames() {
        return numFrames;
    }

    public long getFramesRemaining() {
        return numFrames - frameIndex;
    }

    /** Reads up to count frames into the buffer (channels interleaved); the number of frames read. */
    public int readFrames(short[] buffer, int count) throws IOException, WavFileException {
        int frames = (int) Math.min(count, getFramesRemaining());
        int samples = frames * channelCount;
        byte[] bytes = readFully(stream, samples * bytesPerSample);
        for (int i = 0; i < samples; i++) {
            buffer[i] = bytesPerSample == 2
                    ? (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8))
                    : (short) (((bytes[i] & 0xFF) - 128) << 8);
        }
        frameIndex += frames;
        return frames;
    }

    public void close() throws IOException {
        stream.close();
    }
}
