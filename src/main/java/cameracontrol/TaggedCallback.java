/*
 * Multi-purpose callback: each instance holds two untyped values and a kind, and every interface
 * method casts those values to the types its caller stored and acts on them. a_5 handles board
 * shape conversion, text dialogs, socket requests and assistance messages. attachCompleter starts
 * camera initialisation, surface work and capture-result waits. The other methods cover camera
 * state errors, dialog buttons, success forwarding, disconnect failure, widget creation,
 * timer-driven dialog dismissal and text shape drawing. Instances chain: kind 6 posts a kind 13
 * callback, and that callback builds a kind 8 callback for the text dialog's OK button.
 */
package cameracontrol;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.concurrent.futures.b_2;

import app.dispatch.ExpertCallbackBinder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.dispatch.ViewActionRouter;

import app.shapes.ShapeTags;

import com.dorvano.assistance.drawings.shapes.flat.ArrowShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.assistance.drawings.shapes.flat.LineShape;
import com.dorvano.assistance.drawings.shapes.flat.RectangleShape;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.assistance.speech.ValueConsumer;
import com.dorvano.client.R;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.DrawingToolbarCallbacks;
import com.dorvano.client.dependencies.webrtc.views.EmptyTextListener;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.client.layout.activities.ActivityCallbackBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.google.android.gms.internal.measurement.o4_2;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.board.tools.BoardTarget;
import app.board.tools.MarkTarget;
import app.board.tools.Placer;
import app.board.tools.SceneTarget;
import app.board.tools.Shape2DCreator;
import app.board.tools.Shape3DCreatorV1;
import app.board.tools.Shape3DCreatorV2;
import app.board.tools.FocusListener;
import app.board.tools.GeneratedTextHandler;
import trackables.Trackable;
import app.board.tools.TextHandler;

import app.chat.requests.ComponentFactory2;
import app.chat.requests.NetworkListener;
import app.chat.requests.NetworkManager;

import e0.CameraInitTask;
import e0.CameraInitializer;
import e0.CaptureConfig;
import e0.CaptureSetup;

import g0.CaptureHost;
import g0.CaptureResultFuture;
import g0.MutableState;
import g0.ResultConsumer;
import g0.ResultSource;
import g0.StatusReceiver;

import app.assistance.AssistanceHudWidgets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import l7.DialogButton;
import l7.DialogSession;
import l7.Dialogs;

import r1.AttachCompleter;

import r6.ViewFactory;

import support.Log2;
import xf.MainExecutor;

// Shared callback whose behaviour is selected by kind and the two captured values.
public final class TaggedCallback implements StatusReceiver, TextHandler, Blocks.BlockWithObject, Blocks.SuccessBlock, Blocks.FailureBlock, Executor.ExecutorBlock, AttachCompleter, ResultConsumer, ViewFactory, OptionalView.Builder, Blocks.BlockWithArray, Timers.OnFinishBlock {
    /**
     * Values captured at construction; their types depend on kind and on which interface method is
     * called, and a mismatch shows up only as a ClassCastException when that method casts them.
     */
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in the methods that switch on it; the methods without a switch ignore it.
     */
    public final int kind;

    public TaggedCallback(Object o, int i, Object o1) {
        kind = i;
        first = o;
        second = o1;
    }

    /**
     * Sets kind 26 so attachCompleter registers a capture-result callback; the owner argument is
     * not stored.
     */
    public TaggedCallback(j1.CaptureResultWaiter owner, CaptureResultFuture future, ArrayList arrayList) {
        kind = 26;
        first = future;
        second = arrayList;
    }

    /**
     * Used by CameraStateHolder with the holder first and the capture host second: the reported
     * status is stored together with the host's state and info looked up for that status.
     */
    @Override
    public void onError(g0.CaptureError status) {
        CameraStateHolder stateHolder = (CameraStateHolder) first;
        CaptureHost stateSource = (CaptureHost) second;
        MutableState state = stateHolder.state;
        state.update(status, stateSource.getStateFor(status), stateSource.getInfo(status));
    }

