/*
 * Receives a boolean result together with a block to act on.
 */
package app.rtc.core;

import com.jackfelle.jfkit.data.Blocks;

public interface BlockCallback {
    void onBlockResult(boolean flag, Blocks.Block block);
}
