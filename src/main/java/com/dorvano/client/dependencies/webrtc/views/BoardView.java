/*
 * Lets the user draw annotation shapes over the peer's video. Touches go through onTouch into a
 * GestureRecognizer, whose callbacks turn the active tool into calls on one of three shape
 * creators; the creator is chosen again on every call from pointerMode and secondaryPointer. Some
 * tools act at once in onPointerDown; the others start a gesture in onPointerUp, which records the
 * tool in drawingTool, move it in onScroll and commit it in onShapeEnd, which clears drawingTool.
 * Shapes live in two stores, the ShapeManager and the placedShapes map of bounds-relative shapes,
 * and onDraw paints both unless they are hidden, then any tracking notice on top. drawingBounds,
 * the padded content area in points, is recomputed on every layout and pushed to every scene shape
 * when it changes, as is the AR projection matrix.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.shapes.ShapeHost;
import app.shapes.ShapeManager;
import app.shapes.ShapeTask;
import app.shapes.ShapeType;

import app.board.tools.BoardTarget;
import app.board.tools.MarkTarget;
import app.board.tools.SceneTarget;
import app.board.tools.FocusListener;
import app.board.tools.ShapeTarget;
import app.board.tools.Shape2DCreator;
import app.board.tools.Shape3DCreatorV1;
import app.board.tools.Shape3DCreatorV2;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.dispatch.ViewActionRouter;

import cameracontrol.TaggedCallback;

import com.dorvano.assistance.drawings.shapes.flat.TrackedShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.client.R;
import com.dorvano.roots.AppView;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import app.drawing.Shape;

import utils.BackgroundExecutor;
import support.GestureRecognizer;
import utils.ResourceUtils;
import support.LabelDrawables;
import support.ZoomGestureListener;

import java.lang.ref.WeakReference;
import java.util.List;
import com.dorvano.client.dependencies.webrtc.data.shapes.ArrowShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LineShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.MarkerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.OvalShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.PointShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.RectShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.TextShape;
import java.util.Arrays;

public class BoardView
    extends AppView
    implements
    ZoomGestureListener,
    ShapeTarget,
    MarkTarget,
    SceneTarget,
    BoardTarget,
    ShapeHost,
    View.OnTouchListener
{

public static final int                DEFAULT_VALUE = 0;

/**
 * Upper limit of the digit-mark tool: pointer down and pointer up place a digit only while digit
 * <= 9, and setDigit clamps only from below, so setDigit(12) leaves the tool placing nothing.
 */
private static final int               MAX_DIGIT     = 9;

/**
 * Kept by reference, not copied. It is replaced only when its contents differ, and every scene
 * shape then receives the new array.
 */
private float[]                        arViewProjectionMatrix;

/**
 * The tool chosen from outside; null means no tool, and then pointer-up, scroll and shape-end go
 * straight to defaultShapeCreator.
 */
private ShapeType                      activeTool;

/**
 * Read only when no tool is active: pointer up then begins a default shape only while this is
 * true.
 */
public boolean                         releaseEnabled;

/**
 * Receives every touch that onTouch lets through and calls back this view's listener methods
 * (onPointerDown, onScroll, onShapeEnd and the others).
 */
private GestureRecognizer              gestureDetector;

/**
 * Weak, so the view does not keep the toolbar alive. The caller must hold its own strong
 * reference, or the delegate may be collected and the calls that check for null silently do
 * nothing.
 */
private WeakReference<DrawingToolbarCallbacks> delegateRef;

private ShapeManager                   shapeScene;

/**
 * Used when pointerMode is true and secondaryPointer is false.
 */
private Shape3DCreatorV1               secondaryShapeCreator;

/**
 * Used when pointerMode and secondaryPointer are both true. Its drawing flag mirrors
 * expertModeActive.
 */
private Shape3DCreatorV2               expertShapeCreator;

/**
 * Used whenever pointerMode is false, and also directly for gestures that start with no tool,
 * whatever the mode.
 */
private Shape2DCreator                 defaultShapeCreator;

/**
 * Besides driving expertShapeCreator.drawing, it decides whether requestTextShape normalizes
 * locations and whether onRemoteShapeAdded does anything.
 */
private boolean                        expertModeActive;

/**
 * The number the digit-mark tool draws, also used as its asset ID. It starts at 1 and is never
 * below 1. Pointer handling reads it but never advances it; only setDigit changes it.
 */
private int                            digit         = 1;

/**
 * Recomputed by updateDrawingBounds in the constructor and on every layout; setDrawingBounds
 * pushes it to the scene only when it differs.
 */
private Geometry.Rect                  drawingBounds = Geometry.d;

public boolean                         secondaryPointer;

/**
 * pointerMode and secondaryPointer together pick the creator, and onDraw treats the drawing as
 * expert only when both are set and expertModeActive is true.
 */
public boolean                         pointerMode;

/**
 * Tool of the gesture in progress. onPointerUp sets it, and onShapeEnd (or a pointer up with no
 * active tool) clears it. It only ever holds a tool that onPointerUp starts a gesture for, so
 * onScroll and onShapeEnd cover every non-null value.
 */
private ShapeType                      drawingTool;

/**
 * Gates the blink tool in both onPointerDown and onPointerMove; setBlinkShapeSupported is its only
 * setter here.
 */
public boolean                         continuousDraw;