    /**
     * Dialog button click: passes the entered EditText values to the button's handler when one is
     * set, then closes the session whether or not a handler ran.
     */
    @Override
    public void e(Object[] values) {
        DialogButton dialogButton = (DialogButton) first;
        DialogSession dialogSession = (DialogSession) second;
        EditText[] editTexts = (EditText[]) values;
        Blocks.BlockWithArray<EditText> blockWithArray = dialogButton.handler;
        if (blockWithArray != null) {
            blockWithArray.e(editTexts);
        }
        dialogSession.close();
    }

    /**
     * Dispatches on kind, with object as the argument the caller supplies: a board, point, text,
     * scene, trackable or network manager, depending on the branch. Kinds without a case,
     * including any unexpected value, fall into the default assistance-message branch.
     */
    @Override
    public void a_5(Object object) {
        int type = kind;
        Trackable shape3D = null;
        Object secondArg = second;
        Object firstArg = first;
        switch (type) {
            case 2:
                // Copies the board's AR view projection matrix onto the flat shape held in second.
                FlatShape projectedShape = (FlatShape) secondArg;
                MarkTarget markTarget = (MarkTarget) object;
                projectedShape.setProjectionMatrix(((BoardView) markTarget).getARViewProjectionMatrix());
                break;
            case 3:
                WeakReference weakReference = (WeakReference) firstArg;
                Placer placer = (Placer) secondArg;
                Geometry.Point3D point3D = (Geometry.Point3D) object;
                // The creator is held weakly; if it has been collected, the point is dropped and
                // nothing is placed.
                Shape3DCreatorV1 creator = (Shape3DCreatorV1) Utilities.unwrapObject(weakReference);
                if (creator != null) {
                    placer.place(creator, point3D);
                    break;
                }
                break;
            case 4:
                // Kinds 4 and 5 take the converter as first and the flat shape as second, and they
                // need the scene to be a BoardView.
                FocusListener lineCanvas = (Shape3DCreatorV2) firstArg;
                LineShape lineShape = (LineShape) secondArg;
                SceneTarget lineScene = (SceneTarget) object;
                // Each point is normalised by the board before the delegate builds the 3D shape;
                // with no delegate, or if it returns null, nothing is converted or logged.
                List<Geometry.Point> linePoints = lineShape.getPoints();
                BoardView lineBoard = (BoardView) lineScene;
                DrawingToolbarCallbacks lineDelegate = lineBoard.getDelegate();
                if (lineDelegate != null) {
                    ArrayList normalizedPoints = new ArrayList<>(linePoints.size());
                    for (Geometry.Point point : linePoints) {
                        normalizedPoints.add(lineBoard.normalizePoint(point));
                    }
                    shape3D = lineDelegate.addShapes(normalizedPoints);
                }
                if (shape3D != null) {
                    Shape3DCreatorV2.applyColor(shape3D, lineShape.getColor());
                    String lineId = lineShape.id;
                    Logger2.log(
                            lineCanvas,
                            "Converted flat line to 3D line. [id = '" + lineId + "']");
                    // The event reuses the flat line's id; lines pass 1 here, where arrows pass 0.
                    f7.ShapeEvent lineEvent = new f7.ShapeAddEvent(lineId, 1);
                    lineEvent.shape = shape3D;
                    lineCanvas.addShape(lineEvent);
                }
                break;
            case 5:
                FocusListener arrowCanvas = (Shape3DCreatorV2) firstArg;
                ArrowShape arrowShape = (ArrowShape) secondArg;
                SceneTarget arrowScene = (SceneTarget) object;
                Geometry.Point start = arrowShape.getStartPoint();
                Geometry.Point end = arrowShape.getEndPoint();
                BoardView arrowBoard = (BoardView) arrowScene;
                DrawingToolbarCallbacks arrowDelegate = arrowBoard.getDelegate();
                // An arrow becomes a 3D line between its normalised start and end points, and then
                // takes the arrow's colour.
                if (arrowDelegate != null) {
                    shape3D =
                            arrowDelegate.addLineShape(
                                    arrowBoard.normalizePoint(start),
                                    arrowBoard.normalizePoint(end));
                }
                if (shape3D != null) {
                    Shape3DCreatorV2.applyColor(
                            shape3D, arrowShape.getColor());
                    String arrowId = arrowShape.id;
                    Logger2.log(
                            arrowCanvas,
                            "Converted flat arrow to 3D arrow. [id = '" + arrowId + "']");
                    f7.ShapeEvent arrowEvent = new f7.ShapeAddEvent(arrowId, 0);
                    arrowEvent.shape = shape3D;
                    arrowCanvas.addShape(arrowEvent);
                }
                break;
            case 6:
                WeakReference weakReference2 = (WeakReference) firstArg;
                TaskDispatcher dispatcher = (TaskDispatcher) secondArg;
                Trackable als = (Trackable) object;
                // When the converter is still alive, the dispatcher's fields and the trackable are
                // packed into a GeneratedTextHandler; if it was collected, the trackable is
                // discarded.
                Shape3DCreatorV2 shape3DConverterV2 = (Shape3DCreatorV2) Utilities.unwrapObject(weakReference2);
                if (shape3DConverterV2 != null) {
                    // The dispatcher's primary, flag, secondary and tertiary fields become the
                    // handler's creator, flag, 2D point and string.
                    Shape3DCreatorV2 dispatcherCreator = (Shape3DCreatorV2) dispatcher.primary;
                    boolean flag = dispatcher.flag;
                    Geometry.Point point2D = (Geometry.Point) dispatcher.secondary;
                    String str = (String) dispatcher.tertiary;
                    GeneratedTextHandler prepareAlsGeneratedDrawing = new GeneratedTextHandler(dispatcherCreator, flag, point2D, str, als);
                    // Posted as a kind 13 callback, whose branch casts the prepared block to
                    // TextHandler and the converter to FocusListener.
                    shape3DConverterV2.post(new TaggedCallback(shape3DConverterV2, 13, prepareAlsGeneratedDrawing));
                    break;
                }
                break;
            case 7:
                FlatShape flatShape = (FlatShape) secondArg;
                BoardTarget boardTarget = (BoardTarget) object;
                BoardView boardView = (BoardView) boardTarget;
                // Copies the drawing bounds and both shape colours from the board, so the flat
                // shape matches the board's current settings.
                flatShape.setDrawingBounds(boardView.getDrawingBounds());
                flatShape.setShapePrimaryColor(boardView.getShapePrimaryColor());
                flatShape.setShapeSecondaryColor(boardView.getShapeSecondaryColor());
                break;

            case 8:
                WeakReference weakReference4 = (WeakReference) firstArg;
                TextHandler textHandler = (TextHandler) secondArg;
                String string = (String) object;
                // Receives the text entered in the dialog; the view is held weakly, and if it is
                // gone the text is dropped.
                FocusListener flatShapeTextView = (FocusListener) Utilities.unwrapObject(weakReference4);
                if (flatShapeTextView != null) {
                    textHandler.handle(flatShapeTextView, string);
                    break;
                }
                break;
            case 13:
                FocusListener shapeView = (FocusListener) firstArg;
                TextHandler textHandler2 = (TextHandler) secondArg;
                BoardTarget boardForWidget = (BoardTarget) object;
                // Holding the view only weakly lets it be collected while the dialog is open; the
                // kind 8 callback then ignores the input.
                WeakReference shapeViewWeakReference = new WeakReference(shapeView);
                TaggedCallback textCallback =
                        new TaggedCallback(shapeViewWeakReference, 8, textHandler2);
                Context context = ((BoardView) boardForWidget).getContext();
                // The OK button routes to the kind 8 callback through a ViewActionRouter, while
                // the cancel button gets a null handler.
                Dialogs.showTextInputDialog(
                        context.getString(R.string.assistance_drawing_tool_text_dialog_title),
                        null,
                        Collections.singletonList(new EmptyTextListener()),
                        new DialogButton(
                                context.getString(R.string.general_ok),
                                new ViewActionRouter(
                                        18,
                                        textCallback)),
                        new DialogButton(
                                context.getString(R.string.general_cancel),
                                null));
                break;
            case 15:
                String identifier = (String) firstArg;
                ActivityCallbackBlock editPasswordListener =
                        (ActivityCallbackBlock) secondArg;
                // Sends a password recovery request built from the identifier, with the
                // edit-password listener passed as the request's callback.
                SocketEmitter socketClient =
                        ((NetworkManager) object)
                                .getSocketClient();
                socketClient.sendRequest(
                        SocketCommand.RECOVER_PASSWORD,
                        new ExpertCallbackBinder(
                                identifier, 18),
                        editPasswordListener);
                break;
            case 16:
                String pushToken = (String) firstArg;
                Blocks.Block completion = (Blocks.Block) secondArg;
                SocketEmitter socketClient2
                        = ((NetworkManager) object).getSocketClient();
                // Registers the push token over the socket, with completion passed as the
                // request's callback.
                socketClient2.sendRequest(
                        SocketCommand.REGISTER_PUSH_TOKEN,
                        new ExpertCallbackBinder(
                                pushToken, 19),
                        completion);
                break;
            case 17:
                ChatRoomMessage chatRoomMessage = (ChatRoomMessage) firstArg;
                Blocks.SimpleCompletion completionObjectListener =
                        (Blocks.SimpleCompletion) secondArg;
                SocketEmitter socketEmitter =
                        ((NetworkManager) object).getSocketClient();
                // The request is built only from the message's client id and status, not from the
                // whole message.
                String clientId = chatRoomMessage.getClientId();
                MessageStatus status = chatRoomMessage.getStatus();
                socketEmitter.sendRequestSimple(
                        SocketCommand.CHAT_ROOM_UPDATE_MESSAGE,
                        new CompositeBlock(clientId, 21,
                                status),
                        completionObjectListener);
                break;
            default:
                String identity = (String) firstArg;
                AssistanceMessage message = (AssistanceMessage) secondArg;
                NetworkManager socketResponseManager =
                        (NetworkManager) object;
                // An empty or null identity leaves the stored credentials unchanged; the message
                // still goes to the listener if one is set.
                if (!TextUtils.isEmpty(identity)) {
                    socketResponseManager.updateCredentials(identity);
                }
                NetworkListener callback = socketResponseManager.getListener();
                if (callback != null) {
                    callback.onAssistanceMessage(socketResponseManager, message);
                }
                break;
        }
    }

