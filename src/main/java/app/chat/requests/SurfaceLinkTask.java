/*
 * Class with two unrelated roles chosen by constructor, sharing five fields whose meaning depends
 * on the role. Built from a log tag, two strings and a completion, it is an executor block whose
 * a_5 asks an expert manager's socket for chat channel messages. Built from a processor node, an
 * output edge and two frame specs, it is a surface function whose apply links an incoming Surface
 * to the edge as its consumer. Each method casts the fields for its own role, so calling the other
 * one throws ClassCastException.
 */
package app.chat.requests;

import android.util.Size;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;

import app.bridge.MessageQuery;
import app.camera.config.FrameSpec;
import app.camera.executor.CameraExecutor;
import app.camera.processing.EdgeCloseTask;
import app.camera.processing.LinkedSurfaceOutput;
import app.camera.processing.OutputEdge;
import app.camera.processing.ProcessorNode;
import app.common.ExecutorProvider;
import app.common.Preconditions;
import app.dispatch.LogTagSupplier;
import app.futures.FailedFuture;
import app.futures.FutureUtils;
import app.futures.SurfaceFunction;
import app.tasks2.ListenableFuture;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.data.ChatMessage;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class SurfaceLinkTask implements Executor.ExecutorBlock, SurfaceFunction {
    public final Object source;
    /**
     * Used by both roles: the number passed into MessageQuery, or the index handed to
     * LinkedSurfaceOutput.
     */
    public final int index;
    public final Object peer;
    public final Object primary;
    public final Object secondary;

    public SurfaceLinkTask(ProcessorNode node, OutputEdge edge, int index, FrameSpec firstSpec, FrameSpec secondSpec) {
        this.source = node;
        this.peer = edge;
        this.index = index;
        this.primary = firstSpec;
        this.secondary = secondSpec;
    }

    public SurfaceLinkTask(LogTagSupplier logTagSupplier, String str, String str2, Blocks.Completion completion, int index) {
        this.source = str;
        this.index = index;
        this.primary = logTagSupplier;
        this.peer = str2;
        this.secondary = completion;
    }

    @Override
    public void a_5(Object target) {
        String str = (String) this.source;
        LogTagSupplier logTagSupplier = (LogTagSupplier) this.primary;
        String str2 = (String) this.peer;
        Blocks.Completion completion = (Blocks.Completion) this.secondary;
        SocketEmitter socket = ((ExpertNetworkManager) target).getSocketClient();
        // ChatChannelCallback kind 14 handles the returned ChatMessage array and kind 20 the
        // failure, both built with the second string and the caller's completion.
        Blocks.Completion completion2 = new Blocks.Completion<>(new ChatChannelCallback(logTagSupplier, str2, completion, 14),
                new ChatChannelCallback(logTagSupplier, str2, completion, 20));
        // MessageQuery kind 6 is built from the first string and the index.
        socket.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES, new MessageQuery(str, this.index, 6),
                ChatMessage[].class, null, completion2);
    }

    @Override
    public ListenableFuture apply(Object input) {
        ProcessorNode node = (ProcessorNode) this.source;
        OutputEdge edge = (OutputEdge) this.peer;
        FrameSpec firstSpec = (FrameSpec) this.primary;
        FrameSpec secondSpec = (FrameSpec) this.secondary;
        Surface surface = (Surface) input;
        try {
            // Declares the checked exception so that the catch below compiles.
            if (false) {
                throw (DeferrableSurface.SurfaceClosedException) null;
            }
            // A closed edge makes apply return a FailedFuture of kind 1 carrying the exception
            // instead of throwing it, so callers see the error only through the future.
            edge.ensureOpen();
        } catch (DeferrableSurface.SurfaceClosedException e10) {
            return new FailedFuture(1, e10);
        }
        Size size = node.spec.size;
        int index = this.index;
        LinkedSurfaceOutput output = new LinkedSurfaceOutput(surface, index, size, firstSpec, secondSpec);
        EdgeCloseTask closeTask = new EdgeCloseTask(edge, 1);
        CameraExecutor executor = ExecutorProvider.direct();
        // EdgeCloseTask kind 1 on the edge is registered on the output's close signal, with the
        // executor from ExecutorProvider.direct, before the single-link check below.
        output.closeSignal.future.addListener(closeTask, executor);
        // An edge takes at most one consumer; a second apply on the same edge fails this check
        // before consumer is overwritten.
        Preconditions.checkState("Consumer can only be linked once.", edge.consumer == null);
        edge.consumer = output;
        return FutureUtils.immediateFuture(output);
    }
}
