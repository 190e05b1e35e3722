/*
 * Kind-switched callback over a weakly held object and a shape id. As a task block it removes the
 * shape from a ShapeManager (kind 0), reports a timeout (kind 3) or cancels a pending command
 * (other kinds). As a success block it forwards a shape event (kind 1) or a pointer position
 * (other kinds) to an AssistanceContext. The referenced object must match the kind, or the cast
 * fails, and when unwrapObject yields null the call does nothing.
 */
package app.shapes;

import f7.ShapeEvent;
import utils.BackgroundExecutor;

import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.CommandRunnable;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ShapeTimerCallback implements Timers.TaskBlock, Blocks.SuccessBlock {

    // variables
    public final int kind;
    /**
     * Weak, so a pending timer does not keep the manager or context alive.
     */
    public final WeakReference managerRef;
    public final String shapeId;


    // constructor
    public ShapeTimerCallback(WeakReference managerRef, String shapeId, int kind) {

        this.kind = kind;

        this.managerRef = managerRef;
        this.shapeId = shapeId;
    }

    // methods - SuccessBlock
    @Override
    public void a_5(Object value) {

        switch (kind) {

            case 1:

                final ShapeEvent event = (ShapeEvent) value;

                final WeakReference managerRef1 = this.managerRef;

                final AssistanceContext context1 = (AssistanceContext) Utilities.unwrapObject(managerRef1);

                if (context1 == null) return;

                AssistanceContext.handleShapeEvent(this.shapeId, event, context1);
                break;

            default:

                final Geometry.Point3D point = (Geometry.Point3D) value;

                final WeakReference managerRef2 = this.managerRef;

                final AssistanceContext context = (AssistanceContext) Utilities.unwrapObject(managerRef2);

                if (context == null) return;

                context.updatePointer(this.shapeId, point);
        }
    }

    // methods - TaskBlock
    @Override
    public void b() {

        switch (kind) {

            case 0:

                final WeakReference managerRef1 = this.managerRef;

                final ShapeManager manager = (ShapeManager) Utilities.unwrapObject(managerRef1);

                if (manager == null) return;

                // This is the kind that ShapeManager.startTimer creates; removeShape ignores ids
                // that are already gone.
                manager.removeShape(this.shapeId);
                break;

            case 3:

                final WeakReference managerRef2 = this.managerRef;

                final AssistanceContext context1 = (AssistanceContext) Utilities.unwrapObject(managerRef2);

                if (context1 == null) return;

                context1.handleTimeout(this.shapeId);
                break;

            default:

                final WeakReference managerRef3 = this.managerRef;

                final AssistanceContext context2 = (AssistanceContext) Utilities.unwrapObject(managerRef3);

                if (context2 == null) return;

                final String shapeId = this.shapeId;

                // Queues CommandRunnable kind 0 for the id, then fails any completion that
                // takeCompletion returns with an error coded Integer.MAX_VALUE.
                BackgroundExecutor.execute(new CommandRunnable(context2, shapeId, 0));

                final Blocks.Completion completion = context2.takeCompletion(shapeId);

                if (completion != null) {

                    completion.executeWithError(new com.jackfelle.jfkit.data.Error(Integer.MAX_VALUE,
                            "AssistanceProtocolHandler", null, null), false);
                }
        }
    }
}
