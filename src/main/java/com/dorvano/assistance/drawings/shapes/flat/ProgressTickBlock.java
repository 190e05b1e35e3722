/*
 * A timer tick callback that sets a BlinkShape's alpha from the elapsed fraction of the fade: kind
 * 0 makes it rise, and any other kind makes it fall. The shape is held weakly, so ticks after it
 * has been collected do nothing.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ProgressTickBlock implements Timers.OnTickBlock {
    public final int kind;
    public final WeakReference<BlinkShape> shapeRef;
    public final long startTime;
    public final long duration;

    public ProgressTickBlock(WeakReference<BlinkShape> shapeRef, long startTime, long duration, int fuction) {
        this.kind = fuction;
        this.shapeRef = shapeRef;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public final void b() {
        BlinkShape weakref;
        switch(this.kind) {
            case 0:
                weakref = Utilities.unwrapObject(this.shapeRef);
                if(weakref != null) {
                    // Example: start 1000, now 1400 and duration 500 give 0.8, so kind 0 sets 0.8
                    // and other kinds set 0.2. The value is not clamped to 0..1.
                    float alpha = (float) (System.currentTimeMillis() - this.startTime) / (float) this.duration;
                    weakref.setAlpha(alpha);
                }
                return;
            default:
                weakref = Utilities.unwrapObject(this.shapeRef);
                if(weakref != null) {
                    float alpha = (float) (System.currentTimeMillis() - this.startTime) / (float) this.duration;
                    weakref.setAlpha(1.0F - alpha);
                }
        }
    }
}
