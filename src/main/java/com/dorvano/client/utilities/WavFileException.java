package com.dorvano.client.utilities;

/**
 * A WAV file that cannot be read: not RIFF/WAVE, or a format other than PCM.
 */
public class WavFileException extends Exception {
    public WavFileException(String message) {
        super(message);
    }
}