public BoardView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The recognizer reports gestures back to this view through the ZoomGestureListener callbacks
    // implemented below.
    GestureRecognizer gestureDetector = new GestureRecognizer(context);
    gestureDetector.setListener(this);

    Shape2DCreator defaultShapeCreator = new Shape2DCreator(this);

    this.gestureDetector = gestureDetector;

    this.defaultShapeCreator = defaultShapeCreator;
    this.secondaryShapeCreator = new Shape3DCreatorV1(this);
    this.expertShapeCreator = new Shape3DCreatorV2(this);
    this.shapeScene = new ShapeManager(this, Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));

    // Routes raw touches into onTouch, which decides whether the recognizer sees them.
    this.setOnTouchListener(this);
    // Must come after shapeScene is created: if the measured bounds differ from the initial value,
    // setDrawingBounds forwards them to shapeScene.
    this.updateDrawingBounds();
}

@Override public String getLogTagPrefix() { return "BoardView"; }

/**
 * Returns the stored array itself, so changing its contents alters the view's matrix without the
 * shapes being told.
 */
public float[] getARViewProjectionMatrix() { return arViewProjectionMatrix; }

public ShapeType getActiveTool() { return activeTool; }

/**
 * Null when no delegate was set or it was collected; the callers below treat null as having no
 * toolbar.
 */
public DrawingToolbarCallbacks getDelegate() { return Utilities.unwrapObject(delegateRef); }

/**
 * In points, not pixels: origin at the left and top padding, size equal to the content area.
 */
public Geometry.Rect getDrawingBounds() { return drawingBounds; }

/**
 * Maps the active tool to its image resource. It returns null for no tool and for tools without a
 * fixed image, such as PENCIL, SHAPES_DIGIT_MARK or ARROW_STRAIGHT, and every caller stops on
 * null. Example: SHAPES_X yields the shape_x image, so its mark can be placed.
 */
private Integer getImageShapeDrawableIDForCurrentTool() {
    ShapeType tool = getActiveTool();
    if (tool == null) {
        return null;
    }
    switch (tool) {
        case ALARM_RECT_TOXIC:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image;
        case ALARM_RECT_HARMFUL:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image;
        case ALARM_TRIANGLE_HOT_SURFACE:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image;
        case ALARM_TRIANGLE_DANGER_1:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image;
        case ALARM_TRIANGLE_FALLING:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image;
        case ALARM_TRIANGLE_TRIPPING:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image;
        case ALARM_TRIANGLE_DANGER_2:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image;
        case ALARM_TRIANGLE_FLAMMABLE:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image;
        case ALARM_CIRCLE_EAR_PROTECTION:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image;
        case ALARM_CIRCLE_GLOVES:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image;
        case ALARM_CIRCLE_EYE_PROTECTION:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image;
        case ALARM_CIRCLE_BOOTS:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image;
        case ALARM_TRIANGLE_HIGH_VOLTAGE:
        return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image;
        case ARROW_SPINNING_CLOCKWISE:
        return R.drawable.assistance_drawing_arrow_spinning_clockwise;
        case ARROW_SPINNING_COUNTERCLOCKWISE:
        return R.drawable.assistance_drawing_arrow_spinning_counterclockwise;
        case SHAPES_QUESTION_MARK:
        return R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image;
        case SHAPES_X:
        return R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image;
        case SHAPES_V:
        return R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image;
        default:
        return null;
    }
}

// Picks the creator matching the current pointer mode.
private FocusListener getShapeCreator() {
    // Evaluated on every call, so pointerMode=true with secondaryPointer=false gives
    // secondaryShapeCreator. If either flag changes between the start and the commit of a gesture,
    // the later calls reach a different creator from the one that started it.
    if (pointerMode) {
        if (secondaryPointer) {
            return expertShapeCreator;
        }
        return secondaryShapeCreator;
    }
    return defaultShapeCreator;
}

public void setARViewProjectionMatrix(float[] matrix) {
    // Arrays.equals compares contents, so a new array with equal values, or null followed by null,
    // leaves the shapes untouched.
    if (Arrays.equals(arViewProjectionMatrix, matrix)) {
        return;
    }
    arViewProjectionMatrix = matrix;

    float[] matrix2 = this.getARViewProjectionMatrix();
    // Every shape in the scene gets the new matrix through the same router action.
    shapeScene.forEachShape(new ViewActionRouter(15, matrix2));
}

public void setActiveTool(ShapeType tool) {
    activeTool = tool;
}

public void setDelegate(DrawingToolbarCallbacks delegate) {
    // Overload for the toolbar; the board Delegate overload below stores a separate reference. An
    // argument implementing both interfaces needs a cast to compile.
    WeakReference<DrawingToolbarCallbacks> ref = Utilities.weakWrapObject(delegate);
    delegateRef = ref;
}

/**
 * The screen told about local shapes. Held weakly, like the toolbar delegate.
 */
private WeakReference<Delegate> boardDelegateRef;

/**
 * Null when unset or collected; updateRemoteShape checks this before sending a line.
 */
public Delegate getBoardDelegate() { return Utilities.unwrapObject(boardDelegateRef); }

public void setDelegate(Delegate delegate) {
    boardDelegateRef = Utilities.weakWrapObject(delegate);
}

/**
 * The blink tool blinks only while both sides support blink shapes.
 */
public void setBlinkShapeSupported(boolean supported) {
    // Sets the same flag that onPointerDown and onPointerMove test for BLINK.
    continuousDraw = supported;
}

/**
 * Only stored and reported through its getter; nothing else in this class reads it.
 */
private boolean livePointerShapeSupported;

