package tasks;

import com.dorvano.assistance.speech.SpeechRecorder;

/**
 * Work posted for an audio component: kind 16 aborts a speech recording that failed to record.
 */
public final class ComponentTask implements Runnable {
    public final int kind;
    public final Object component;

    public ComponentTask(int kind, Object component) {
        this.kind = kind;
        this.component = component;
    }

    @Override
    public void run() {
        switch (kind) {
            case 16:
                ((SpeechRecorder) component).abortRecording();
                return;
            default:
                return;
        }
    }
}
