/*
 * Runs one deferred action chosen by taskType, casting target to the type that case needs: an
 * AssistanceFragment, a Hook or a ShapeManager. A target of the wrong type throws
 * ClassCastException only when run() executes, not at construction.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import app.shapes.ShapeManager;
import com.dorvano.assistance.AssistanceSession;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Hook;

public final class ActionRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    public ActionRunnable(int taskType, Object target
    ) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskType) {
            // 0 expects a AssistanceFragment and toggles its session microphone.
            case 0:
                AssistanceFragment specialized = (AssistanceFragment) this.target;
                // Reads the current state and flips it, so each run toggles once and two queued
                // runs cancel out.
                AssistanceSession session = specialized.session;
                session.setMicActive(
                        !session.isMicActive());
                return;
            case 1:
                // 1 expects a Hook whose get() yields the AsynchronousBlockOperation to finish.
                AsynchronousBlockOperation.finishOperation(
                        (AsynchronousBlockOperation) ((Hook) this.target).get()
                );
                return;
            // 13 expects a ShapeManager whose delayed flag update is due.
            case 13:
                ShapeManager.updateFlag((ShapeManager) this.target);
                return;
            // Any other value expects a AssistanceFragment; its toolbars reload only when Y0() holds.
            default:
                AssistanceFragment hudAdapter = (AssistanceFragment) this.target;
                if (hudAdapter.Y0()) {
                    hudAdapter.reloadToolbars();
                    return;
                }
                return;
        }
    }
}
