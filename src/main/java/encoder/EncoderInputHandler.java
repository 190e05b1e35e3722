package encoder;

/**
 * Hands the input events of an encoder on.
 */
public final class EncoderInputHandler {
    public final CodecEncoder encoder;

    public EncoderInputHandler(CodecEncoder encoder) {
        this.encoder = encoder;
    }
}