public boolean isLivePointerShapeSupported() { return livePointerShapeSupported; }

public void setLivePointerShapeSupported(boolean supported) {
    livePointerShapeSupported = supported;
}

/**
 * Width over height of the drawing bounds, or null while they have no height.
 */
public Float getDrawingAspectRatio() {
    // Example: bounds of 400 by 300 points give 1.333. The zero check avoids a float division that
    // would yield infinity or NaN.
    Geometry.Size size = drawingBounds.getSize();
    if (size.getHeight() == 0) {
        return null;
    }
    return size.getWidth() / size.getHeight();
}

public void setExpertModeActive(boolean active) {
    // Skips the write when the value is unchanged, so expertShapeCreator.drawing always equals the
    // last value set.
    if (expertModeActive == active) {
        return;
    }
    expertModeActive = active;
    expertShapeCreator.drawing = active;
}

private void setDrawingBounds(Geometry.Rect rect) {
    // Without this check, every layout pass would push identical bounds to every shape.
    if (drawingBounds.equals(rect)) {
        return;
    }
    drawingBounds = rect;
    // Every scene shape receives the new bounds; placedShapes are not touched, because
    // drawPlacedShapes recomputes them from the bounds at each draw.
    shapeScene.forEachShape(new ViewActionRouter(16, rect));
}

public final void addLocalShape(TrackedShape shape) {
    // Goes into the scene with the flag false, unlike updateRemoteShape, which passes true.
    shapeScene.addLocalShape(shape, false);
    notifyDelegateShape(shape);
}

public final void addRemoteShape(Shape shape) {
    // Overload for scene shapes; the overload below, taking the data-layer Shape type, goes to
    // placedShapes instead. The argument's static type picks which store is used.
    shapeScene.addShape(shape, false);
    // Only TrackedShape instances are tracked as local. Other remote shapes are just added.
    TrackedShape localShape = Utilities.castOrNull(TrackedShape.class, shape);
    if (localShape != null) {
        ShapeManager.trackLocal(shapeScene, localShape);
    }
    // Shapes with sound also start a ShapeTask for their id on the background executor, so the
    // work runs off the UI thread.
    if (ShapeManager.hasSound(shape)) {
        String id = shape.id;
        BackgroundExecutor.execute(new ShapeTask(shapeScene, id, 2));
    }
    Logger2.log(shapeScene, "Added remote shape. [id = '" + shape.id + "']");
}

public final void resetCreator() {
    // Resets only the creator for the current mode; the other two keep their state until the mode
    // switches to them and they are reset.
    FocusListener shapeCreator = getShapeCreator();
    shapeCreator.resetShape();
    shapeCreator.resetColor();
    shapeCreator.resetSize();
    shapeCreator.resetText();
    shapeCreator.resetPosition();
    shapeCreator.resetSelection();
}

/**
 * Scales a length from board points to frame points: x times the frame height in points, divided
 * by the bounds height. Example: a frame of 720 points over bounds 360 points high turns 10 into
 * 20. With zero height, x is returned unchanged.
 */
public final float scaleToFrame(float x) {
    Geometry.Rect rect = getDrawingBounds();
    Geometry.Size size = rect.getSize();
    float height = size.getHeight();
    if (height == 0.0f) {
        return x;
    }
    float value = InputManager.getFrameHeight();
    Context context = getContext();
    float dp = Utilities.getPointsFromPixels(context, value);
    return x * dp / height;
}

public final void removeShape(TrackedShape shape) {
    String id = shape.id;
    // Removes it from both stores by id.
    removeShapeById(id);
    DrawingToolbarCallbacks delegate = Utilities.unwrapObject(delegateRef);
    if (delegate != null) {
        delegate.setActiveTool(id);
    }
}

public final void flushShapes() {
    // Clears only the ShapeManager; placedShapes and the localMarker and localBlink references are
    // left as they are.
    shapeScene.clearShapes();
}

/**
 * With finalize true, used on pointer down, the image shape is started and committed at once. With
 * false, used on pointer up, it stays open for moveSymbol in onScroll and commitSymbol in
 * onShapeEnd. It returns without effect when the tool has no image or the drawable fails to load.
 */
public final void placeImageShape(Geometry.Point point, boolean finalize) {
    Integer drawableID = getImageShapeDrawableIDForCurrentTool();
    if (drawableID == null) {
        return;
    }
    Context context = getContext();
    Drawable image = ResourceUtils.loadDrawable(context, drawableID, true);
    if (image == null) {
        return;
    }
    FocusListener creator = getShapeCreator();
    ShapeType type = getActiveTool();
    // Alarm symbols and a missing tool clear the flag; other image tools keep it set.
    boolean alwaysFill = true;
    // The pointer handlers call this only for alarm symbols and the two spinning arrows, so in
    // practice only the spinning arrows are started with the flag true.
    if (type != null) {
        switch (type) {
            case ALARM_RECT_TOXIC:
            case ALARM_RECT_HARMFUL:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_TRIPPING:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            alwaysFill = false;
            break;
            default:
            break;
        }
    }
    else {
        alwaysFill = false;
    }
    creator.startImage(point, drawableID, image, alwaysFill);
    if (finalize) {
        creator.commitSymbol(point);
    }
}