    /**
     * Starts asynchronous work that will finish the given completer and returns a label naming it.
     * Kinds other than 19, 21 and 26 take the default surface-provision branch.
     */
    @Override
    public Object attachCompleter(b_2 completer) {
        switch (kind) {
            case 19:
                CameraInitializer cameraInitializer = (CameraInitializer) first;
                Context appContext = (Context) second;
                java.util.concurrent.Executor executor = cameraInitializer.executor;
                // Taken from the monotonic elapsed clock before queuing, so the init task receives
                // the moment initialisation was requested on a clock unaffected by wall-clock
                // changes.
                long startTime = SystemClock.elapsedRealtime();
                executor.execute(new CameraInitTask(cameraInitializer, appContext, executor, 1, completer, startTime));
                return "CameraX initInternal";
            case 21:
                // The completer goes into the shared AtomicReference so whoever holds it can
                // finish surface recreation later; the label includes the request's hash code to
                // tell requests apart.
                CaptureSetup surfaceRequest =
                        (CaptureSetup) first;
                ((AtomicReference) second).set(completer);
                return "SurfaceRequest-surface-recreation("
                        + surfaceRequest.hashCode()
                        + ")";
            case 26:
                final CaptureResultFuture future = (CaptureResultFuture) first;
                ArrayList pendingRequests = (ArrayList) second;
                j1.CaptureResultCallback updateImpl =
                        new j1.CaptureResultCallback(completer, future);
                // Besides being registered on the future, with MainExecutor as its executor, the
                // callback is kept in the list passed to the constructor.
                pendingRequests.add(updateImpl);
                ((CaptureResultFuture) future).addCallback(
                        MainExecutor.instance(),
                        updateImpl);
                return "waitForCaptureResult";
            default:
                j1.SurfaceProvider textureViewImpl =
                        (j1.SurfaceProvider) first;
                Surface surface = (Surface) second;
                Log2.debug("TextureViewImpl", "Surface set on Preview.");
                // The completer is handed to a ValueConsumer that is given to provideSurface as
                // the result callback on the main executor.
                textureViewImpl.surfaceRequest.provideSurface(
                        surface,
                        MainExecutor.instance(), new ValueConsumer(4, completer));
                return "provideSurface[request="
                        + textureViewImpl.surfaceRequest
                        + " surface="
                        + surface
                        + "]";
        }
    }

