package audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Turns captured audio into what the speech recorder keeps: 16-bit PCM, mono, 16 kHz.
 */
public final class RecorderKt {
    public static final int TARGET_SAMPLE_RATE = 16000;

    private RecorderKt() {
    }

    /**
     * Appends 16-bit little-endian PCM with the given rate and (interleaved) channel count: the
     * channels are averaged and the samples resampled linearly to 16 kHz.
     */
    public static void append(byte[] pcm, int sampleRate, int channelCount, ByteArrayOutputStream out) throws IOException {
        if (sampleRate <= 0 || channelCount <= 0) {
            throw new IOException("Invalid audio format. [sampleRate = '" + sampleRate + "'; channelCount = '" + channelCount + "']");
        }
        int frames = pcm.length / (2 * channelCount);
        short[] mono = new short[frames];
        for (int f = 0; f < frames; f++) {
            int sum = 0;
            for (int c = 0; c < channelCount; c++) {
                int i = 2 * (f * channelCount + c);
                sum += (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            }
            mono[f] = (short) (sum / channelCount);
        }
        int outFrames = (int) ((long) frames * TARGET_SAMPLE_RATE / sampleRate);
        byte[] bytes = new byte[outFrames * 2];
        for (int o = 0; o < outFrames; o++) {
            double position = (double) o * sampleRate / TARGET_SAMPLE_RATE;
            int i = (int) position;
            double t = position - i;
            int a = mono[Math.min(i, frames - 1)], b = mono[Math.min(i + 1, frames - 1)];
            short s = (short) Math.round(a + (b - a) * t);
            bytes[2 * o] = (byte) s;
            bytes[2 * o + 1] = (byte) (s >> 8);
        }
        out.write(bytes);
    }
}