public final Geometry.Point eventToPoint(MotionEvent event) {
    // Converts view-local pixel coordinates to the point unit that drawingBounds and the creators
    // use, so all shape math stays in one unit.
    float rawX = event.getX();
    float rawY = event.getY();
    Context context = getContext();
    float x = Utilities.getPointsFromPixels(context, rawX);
    float y = Utilities.getPointsFromPixels(context, rawY);
    return new Geometry.Point(x, y);
}

/**
 * Maps a board point to frame coordinates, scaling each axis by frame size in points over bounds
 * size. Example: bounds 400 by 300, frame 800 by 600 points, point (100, 150) gives (200, 300).
 * When either bounds dimension is 0, the fixed Geometry.b is returned instead of dividing.
 */
public final Geometry.Point normalizePoint(Geometry.Point point) {
    Geometry.Rect rect = this.getDrawingBounds();
    Geometry.Size size = rect.getSize();
    float width = size.getWidth();
    float height = size.getHeight();
    if (width != 0.0f && height != 0.0f) {
        float frameWidth = InputManager.getFrameWidth();
        Context context2 = this.getContext();
        float dp = Utilities.getPointsFromPixels(context2, frameWidth);
        float frameHeight = InputManager.getFrameHeight();
        Context context1 = this.getContext();
        float dp2 = Utilities.getPointsFromPixels(context1, frameHeight);
        float x = dp * point.getX() / width;
        float y = dp2 * point.getY() / height;
        return new Geometry.Point(x, y);
    }
    return Geometry.b;
}

public final void removeShapeById(String id) {
    shapeScene.removeShape(id);
    // The view redraws itself here only when the id was among the placed shapes.
    if (placedShapes.remove(id) != null) {
        invalidate();
    }
}

public final void removeRemoteShape(FlatShape shape) {
    // Counterpart of insertShape, which adds through addTempShape.
    shapeScene.removeTempShape(shape.id);
}

public final void notifyDelegate(boolean shapeAdded) {
    WeakReference<DrawingToolbarCallbacks> ref = this.delegateRef;
    ViewActionRouter action;
    action = new ViewActionRouter(this, shapeAdded);
    Utilities.q(ref, action);
}

public final void notifyDelegateShape(FlatShape shape) {
    DrawingToolbarCallbacks delegate = Utilities.unwrapObject(delegateRef);
    if (delegate != null) {
        delegate.removeShape(shape);
    }
}

public final String getLastShapeId() {
    return shapeScene.removeLast();
}

/**
 * Acts only in expert mode and only for FlatShape instances; other shapes are ignored.
 */
public final void onRemoteShapeAdded(Shape shape) {
    if (!expertModeActive) {
        return;
    }
    FlatShape flatShape = Utilities.castOrNull(FlatShape.class, shape);
    if (flatShape == null) {
        return;
    }
    notifyDelegateShape(flatShape);
}

public final void updateRemoteShape(Shape shape) {
    // The same call addLocalShape makes, but with the flag true.
    shapeScene.addLocalShape(shape, true);
    FlatShape flatShape = Utilities.castOrNull(FlatShape.class, shape);
    if (flatShape != null) {
        notifyDelegateShape(flatShape);
    }
    // A drawn line goes to the screen hosting the board, relative to the drawing bounds, to be sent.
    Delegate boardDelegate = getBoardDelegate();
    // Two LineShape types meet here: the flat drawing shape is matched and its points are read,
    // then a data-layer LineShape is built from them in absolute points and converted to
    // bounds-relative coordinates before being handed over.
    if (boardDelegate != null && shape instanceof com.dorvano.assistance.drawings.shapes.flat.LineShape) {
        List<Geometry.Point> points = ((com.dorvano.assistance.drawings.shapes.flat.LineShape) shape).getPoints();
        boardDelegate.onLocalLineAdded(this, (LineShape) getRelativeFor(LineShape.newAbsolute(points)));
    }
}

/**
 * Null when there is no toolbar delegate; otherwise the delegate's text color.
 */
public Integer getShapePrimaryColor() {
    DrawingToolbarCallbacks delegate = getDelegate();
    if (delegate == null) {
        return null;
    }
    return delegate.getTextColor();
}

/**
 * Null when there is no toolbar delegate; otherwise the delegate's stroke color.
 */
public Integer getShapeSecondaryColor() {
    DrawingToolbarCallbacks delegate = getDelegate();
    if (delegate == null) {
        return null;
    }
    return delegate.getStrokeColor();
}

public final boolean hasPendingShapes() {
    // Reflects only the ShapeManager; shapes in placedShapes do not count.
    return shapeScene.hasDrawings();
}

public final void insertShape(FlatShape shape) {
    // Paired with removeRemoteShape, which removes through removeTempShape by id.
    shapeScene.addTempShape(shape);
}

/**
 * While true, onDraw leaves the shapes out (AR tracking lost: their anchors can't be placed).
 */
private boolean                        shapesHidden;

/**
 * String resource of the tracking notice drawn over the board, 0 for none.
 */
private int                            trackingNoticeRes;

/**
 * Uptime in milliseconds after which the tracking notice is no longer drawn, 0 for no limit.
 */
private long                           trackingNoticeStopTime;

/**
 * Created lazily on the first draw of a notice, because its size needs the display metrics from
 * resources.
 */
private Paint                          trackingNoticePaint;

/**
 * Viewport and capture frame sizes of the peer whose video the board is drawn over; null until the
 * peer reports them.
 */
private Geometry.Size                  peerSurfaceGeometry;

private Geometry.Size                  peerCaptureFrameGeometry;

public Geometry.Size getPeerSurfaceGeometry() { return peerSurfaceGeometry; }

