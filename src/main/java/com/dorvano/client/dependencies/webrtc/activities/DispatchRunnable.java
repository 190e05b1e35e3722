/*
 * A runnable that carries two objects and a flag; kind 2 is the only case handled, and any other
 * kind does nothing when run. The two constructors differ only in parameter order, so either order
 * of arguments gives the same state.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;

import app.rtc.core.RtcClient;

/**
 * Runnable carrying two objects and a flag; {@code kind} selects the work done.
 */
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;
    public final boolean flag;

    public DispatchRunnable(Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    /**
     * The flag's position in the argument list is the only difference from the other constructor.
     */
    public DispatchRunnable(Object first, boolean flag, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.flag = flag;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2: {
                RtcClient client = (RtcClient) this.first;
                boolean value = this.flag;
                Blocks.Block block = (Blocks.Block) this.second;
                // For kind 2, first must be the RtcClient and second the Block; they are passed
                // with the flag to RtcClient.notifyCallback.
                RtcClient.notifyCallback(client, value, block);
                break;
            }
        }
    }
}
