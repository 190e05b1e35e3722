package app.blocks;

import com.dorvano.assistance.speech.SpeechRecorder;
import com.jackfelle.jfkit.data.Blocks;

/**
 * A block run with one object, chosen by kind: kind 9 aborts the speech recorder's recording
 * (the session became busy or muted while it recorded).
 */
public final class SwitchBlock implements Blocks.BlockWithObject {
    public final int kind;

    public SwitchBlock(int kind) {
        this.kind = kind;
    }

    @Override
    public void a_5(Object object) {
        switch (kind) {
            case 9:
                ((SpeechRecorder) object).abortRecording();
                return;
            default:
                return;
        }
    }
}