public Geometry.Size getPeerCaptureFrameGeometry() { return peerCaptureFrameGeometry; }

public void setClientViewportSize(float width, float height) {
    // Each call replaces the stored size with a new object; the view reads it only through its
    // getter.
    peerSurfaceGeometry = new Geometry.Size(width, height);
}

public void setClientCaptureFrameSize(float width, float height) {
    peerCaptureFrameGeometry = new Geometry.Size(width, height);
}

/**
 * The shape in absolute board points, against the current drawing bounds.
 */
public final com.dorvano.client.dependencies.webrtc.data.shapes.Shape getAbsoluteFor(
        com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape) {
    return shape.getAbsolute(getDrawingBounds());
}

/**
 * The shape in coordinates relative to the current drawing bounds.
 */
public final com.dorvano.client.dependencies.webrtc.data.shapes.Shape getRelativeFor(
        com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape) {
    return shape.getRelative(getDrawingBounds());
}

/**
 * Remote and locally immersed shapes of the call, relative to the drawing bounds, by unique ID.
 */
private final java.util.LinkedHashMap<String, com.dorvano.client.dependencies.webrtc.data.shapes.Shape>
                                       placedShapes  = new java.util.LinkedHashMap<>();

/**
 * There is one local marker and one local blink at a time: setting one replaces the previous.
 */
private MarkerShape                    localMarker;

private BlinkShape                     localBlink;

public final void addRemoteShape(com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape) {
    // Keyed by unique ID, so a shape with an existing ID replaces the old one. Because this is a
    // LinkedHashMap, the replacement keeps the old one's draw position; new IDs are drawn last, on
    // top.
    placedShapes.put(shape.getUniqueID(), shape);
    invalidate();
}

/**
 * Active while a live pointer of the call is placed on the board.
 */
public final boolean isLivePointerActive() {
    // A linear scan of the placed shapes; subclasses of LivePointerShape also count.
    for (com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape : placedShapes.values()) {
        if (shape instanceof com.dorvano.client.dependencies.webrtc.data.shapes.LivePointerShape) {
            return true;
        }
    }
    return false;
}

/**
 * Sets the 3D anchor of the placed shape with this ID and returns it, or null when none has it.
 */
public final com.dorvano.client.dependencies.webrtc.data.shapes.Shape updateShapeForID(String id,
                                                                                    Geometry.Point3D anchor) {
    com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape = placedShapes.get(id);
    if (shape == null) {
        return null;
    }
    // Changes the stored object in place, so the redraw below already uses the new anchor.
    shape.setAnchor3D(anchor);
    invalidate();
    return shape;
}

public final void setLocalMarker(MarkerShape marker) {
    // Removing the previous marker first keeps at most one local marker in the map. The new marker
    // must not be null, since addRemoteShape calls getUniqueID on it.
    if (localMarker != null) {
        placedShapes.remove(localMarker.getUniqueID());
    }
    localMarker = marker;
    addRemoteShape(marker);
}

public final void setLocalBlink(BlinkShape blink) {
    // Same rule as setLocalMarker: at most one local blink in the map, and blink must not be null.
    if (localBlink != null) {
        placedShapes.remove(localBlink.getUniqueID());
    }
    localBlink = blink;
    addRemoteShape(blink);
}

private void drawPlacedShapes(Canvas canvas) {
    // Each relative shape is converted to absolute points against the current bounds at every
    // draw, so placed shapes follow bounds changes without being rewritten.
    for (com.dorvano.client.dependencies.webrtc.data.shapes.Shape shape : placedShapes.values()) {
        getAbsoluteFor(shape).drawInCanvas(getContext(), canvas);
    }
}

public final void hideShapes() {
    // Only drawing is suppressed; both stores keep their shapes, and showShapes brings them back.
    shapesHidden = true;
    invalidate();
}

public final void showShapes() {
    shapesHidden = false;
    invalidate();
}

public final void showTrackingInitNotification(long overlayStopTime) {
    // overlayStopTime is on the SystemClock.uptimeMillis clock, since that is what
    // drawTrackingNotice compares it with.
    showTrackingNotice(R.string.assistance_ar_tracking_calibration, overlayStopTime);
}

public final void showTrackingLostNotification() {
    // A stop time of 0 means the notice stays until it is hidden or replaced.
    showTrackingNotice(R.string.assistance_ar_tracking_lost, 0);
}

public final void hideTrackingNotification() {
    // Resource 0 means no notice, so the next draw paints none.
    showTrackingNotice(0, 0);
}

private void showTrackingNotice(int res, long stopTime) {
    trackingNoticeRes = res;
    trackingNoticeStopTime = stopTime;
    // Redraws now to show or clear the notice at once.
    invalidate();
    if (res != 0 && stopTime > 0) {
        // Schedules a redraw at the stop time so the notice disappears even if nothing else
        // redraws the view. Example: a stop time 3000 ms ahead posts a 3000 ms delay; a stop time
        // already past gives 0 instead of a negative delay.
        postInvalidateDelayed(Math.max(0, stopTime - SystemClock.uptimeMillis()));
    }
}

