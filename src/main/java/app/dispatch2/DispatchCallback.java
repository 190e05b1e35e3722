/*
 * Adapts two stored objects to three callback interfaces; each method casts first and second to
 * its own types, so the pair passed in must match the interface used. Scan results are counted per
 * barcode text in a shared map, and errors become completion tasks queued on a state machine.
 */
package app.dispatch2;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Optional;

import app.tasks.SuccessListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public final class DispatchCallback implements Optional.Builder, SuccessListener, Blocks.BlockWithError {

    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchCallback(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object build() {
        return app.chat.expert.FragmentRegistry.buildAndNotify((Optional.Builder) this.first, (WeakReference) this.second);
    }

    @Override
    public void onSuccess(Object o) {
        BarcodeScanCallbacks callbacks = (BarcodeScanCallbacks) this.first;
        Map counts = (Map) this.second;
        List list = (List) o;
        if (!list.isEmpty()) {
            for (barcodes.BarcodeResult result : (List<barcodes.BarcodeResult>) list) {
                // Results without bounds are skipped and add nothing to any count.
                if (result.bounds != null) {
                    String text = result.barcode.getText();
                    if (text == null) {
                        continue;
                    }
                    // A value is only reported after it was detected five times
                    synchronized (counts) {
                        Integer count = (Integer) counts.get(text);
                        Integer zero = 0;
                        if (count == null) {
                            count = zero;
                        }
                        // With a stored count of 4, next is 5, so the branch below is skipped and
                        // the text is reported.
                        int next = count.intValue() + 1;
                        if (next < 5) {
                            counts.put(text, next);
                            continue;
                        }
                        // Clearing resets every text's count, not only the reported one, so all
                        // values start again from zero.
                        counts.clear();
                    }
                    // The callback runs outside the lock, and the return reports at most one text
                    // per list.
                    callbacks.onBarcodeFound(text);
                    return;
                }
            }
        }
    }

    @Override
    public void i(Throwable throwable) {
        StateMachine stateMachine = (StateMachine) this.first;
        Blocks.SimpleCompletionBlock completion = (Blocks.SimpleCompletionBlock) this.second;
        // A null completion drops the error; otherwise the throwable must be a jfkit Error or the
        // cast fails.
        if (completion != null) {
            stateMachine.d(new statemachine.CompletionTask(completion, 5, (com.jackfelle.jfkit.data.Error) throwable));
        }
    }
}
