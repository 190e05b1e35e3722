package timers;

import com.jackfelle.jfkit.utilities.Utilities;

import loading.ReloadTarget;

/**
 * Runs when a timer of the given kind has finished: a target that reloads is reloaded.
 */
public final class TimerBlock implements Utilities.IfLetBlock {
    public final int kind;

    public TimerBlock(int kind) {
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        if (target instanceof ReloadTarget) {
            ((ReloadTarget) target).reload();
        }
    }
}