private void drawTrackingNotice(Canvas canvas) {
    // Draws nothing with no resource, or once a positive stop time has been reached.
    if (trackingNoticeRes == 0
        || (trackingNoticeStopTime > 0 && SystemClock.uptimeMillis() >= trackingNoticeStopTime)) {
        return;
    }
    if (trackingNoticePaint == null) {
        trackingNoticePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackingNoticePaint.setColor(Color.WHITE);
        trackingNoticePaint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels, so the size follows the user's font scale setting.
        trackingNoticePaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        trackingNoticePaint.setShadowLayer(4, 0, 0, Color.BLACK);
    }
    // drawText's y is the baseline, so the text is centered horizontally and sits just above the
    // vertical center.
    canvas.drawText(getContext().getString(trackingNoticeRes), getWidth() / 2f,
        getHeight() / 2f, trackingNoticePaint);
}

@Override
public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Expert drawing needs all three flags at once; pointerMode with expertModeActive alone is not
    // enough.
    boolean isExpertMode = pointerMode && secondaryPointer && expertModeActive;
    Context context = this.getContext();
    Geometry.Rect rect = getDrawingBounds();
    if (!shapesHidden) {
        // Scene shapes are drawn before placed shapes, so placed shapes appear on top. The notice
        // is drawn outside this check, so it shows even while shapes are hidden.
        shapeScene.forEachShape(new TaskDispatcher(isExpertMode, context, canvas, rect, 0));
        drawPlacedShapes(canvas);
    }
    drawTrackingNotice(canvas);
}

@Override
public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Recomputes the bounds on every layout; setDrawingBounds ignores the result when nothing
    // changed.
    this.updateDrawingBounds();
}

@Override
public final void onScroll(MotionEvent event, float dx, float dy) {
    // Switches on drawingTool, fixed at pointer up, not on activeTool, so changing the tool during
    // a drag does not redirect the moves.
    Geometry.Point point = eventToPoint(event);
    ShapeType tool = this.drawingTool;
    if (tool == null) {
        defaultShapeCreator.moveShape(point);
    }
    else {
        switch (tool) {
            case SHAPES_RECT:
            getShapeCreator().moveRect(point);
            break;
            case SHAPES_OVAL:
            getShapeCreator().moveOval(point);
            break;
            case ARROW_STRAIGHT:
            getShapeCreator().moveArrow(point);
            break;
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            case ALARM_RECT_TOXIC:
            case ALARM_RECT_HARMFUL:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_TRIPPING:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            getShapeCreator().moveSymbol(point);
            break;
            case SHAPES_X:
            case SHAPES_V:
            case SHAPES_QUESTION_MARK:
            case SHAPES_DIGIT_MARK:
            getShapeCreator().moveMark(point);
            break;
            case PENCIL:
            getShapeCreator().movePencil(point);
            break;
        }
    }
}

@Override
public final void onScrollEnd() { }

@Override
public final void onPinchScale(float scale) { }

@Override
public final boolean onTouch(View view, MotionEvent event) {
    ShapeType type = getActiveTool();
    boolean defaultBlock = false;
    // With the zoom tool, touches are ignored unless a drawing gesture is in progress.
    if (type == ShapeType.META_ZOOM) {
        boolean moving = drawingTool != null ? true : false;
        if (!moving) {
            return defaultBlock;
        }
    }
    defaultBlock = gestureDetector.onTouch(view, event);
    return defaultBlock;
}

@Override
public final void onPointerDown(MotionEvent event) {
    // Tools handled here act on the first touch; tools not listed, such as SHAPES_RECT or
    // ARROW_STRAIGHT, do nothing until pointer up.
    ShapeType tool = this.getActiveTool();

    Boolean toolActive = tool != null ? true : false;

    if (toolActive) {
        Geometry.Point point = eventToPoint(event);

        switch (tool) {

            case PENCIL:
            getShapeCreator().pressPencil(point);
            break;

            case TEXT:
            getShapeCreator().textTap(point);
            break;

            case SHAPES_DIGIT_MARK:
            // Example: digit 3 places a white label "3" with asset ID 3 and commits it. With digit
            // above 9, nothing is placed.
            if (digit <= MAX_DIGIT) {
                int color = Color.WHITE;
                String value = String.valueOf(digit);
                Drawable textModel = LabelDrawables.create(color, value);
                FocusListener creator = getShapeCreator();
                int assetID = digit;
                creator.addSymbol(point, assetID, textModel);
                creator.commitMark(point);
            }
            break;

            case SHAPES_X:
            case SHAPES_V:
            case SHAPES_QUESTION_MARK:
            Integer assetID = getImageShapeDrawableIDForCurrentTool();
            // No mark is placed when the tool has no image or the drawable fails to load.
            if (assetID != null) {
                Context context = getContext();
                Drawable drawable = ResourceUtils.loadDrawable(context, assetID, true);
                if (drawable != null) {
                    FocusListener creator = getShapeCreator();
                    creator.addSymbol(point, assetID, drawable);
                    creator.commitMark(point);
                }
            }
            break;

            case BLINK:
            if (continuousDraw) {
                getShapeCreator().blink(point);
            }
            break;

            case ALARM_RECT_TOXIC:
            case ALARM_RECT_HARMFUL:
            case ALARM_TRIANGLE_HOT_SURFACE:
            case ALARM_TRIANGLE_DANGER_1:
            case ALARM_TRIANGLE_FALLING:
            case ALARM_TRIANGLE_TRIPPING:
            case ALARM_TRIANGLE_DANGER_2:
            case ALARM_TRIANGLE_FLAMMABLE:
            case ALARM_CIRCLE_EAR_PROTECTION:
            case ALARM_CIRCLE_GLOVES:
            case ALARM_CIRCLE_EYE_PROTECTION:
            case ALARM_CIRCLE_BOOTS:
            case ALARM_TRIANGLE_HIGH_VOLTAGE:
            case ARROW_SPINNING_CLOCKWISE:
            case ARROW_SPINNING_COUNTERCLOCKWISE:
            // finalize true: the symbol is started and committed in this one call.
            this.placeImageShape(point, true);
            break;
        }
    }
}

