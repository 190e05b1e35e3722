/*
 * Success callback that writes a fixed info line and completes the caller with no error. Mode 0
 * logs "Signed out."; any other mode logs "Connected to the server.", and connectSocket uses mode
 * 1.
 */
package app.chat.requests;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class ServerStateBlock
implements Blocks.Block {
    public final int mode;
    public final LogTagSupplier logTag;
    public final Blocks.SimpleCompletion completion;

    public ServerStateBlock(LogTagSupplier logTag, Blocks.SimpleCompletion completion, int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * The default case comes first in the switch but still matches every mode except 0.
     */
    @Override
    public final void b() {
        switch (this.mode) {
            default: {
                Logger2.info(this.logTag, "Connected to the server.");
                this.completion.execute(false);
                return;
            }
            // Mode 0 falls out of the switch to the sign-out message below.
            case 0: 
        }
        Logger2.info(this.logTag, "Signed out.");
        this.completion.execute(false);
    }
}