    /**
     * Forwards the value held in first, not the source argument, to the ResultConsumer in second;
     * the source parameter is ignored, and both branches differ only in the cast of first.
     */
    @Override
    public void onSuccess(ResultSource source) {
        switch (kind) {
            case 20:
                CaptureConfig observableCameraConfig =
                        (CaptureConfig) first;
                ResultConsumer callback =
                        (ResultConsumer) second;
                callback.onSuccess(observableCameraConfig);
                break;
            default:
                o4_2 measurementSource = (o4_2) first;
                ResultConsumer callback2 = (ResultConsumer) second;
                callback2.onSuccess(measurementSource);
                break;
        }
    }

    /**
     * Failure callback for disconnecting: logs a fixed message under the first value's tag and
     * still runs the action block in second; the throwable itself is not logged.
     */
    @Override
    public void i(Throwable t) {
        LogTagSupplier logUnit = (LogTagSupplier) first;
        ActionBlock callback = (ActionBlock) second;
        Logger2.logError(logUnit, "Failed to disconnect properly from the server.");
        callback.b();
    }

    /**
     * Builds the widget view for the given context; kind 24 makes a preview and any other kind a
     * button, both passing on the weak reference held in second.
     */
    @Override
    public View k(Context context) {
        switch (kind) {
            case 24:
                return AssistanceHudWidgets.createPreview((ComponentFactory2) first, (WeakReference) second, context);
            default:
                return AssistanceHudWidgets.createButton((OptionalView.Builder) first, (WeakReference) second, context);
        }
    }

