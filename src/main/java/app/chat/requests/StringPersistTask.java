/*
 * Block that, when run, queues a ChatActionBlock for its string on the stored executor, with the
 * action kind picked by kind: 0 maps to 10, 1 to 14 and any other value to 13. A null or empty
 * string queues nothing.
 */
package app.chat.requests;

import android.text.TextUtils;

import com.dorvano.persistence.ChatActionBlock;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class StringPersistTask implements Blocks.Block {
    public final int kind;
    public final String value;
    public final Executor executor;

    public StringPersistTask(String str, Executor executor, int i10) {
        this.kind = i10;
        this.value = str;
        this.executor = executor;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0:
                if (!TextUtils.isEmpty(this.value)) {
                    // Passes null as the failure handler, as every branch here does.
                    this.executor.execute(new ChatActionBlock(this.value, 10), null);
                    return;
                }
                return;
            case 1:
                if (!TextUtils.isEmpty(this.value)) {
                    this.executor.execute(new ChatActionBlock(this.value, 14), null);
                    return;
                }
                return;
            default:
                if (!TextUtils.isEmpty(this.value)) {
                    this.executor.execute(new ChatActionBlock(this.value, 13), null);
                    return;
                }
                return;
        }
    }
}
