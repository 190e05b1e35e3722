/*
 * Runs an action with no arguments whose meaning depends on taskId. With 0 and 1 the payload is a
 * log tag supplier and a fixed message is logged. Any other id treats the payload as a Completion
 * and completes it with a new Trackable.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import trackables.Trackable;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class SwitchingBlock implements Blocks.Block {

    public final int taskId;
    /**
     * Nothing checks the type at construction; the caller must pair it with taskId, or the cast
     * fails at run.
     */
    public final Object payload;

    public SwitchingBlock(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public void b() {
        switch (taskId) {

            /* CustomerAssistanceActivity */
            case 0: {
                LogTagSupplier logger = (LogTagSupplier) payload;

                int defaultMode = CustomerAssistanceActivity.DEFAULT_MODE;
                Logger2.info(logger, "Logs sent.");
                break;
            }

            /* ExpertAssistanceActivity */
            case 1: {
                LogTagSupplier logger = (LogTagSupplier) payload;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // Only logs; no pause state is changed here.
                Logger2.info(logger, "Assistance paused.");
                break;
            }

            /* ExpertAssistanceActivity */
            default: {
                Blocks.Completion completion = (Blocks.Completion) payload;

                int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
                // Completes with a new Trackable built from Geometry.b and a zero delay. Any
                // payload that is not a Completion fails the cast first.
                completion.executeWithResult(new Trackable(Geometry.b,
                        0L, null));
            }
        }
    }
}