@Override
public final void onPointerMove(MotionEvent event) {
    // Only the blink tool reacts to moves, blinking again at each reported point while
    // continuousDraw is true.
    ShapeType tool = getActiveTool();
    boolean activeTool = tool != null ? true : false;
    if (activeTool) {
        Geometry.Point point = eventToPoint(event);
        if (continuousDraw && tool == ShapeType.BLINK) {
            getShapeCreator().blink(point);
        }
    }
}

@Override
public final void onPointerUp(MotionEvent event) {
    Geometry.Point point = eventToPoint(event);
    ShapeType activeTool = getActiveTool();

    if (activeTool == null) {
        // With no tool, pointer up may begin a default shape. Clearing drawingTool routes the
        // following scroll and shape end to defaultShapeCreator.
        if (releaseEnabled) {
            defaultShapeCreator.beginShape(point);
        }
        drawingTool = null;
        return;
    }

    switch (activeTool) {
        case SHAPES_RECT:
        getShapeCreator().startRect(point);
        break;

        case SHAPES_OVAL:
        getShapeCreator().startOval(point);
        break;

        case SHAPES_DIGIT_MARK:
        // Only adds the digit; the commit comes from commitMark in onShapeEnd, since drawingTool
        // becomes SHAPES_DIGIT_MARK.
        if (digit <= MAX_DIGIT) {
            int color = Color.WHITE;
            String value = String.valueOf(digit);
            Drawable model = LabelDrawables.create(color, value);
            FocusListener creator = getShapeCreator();
            int assetID = digit;
            creator.addSymbol(point, assetID, model);
        }
        break;

        case SHAPES_X:
        case SHAPES_V:
        case SHAPES_QUESTION_MARK:
        Integer assetID = getImageShapeDrawableIDForCurrentTool();
        // break keeps activeTool set, so drawingTool still records the mark tool even when there
        // is no image.
        if (assetID == null) {
            break;
        }
        Context context3 = getContext();
        Drawable drawable3 = ResourceUtils.loadDrawable(context3, assetID, true);
        if (drawable3 != null) {
            this.getShapeCreator().addSymbol(point, assetID, drawable3);
        }
        break;

        case PENCIL:
        getShapeCreator().beginPencil(point);
        break;

        case ARROW_STRAIGHT:
        Context context4 = getContext();
        Drawable drawable4 = ResourceUtils.loadDrawable(context4, R.drawable.assistance_drawing_arrow_straight, true);
        if (drawable4 != null) {
            // The straight arrow uses one fixed drawable instead of the per-tool image lookup.
            getShapeCreator().startArrow(point, drawable4);
        }
        break;

        case ALARM_RECT_TOXIC:
        case ALARM_RECT_HARMFUL:
        case ALARM_TRIANGLE_HOT_SURFACE:
        case ALARM_TRIANGLE_DANGER_1:
        case ALARM_TRIANGLE_FALLING:
        case ALARM_TRIANGLE_TRIPPING:
        case ALARM_TRIANGLE_DANGER_2:
        case ALARM_TRIANGLE_FLAMMABLE:
        case ALARM_CIRCLE_EAR_PROTECTION:
        case ALARM_CIRCLE_GLOVES:
        case ALARM_CIRCLE_EYE_PROTECTION:
        case ALARM_CIRCLE_BOOTS:
        case ALARM_TRIANGLE_HIGH_VOLTAGE:
        case ARROW_SPINNING_CLOCKWISE:
        case ARROW_SPINNING_COUNTERCLOCKWISE:
        placeImageShape(point, false);
        break;

        default:
        // Tools without a drag gesture do not start one.
        activeTool = null;
        break;
    }

    // Records the gesture's tool for onScroll and onShapeEnd. Example: TEXT, BLINK and META_ZOOM
    // reach the default branch, so drawingTool becomes null.
    drawingTool = activeTool;
}

@Override
public final void onShapeEnd(MotionEvent event) {
    // Commits by drawingTool; with null, only defaultShapeCreator.endShape runs and no point is
    // computed.
    ShapeType type = this.drawingTool;
    if (type == null) {
        defaultShapeCreator.endShape();
        return;
    }

    Geometry.Point point = eventToPoint(event);
    switch (type) {

        case SHAPES_RECT:
        getShapeCreator().commitRect(point);
        break;

        case SHAPES_OVAL:
        getShapeCreator().commitOval(point);
        break;

        case ARROW_STRAIGHT:
        getShapeCreator().commitArrow(point);
        break;

        case PENCIL:
        getShapeCreator().commitPencil(point);
        break;

        case SHAPES_X:
        case SHAPES_V:
        case SHAPES_QUESTION_MARK:
        case SHAPES_DIGIT_MARK:
        getShapeCreator().commitMark(point);
        break;

        case ALARM_RECT_TOXIC:
        case ALARM_RECT_HARMFUL:
        case ALARM_TRIANGLE_HOT_SURFACE:
        case ALARM_TRIANGLE_DANGER_1:
        case ALARM_TRIANGLE_FALLING:
        case ALARM_TRIANGLE_TRIPPING:
        case ALARM_TRIANGLE_DANGER_2:
        case ALARM_TRIANGLE_FLAMMABLE:
        case ALARM_CIRCLE_EAR_PROTECTION:
        case ALARM_CIRCLE_GLOVES:
        case ALARM_CIRCLE_EYE_PROTECTION:
        case ALARM_CIRCLE_BOOTS:
        case ALARM_TRIANGLE_HIGH_VOLTAGE:
        case ARROW_SPINNING_CLOCKWISE:
        case ARROW_SPINNING_COUNTERCLOCKWISE:
        // No break follows, but the next label is default, which only breaks, so nothing else
        // runs.
        getShapeCreator().commitSymbol(point);
        default:
        break;
    }

    // Cleared so the next gesture starts with no tool until its pointer up sets one.
    drawingTool = null;
}

