/*
 * A Runnable that starts a BlinkShape fade timer on whichever thread runs it. Kind 0 starts a
 * fade-in and any other kind starts a fade-out. It holds the shape strongly and passes the weak
 * reference along for the timer callbacks.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class TimerStartTask implements Runnable {

    public final int kind;
    public final BlinkShape shape;
    public final long duration;
    public final WeakReference ref;
    public final Blocks.Block block;
    public final long tickInterval;
    public final long startTime;

    public TimerStartTask(BlinkShape shape, long duration, WeakReference ref, Blocks.Block block, long tickInterval, long startTime, int fuction) {
        this.kind = fuction;
        this.shape = shape;
        this.duration = duration;
        this.ref = ref;
        this.block = block;
        this.tickInterval = tickInterval;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                // The block is cast to WeakActionBlock, so any other Block type throws
                // ClassCastException here.
                BlinkShape.startFadeIn(this.shape, this.duration, this.ref, (WeakActionBlock)this.block, this.tickInterval, this.startTime);
                return;
            default:
                BlinkShape.startFadeOut(this.shape, this.duration, this.ref, (WeakActionBlock)this.block, this.tickInterval, this.startTime);
        }
    }
}
