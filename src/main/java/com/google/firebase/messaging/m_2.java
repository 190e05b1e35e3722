package com.google.firebase.messaging;

import android.net.Uri;

import app.board.tools.Placer;
import app.board.tools.Shape3DCreatorV1;
import app.board.tools.Shape3DCreatorV2;
import app.chat.requests.ConnectFailureBlock;
import app.chat.requests.NetworkListener;
import app.chat.requests.NetworkManager;
import app.chat.requests.StringPersistTask;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import cameracontrol.TaggedCallback;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.NamedValue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Executor;

import java.io.File;

import trackables.Trackable;

/**
 * Multi-purpose block: the kind picks what it does with the three values a, b and c. Kinds 4 to 8
 * run on a NetworkManager handed by its executor: 4 and 6 pass a received chat room message (a)
 * with its message id (b) to the listener, 5 passes an updated message value; the listener gets a
 * StringPersistTask on the executor (c) that acknowledges the id. 7 disconnects the socket, 8
 * connects it. Kind 22 is the completion of a state machine transition and forwards its result.
 * Kind 1 places a tapped text shape (b) of a Shape3DCreatorV1 in 3D. Kind 2 takes the trackable
 * that the scene made for an image shape (b) of a Shape3DCreatorV2 (a) and adds it as a 3D shape.
 * Kind 11 is the failure of copying the content at a uri (a) into a file (b): it is logged and
 * handed on to the failure block (c).
 */
public final class m_2 implements Blocks.BlockWithObject, Blocks.SimpleCompletionBlock, Blocks.FailureBlock, Placer {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public m_2(int kind, Object a, Object b, Object c) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public final Object a() {
        return this.a;
    }

    @Override
    public final void a_5(Object object) {
        switch (this.kind) {
            case 2: {
                // A null trackable means the scene made no 3D image: nothing is added.
                Trackable trackable = (Trackable) object;
                if (trackable == null)
                    return;
                Shape3DCreatorV2 creator = (Shape3DCreatorV2) this.a;
                ImageShape shape = (ImageShape) this.b;
                Logger2.log(creator, "Converted flat image to 3D image. [id = '" + shape.id + "']");
                f7.ShapeEvent event = new f7.ShapeAddEvent(shape.id, 2);
                event.shape = trackable;
                creator.addShape(event);
                return;
            }
            case 4:
            case 6: {
                NetworkManager manager = (NetworkManager) object;
                NetworkListener listener = manager.getListener();
                // Kind 4 comes from the expert's manager, whose acknowledgement differs.
                if (listener != null)
                    listener.onChatRoomMessage(manager, (ChatRoomMessage2) this.a, new StringPersistTask((String) this.b, (Executor) this.c, this.kind == 4 ? 0 : 1));
                return;
            }
            case 5: {
                NetworkManager manager = (NetworkManager) object;
                NetworkListener listener = manager.getListener();
                if (listener != null)
                    listener.onChatRoomMessageUpdated(manager, (NamedValue) this.a, new StringPersistTask((String) this.b, (Executor) this.c, 2));
                return;
            }
            case 7:
                NetworkManager.disconnectSocket((LogTagSupplier) this.a, (ActionBlock) this.b, (TaggedCallback) this.c, (NetworkManager) object);
                return;
            case 8:
                NetworkManager.connectSocket((LogTagSupplier) this.a, (Blocks.SimpleCompletion) this.b, (ConnectFailureBlock) this.c, (NetworkManager) object);
                return;
            default:
                throw new IllegalStateException("Block kind " + this.kind + " takes no object.");
        }
    }

    @Override
    public final void g(Throwable error, boolean succeeded) {
        if (this.kind == 22) {
            Blocks.SimpleCompletionBlock completion = (Blocks.SimpleCompletionBlock) this.c;
            if (completion != null)
                completion.g(error, succeeded);
            return;
        }
        throw new IllegalStateException("Block kind " + this.kind + " is no completion.");
    }

    @Override
    public final void i(Throwable error) {
        if (this.kind == 11) {
            Logger2.warningWithTag("Files", "Failed to copy file. [contentURI = '" + (Uri) this.a + "'; file = '" + (File) this.b + "'; error = '" + error + "']");
            ((Blocks.FailureBlock) this.c).i(error);
            return;
        }
        throw new IllegalStateException("Block kind " + this.kind + " is no failure block.");
    }

    @Override
    public final void place(Shape3DCreatorV1 shape3DCreator, Geometry.Point3D position) {
        if (this.kind == 1) {
            // The position is set before the shape is added, so it is added already placed.
            FlatShape shape = (FlatShape) this.b;
            shape.setPosition(position);
            shape3DCreator.addShape(shape);
            return;
        }
        throw new IllegalStateException("Block kind " + this.kind + " places no shape.");
    }
}