public final void setDigit(int x) {
    // Clamped only from below: setDigit(0) gives 1, while setDigit(12) keeps 12, which the digit
    // tool then refuses to place.
    digit = Math.max(1, x);
}

/**
 * Example: a view 1080 px wide with 40 px of left and right padding gives a 1000 px content width,
 * converted to points, with its origin at the left and top padding in points.
 */
public final void updateDrawingBounds() {
    int bottomPadding = this.getPaddingBottom();
    int leftPadding = this.getPaddingLeft();
    int rightPadding = this.getPaddingRight();
    int topPadding = this.getPaddingTop();

    Context context = this.getContext();

    int width = this.getWidth();
    int w = width - (rightPadding + leftPadding);
    float dpWidth = Utilities.getPointsFromPixels(context, w);

    int height = this.getHeight();
    int h = height - (topPadding + bottomPadding);
    float dpHeight = Utilities.getPointsFromPixels(context, h);

    float x = Utilities.getPointsFromPixels(context, leftPadding);
    float y = Utilities.getPointsFromPixels(context, topPadding);

    Geometry.Point origin = new Geometry.Point(x, y);
    Geometry.Size size = new Geometry.Size(dpWidth, dpHeight);
    Geometry.Rect bounds = new Geometry.Rect(origin, size);
    setDrawingBounds(bounds);
}

/**
 * Does nothing, and never invokes callback, when there is no toolbar delegate. The completion
 * pairs a success action wrapping callback with a failure block built from this view and its log
 * tag.
 */
public final void requestTextShape(String shapeID, Geometry.Point location, TaggedCallback callback) {
    WeakReference<DrawingToolbarCallbacks> ref = delegateRef;
    DrawingToolbarCallbacks delegate = Utilities.unwrapObject(ref);
    if (delegate == null) {
        return;
    }
    ViewActionRouter actions = new ViewActionRouter(17, callback);

    Geometry.Point mappedLocation;
    // In expert mode the location goes to the editor as given; otherwise it is first scaled into
    // frame coordinates by normalizePoint.
    if (expertModeActive) {
        mappedLocation = location;
    }
    else {
        mappedLocation = normalizePoint(location);
    }

    LogTagSupplier logTag = getLogTag();
    BoardFailureBlock failure = new BoardFailureBlock(this, logTag, 1);
    Blocks.Completion completion;
    completion = new Blocks.Completion(actions, failure);
    delegate.showTextEditor(this, shapeID, mappedLocation, completion);
}

/**
 * Same flow as requestTextShape, but the location is always passed unchanged and the editor opens
 * through showTextEditorAt.
 */
public final void requestSymbolShape(String shapeID, Geometry.Point location, TaggedCallback callback) {
    WeakReference<DrawingToolbarCallbacks> ref = delegateRef;
    DrawingToolbarCallbacks delegate = Utilities.unwrapObject(ref);
    if (delegate == null) {
        return;
    }
    ViewActionRouter actions = new ViewActionRouter(19, callback);

    LogTagSupplier logTag = getLogTag();
    BoardFailureBlock failure = new BoardFailureBlock(this, logTag, 0);
    Blocks.Completion completion;
    completion = new Blocks.Completion(actions, failure);
    delegate.showTextEditorAt(this, shapeID, location, completion);
}


/**
 * What the screen hosting a board answers: the color of new shapes, and the local shapes to send
 * to the other side once they are drawn or removed.
 */
public interface Delegate {
    Integer getShapeColor(BoardView sender);
    void onLivePointerActiveValueChanged(BoardView sender, boolean newValue);
    void onLocalArrowAdded(BoardView sender, ArrowShape arrow);
    void onLocalBlinkSet(BoardView sender, BlinkShape blink);
    void onLocalImageAdded(BoardView sender, ImageShape image);
    /**
     * updateRemoteShape calls this with the line in coordinates relative to the drawing bounds.
     */
    void onLocalLineAdded(BoardView sender, LineShape line);
    void onLocalTextAnchorSet(BoardView sender, String shapeID, Geometry.Point point);
    void onLocalLivePointerAddedOrUpdated(BoardView sender, LivePointerShape livePointer);
    void onLocalMarkerSet(BoardView sender, MarkerShape marker);
    void onLocalOvalAdded(BoardView sender, OvalShape oval);
    void onLocalPointAdded(BoardView sender, PointShape point);
    void onLocalRectAdded(BoardView sender, RectShape rect);
    void onLocalTextAdded(BoardView sender, TextShape text);
    void onLocalTextShapeCreated(BoardView sender, TextShape shape);
    void onShapeRemoved(BoardView sender, String shapeID);
    void onLocalTextShapeResigned(BoardView sender, String shapeID);
}

}
