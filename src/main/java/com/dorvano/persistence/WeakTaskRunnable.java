/*
 * Runs one of three deferred actions, chosen by type, on an object held through a weak reference.
 * Type 0 calls scheduleSync(0L) on a ChatChannelsSyncer, type 1 passes a BaseActivity to a
 * MultiRoleHandler through Utilities.ifLet, and any other value calls update on an ActivityRoot.
 */
package com.dorvano.persistence;

import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.roots.ActivityRoot;
import com.dorvano.roots.BaseActivity;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakTaskRunnable
    implements Runnable {

    public final int type;
    public final WeakReference reference;

    public WeakTaskRunnable(final WeakReference reference, final int type) {
        this.type = type;
        this.reference = reference;
    }

    @Override
    public final void run() {
        // The referent's class must match the type, or the cast throws ClassCastException. Type 0
        // and the default case do nothing once the referent has been collected.
        switch (type) {
            case 0 -> {
                final ChatChannelsSyncer syncer = (ChatChannelsSyncer) reference.get();
                if (syncer != null) {
                    syncer.scheduleSync(0L);
                }
            }
            case 1 -> {
                final BaseActivity activity = (BaseActivity) reference.get();
                final MultiRoleHandler handler = new MultiRoleHandler(12);
                Utilities.ifLet(activity, handler, null);
            }
            default -> {
                final ActivityRoot activity = (ActivityRoot) reference.get();
                if (activity != null) {
                    activity.update();
                }
            }
        }
    }
}