    /**
     * Timer finish: the dialog is taken from the hook, dismissed if it is still shown, and the
     * hook is cleared before the optional block runs.
     */
    @Override
    public void g(CountDownTimer timer) {
        Hook hook = (Hook) first;
        Blocks.Block block = (Blocks.Block) second;
        // hook.get() must yield an AlertDialog; a null value, such as after an earlier finish has
        // cleared the hook, ends the call without running the block.
        AlertDialog dialog = (AlertDialog) hook.get();
        if (dialog == null) {
            return;
        }
        // Dismiss only while the dialog is still attached to a window.
        boolean attached = false;
        if (dialog.isShowing()) {
            Window window = dialog.getWindow();
            if (window != null && window.getDecorView().isAttachedToWindow()) {
                attached = true;
            }
        }
        if (attached) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not dismissed, so the hook no longer refers to it.
        hook.set(null);
        if (block != null) {
            block.b();
        }
    }

    /**
     * Draws a text shape at the point held in second: a TextShape with a new tag from ShapeTags is
     * registered on the view, then its start point, colours and text are set before it is added.
     */
    @Override
    public void handle(FocusListener widget, String str) {
        FocusListener flatShapeView = widget;
        Shape2DCreator creator = (Shape2DCreator) first;
        Geometry.Point point2D = (Geometry.Point) second;
        String shapeId = ShapeTags.nextTag();
        // From here on the code uses the result of registerShape, not the TextShape passed to it.
        TextShape shapeFlatText = (TextShape) flatShapeView.registerShape(new TextShape(shapeId));
        shapeFlatText.setStartPoint(point2D, true);
        // The text's own colour moves to the secondary slot, and the primary colour is cleared.
        shapeFlatText.setShapeSecondaryColor(shapeFlatText.getColor());
        shapeFlatText.setShapePrimaryColor(null);
        Logger2.log(
                creator,
                String.format(
                        Locale.US,
                        "Drawn flat text. [id = '%s'; position = '%s'; text = '%s']",
                        shapeFlatText.id,
                        point2D,
                        str));
        shapeFlatText.setText(str);
        flatShapeView.addShape(shapeFlatText);
    }
}
