package com.dorvano.client.dependencies.webrtc;

import androidx.core.content.ContextCompat;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.FeaturesChange;
import com.dorvano.assistance.drawings.shapes.flat.ArrowShape;
import com.dorvano.assistance.drawings.shapes.flat.BlinkShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.assistance.drawings.shapes.flat.LineShape;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.Logger2;
import app.geometry.ColoredPoint;
import app.rtc.core.RtcClient;
import app.shapes.ShapeTags;
import app.util.ColorUtils;
import utils.JsonUtils;

/**
 * The command protocol of one call, both ways. A command goes out as
 * {"type":"command","subtype":<command>,"value":<value>} ("action" instead of "value" in expert
 * mode), over the data channel when asked and open, else through the server to the peer of the
 * RTC client. An incoming command is handed to the RemoteCommandHandler registered for its name,
 * or else to the call screen. A disabled context sends nothing.
 */
public class AssistanceContext {
    /**
     * Incoming commands with a handler of their own; the number is the handler's kind.
     */
    private static final Map<String, Integer> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put("recvideo", 0);
        HANDLERS.put("viewportratio", 1);
        HANDLERS.put("bandwidth", 2);
        HANDLERS.put("drawline", 3);
        HANDLERS.put("picture", 4);
        HANDLERS.put("exposure", 5);
        HANDLERS.put("zoom", 7);
        HANDLERS.put("drawmark", 9);
        HANDLERS.put("drawshape", 10);
        HANDLERS.put("ardrawshape", 11);
        HANDLERS.put("aranchor3drequest", 12);
        HANDLERS.put("ardrawshaperequest", 14);
    }

    private final WeakReference<CallActivity> activityRef;
    private final Map<String, Blocks.Completion> pendingAnchors = new HashMap<>();
    private final Map<String, Geometry.Point3D> livePointers = new HashMap<>();
    private final Map<String, Blocks.SimpleCompletion> pendingDrawings = new HashMap<>();
    private volatile boolean enabled = true;
    private volatile boolean expertMode;
    private volatile ConnectionQuality remoteConnectionQuality = ConnectionQuality.GOOD;

    public AssistanceContext(CallActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    //--------------------------------------------------------------------------------------------
    // Incoming.

    /**
     * A command message as it arrives from the data channel (optionally wrapped as a JSON string
     * under "msg"). Messages of any other type are left to the RTC client.
     */
    public static void processMessage(AssistanceContext context, String message) {
        JSONObject json = JsonUtils.parseObject(message);
        if (json == null) {
            return;
        }
        String wrapped = JsonUtils.getString(json, "msg", null);
        if (wrapped != null) {
            json = JsonUtils.parseObject(wrapped);
            if (json == null) {
                return;
            }
        }
        if (!"command".equals(JsonUtils.getString(json, "type", null))) {
            return;
        }
        String subtype = JsonUtils.getString(json, "subtype", null);
        Object value = json.opt(context.expertMode ? "action" : "value");
        if (value == null) {
            value = json.opt(context.expertMode ? "value" : "action");
        }
        if (subtype == null || value == null) {
            return;
        }
        context.handleCommand(subtype, String.valueOf(value));
    }

    /**
     * Hands one command to its handler, or to the call screen when it has none.
     */
    public final void handleCommand(String command, String value) {
        String name = command.toLowerCase(Locale.US);
        if (name.equals("ardrawshaperesponse")) {
            completeDrawing(value);
            return;
        }
        if (name.equals("features")) {
            CallActivity activity = activityRef.get();
            if (activity != null) {
                activity.onFeaturesChanged(FeaturesChange.fromJson(JsonUtils.parseObject(value)));
            }
            return;
        }
        Integer kind = HANDLERS.get(name);
        if (kind != null) {
            new RemoteCommandHandler(kind).onClientError(this, value);
            return;
        }
        CallActivity activity = activityRef.get();
        if (activity != null) {
            activity.onRemoteCommand(command, value);
        }
    }

    public static void setRemoteConnectionQuality(AssistanceContext context, ConnectionQuality quality) {
        context.remoteConnectionQuality = quality;
        CallActivity activity = context.activityRef.get();
        if (activity != null) {
            activity.onQualityChanged(quality);
        }
    }

    public static Geometry.Point parsePoint(JSONObject json) {
        if (json == null) {
            return null;
        }
        Float x = JsonUtils.getFloat("x", json);
        Float y = JsonUtils.getFloat("y", json);
        return (x == null || y == null) ? null : new Geometry.Point(x, y);
    }

    public static ColoredPoint parseColoredPoint(JSONObject json) {
        Geometry.Point point = parsePoint(json);
        ColoredPoint coloredPoint = point == null ? new ColoredPoint(0, 0) : new ColoredPoint(point.getX(), point.getY());
        coloredPoint.color = ColorUtils.parseColor(JsonUtils.getString(json, "color", null));
        return coloredPoint;
    }

    //--------------------------------------------------------------------------------------------
    // Shapes of the other side.

    /**
     * Images drawn for a shape type, as the protocol names them.
     */
    private static final Map<String, Integer> IMAGE_SHAPES = new HashMap<>();

    static {
        IMAGE_SHAPES.put("spinarrowright", R.drawable.assistance_drawing_arrow_spinning_clockwise);
        IMAGE_SHAPES.put("spinarrowleft", R.drawable.assistance_drawing_arrow_spinning_counterclockwise);
        IMAGE_SHAPES.put("x", R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image);
        IMAGE_SHAPES.put("v", R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image);
        IMAGE_SHAPES.put("?", R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image);
        IMAGE_SHAPES.put("alarmharmful", R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image);
        IMAGE_SHAPES.put("alarmtoxic", R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image);
        IMAGE_SHAPES.put("alarmboots", R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image);
        IMAGE_SHAPES.put("alarmearprotection", R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image);
        IMAGE_SHAPES.put("alarmeyeprotection", R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image);
        IMAGE_SHAPES.put("alarmgloves", R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image);
        IMAGE_SHAPES.put("alarmdanger1", R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image);
        IMAGE_SHAPES.put("alarmdanger2", R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image);
        IMAGE_SHAPES.put("alarmfalling", R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image);
        IMAGE_SHAPES.put("alarmflammable", R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image);
        IMAGE_SHAPES.put("alarmhighvoltage", R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image);
        IMAGE_SHAPES.put("alarmhotsurface", R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image);
        IMAGE_SHAPES.put("alarmtripping", R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image);
    }

    /**
     * A shape the other side placed in space: the flat shape of {@link #createFlatShape} set at
     * its "anchor3d" {"x":..,"y":..,"z":..}. Null when the shape or its anchor can't be read.
     */
    public final FlatShape createSpatialShape(JSONObject json) {
        String type = JsonUtils.getString(json, "type", null);
        JSONObject anchor = json.optJSONObject("anchor3d");
        if (type == null || anchor == null) {
            return null;
        }
        FlatShape shape = createFlatShape(type.toLowerCase(), json);
        if (shape != null) {
            shape.setPosition3D(new Geometry.Point3D(anchor.optDouble("x"), anchor.optDouble("y"), anchor.optDouble("z")));
        }
        return shape;
    }

    /**
     * A shape the other side drew: {"type":..,"id":..,"color":"#RRGGBB","points":[{"x":..,"y":..},..]}
     * with the points in percent of the drawing, as the protocol carries them; the shape keeps them
     * relative (0 to 1). An arrow goes from its first point to its second, a line through all of
     * them, a blink sits on the first, an image has its centre on the first and a corner on the
     * second. Null when the type is unknown or a point is missing.
     */
    public final FlatShape createFlatShape(String type, JSONObject json) {
        CallActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        String id = JsonUtils.getString(json, "id", null);
        if (id == null) {
            id = ShapeTags.nextTag();
        }
        List<Geometry.Point> points = new ArrayList<>();
        JSONArray array = JsonUtils.optJSONArray("points", json);
        for (int i = 0; array != null && i < array.length(); i++) {
            Geometry.Point point = parsePoint(JsonUtils.optObjectAt(array, i));
            if (point != null) {
                points.add(new Geometry.Point(point.x / 100, point.y / 100));
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        FlatShape shape;
        switch (type) {
            case "arrow": {
                if (points.size() < 2) {
                    return null;
                }
                ArrowShape arrow = new ArrowShape(id, ContextCompat.getDrawable(activity, R.drawable.assistance_drawing_arrow_straight));
                arrow.setStartHandle(points.get(0), false);
                arrow.setEndHandle(points.get(1), false);
                shape = arrow;
                break;
            }
            case "line": {
                LineShape line = new LineShape(id);
                line.setRelativePoints(points, false);
                shape = line;
                break;
            }
            case "blink": {
                BlinkShape blink = new BlinkShape(id);
                blink.setHandle(points.get(0));
                shape = blink;
                break;
            }
            default: {
                Integer drawable = IMAGE_SHAPES.get(type);
                if (drawable == null || points.size() < 2) {
                    return null;
                }
                ImageShape image = new ImageShape(id);
                image.setDrawable(ContextCompat.getDrawable(activity, drawable));
                Geometry.Point first = points.get(0);
                Geometry.Point second = points.get(1);
                image.setOuterBounds(new Geometry.Rect(new Geometry.Point(2 * first.x - second.x, 2 * first.y - second.y),
                        new Geometry.Size(2 * (second.x - first.x), 2 * (second.y - first.y))), false);
                shape = image;
                break;
            }
        }
        Integer color = ColorUtils.parseColor(JsonUtils.getString(json, "color", null));
        if (color != null) {
            shape.setColor(color);
        }
        return shape;
    }

    //--------------------------------------------------------------------------------------------
    // Outgoing.

    /**
     * A shape drawn here, sent to the peer to be shown there, at a point relative to the drawing
     * bounds. The completion runs once it is handed on.
     */
    public final void commitDrawing(String shape, Geometry.Point point, Blocks.Completion completion) {
        sendCommand("drawshape", drawingJson(shape, point, null).toString(), true);
        completion.executeWithResult(null);
    }

    /**
     * A shape drawn on this side's board, sent to the peer in the form createFlatShape reads: a
     * line through its points, an arrow from its start to its end, a symbol by its centre and a
     * corner, all in percent of the drawing. The protocol has no type for the others (rects, ovals,
     * digits, texts): they stay on this side.
     */
    public final void commitShape(FlatShape shape) {
        String type = null;
        List<Geometry.Point> points = new ArrayList<>();
        if (shape instanceof LineShape) {
            type = "line";
            points.addAll(((LineShape) shape).getRelativePoints());
        } else if (shape instanceof ArrowShape) {
            type = "arrow";
            points.add(shape.toRelativePoint(((ArrowShape) shape).getStartPoint()));
            points.add(shape.toRelativePoint(((ArrowShape) shape).getEndPoint()));
        } else if (shape instanceof ImageShape) {
            for (Map.Entry<String, Integer> entry : IMAGE_SHAPES.entrySet()) {
                if (entry.getValue() == ((ImageShape) shape).drawableID) {
                    type = entry.getKey();
                }
            }
            Geometry.Rect rect = ((ImageShape) shape).getOuterBounds();
            points.add(new Geometry.Point(rect.getOrigin().x + rect.getSize().width / 2, rect.getOrigin().y + rect.getSize().height / 2));
            points.add(new Geometry.Point(rect.getOrigin().x + rect.getSize().width, rect.getOrigin().y + rect.getSize().height));
        }
        if (type == null || points.isEmpty()) {
            return;
        }
        JSONObject json = drawingJson(type, points.get(0), shape.id);
        JSONArray array = new JSONArray();
        for (Geometry.Point point : points) {
            JSONObject jsonPoint = new JSONObject();
            JsonUtils.put(jsonPoint, "x", point.getX() * 100);
            JsonUtils.put(jsonPoint, "y", point.getY() * 100);
            array.put(jsonPoint);
        }
        JsonUtils.put(json, "points", array);
        sendCommand("drawshape", json.toString(), true);
    }

    /**
     * A shape the peer is asked to place in 3D ("ardrawshaperequest"); the completion runs when
     * the answer for its id arrives, or fails when none comes.
     */
    public final void submitDrawing(String shape, Geometry.Point point, Blocks.SimpleCompletion completion) {
        // A disabled context sends nothing, so no answer can come.
        if (!enabled) {
            completion.executeWithError(new com.jackfelle.jfkit.data.Error(1, "AssistanceContext", "Context is disabled.", null), false);
            return;
        }
        String id = UUID.randomUUID().toString();
        synchronized (pendingDrawings) {
            pendingDrawings.put(id, completion);
        }
        sendCommand("ardrawshaperequest", drawingJson(shape, point, id).toString(), false);
    }

    /**
     * The peer's answer to a drawing request: {"id":..,"success":true|false,"errortext":..}.
     */
    public final void completeDrawing(String response) {
        JSONObject json = JsonUtils.parseObject(response);
        String id = json == null ? null : JsonUtils.getString(json, "id", null);
        if (id == null) {
            return;
        }
        Blocks.SimpleCompletion completion;
        synchronized (pendingDrawings) {
            completion = pendingDrawings.remove(id);
        }
        if (completion == null) {
            return;
        }
        if (JsonUtils.optBoolean(json, "success", false)) {
            completion.execute();
        } else {
            completion.executeWithError(new com.jackfelle.jfkit.data.Error(JsonUtils.optInt("errorcode", json), "AssistanceContext",
                    JsonUtils.getString(json, "errortext", null), null), false);
        }
    }

    /**
     * {"type":<shape>,"id":..,"points":[{"x":..,"y":..}]}, the form createFlatShape reads on the
     * other side.
     */
    private static JSONObject drawingJson(String shape, Geometry.Point point, String id) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "arv", "2");
        JsonUtils.put(json, "id", id != null ? id : ShapeTags.nextTag());
        JsonUtils.put(json, "type", shape);
        JSONObject jsonPoint = new JSONObject();
        JsonUtils.put(jsonPoint, "x", point.getX() * 100);
        JsonUtils.put(jsonPoint, "y", point.getY() * 100);
        JSONArray points = new JSONArray();
        points.put(jsonPoint);
        JsonUtils.put(json, "points", points);
        return json;
    }

    public final void sendCommand(String command, Object value, boolean useDataChannel) {
        if (!enabled) {
            return;
        }
        CallActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", "command");
            message.put("subtype", command);
            message.put(expertMode ? "action" : "value", value == null ? JSONObject.NULL : value);
        } catch (JSONException exception) {
            Logger2.error(this, "Failed to prepare command. [command = '" + command + "']");
            return;
        }
        PeerConnectionClient client = activity.getPeerConnectionClient();
        if (useDataChannel && client != null) {
            client.sendDataChannelMessage(message, new Blocks.SimpleCompletion(null, null));
            return;
        }
        RtcClient rtcClient = activity.getRtcClient();
        if (rtcClient != null) {
            activity.sendOutgoingMessage(new AssistanceOutgoingMessage(rtcClient.getPeerId(), message));
        }
    }

    public final void sendMessage(String command, Object value, boolean useDataChannel) {
        sendCommand(command, value, useDataChannel);
    }

    public final void sendParameter(String name, Object value, boolean useDataChannel) {
        sendCommand(name, value, useDataChannel);
    }

    /**
     * Reports a failed request to the peer: {"errorcode":code,"errortext":text}.
     */
    public final void sendError(int code, String text, boolean useDataChannel) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "errorcode", code);
        JsonUtils.put(json, "errortext", text);
        sendCommand("error", json, useDataChannel);
    }

    public final void sendError(int code, String text) {
        sendError(code, text, false);
    }

    /**
     * Status of a mode the peer asked for (0 started, other codes the reason it failed).
     */
    public final void sendStatus(int code, String text, boolean success) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "success", success);
        JsonUtils.put(json, "errorcode", code);
        if (text != null) {
            JsonUtils.put(json, "errortext", text);
        }
        sendCommand("armoderesult", json, false);
    }

    public final void sendDisplaySize(Integer width, Integer height) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "width", width == null ? JSONObject.NULL : width);
        JsonUtils.put(json, "height", height == null ? JSONObject.NULL : height);
        sendCommand("displaysize", json, false);
    }

    /**
     * Answers the peer's request to place this shape in 3D ({"id":..,"success":..}): success when
     * the shape got its 3D position.
     */
    public final void sendResponse(FlatShape shape, String command) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", shape.id);
        JsonUtils.put(json, "success", shape.getPosition() != null);
        sendCommand(command, json.toString(), false);
    }

    public final void sendAnchor3DError(String shapeId, String reason) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "arv", "2");
        JsonUtils.put(json, "shapeid", shapeId);
        JsonUtils.put(json, "success", Boolean.FALSE);
        JsonUtils.put(json, "errortext", reason);
        sendCommand("aranchor3dresponse", json.toString(), false);
    }

    public final void sendAnchor3DResponse(String shapeId, Geometry.Point3D anchor) {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "arv", "2");
        JsonUtils.put(json, "shapeid", shapeId);
        if (anchor != null) {
            JSONObject point = new JSONObject();
            JsonUtils.put(point, "x", anchor.getX());
            JsonUtils.put(point, "y", anchor.getY());
            JsonUtils.put(point, "z", anchor.getZ());
            JsonUtils.put(json, "anchor3d", point);
        }
        sendCommand("aranchor3dresponse", json.toString(), false);
    }

    //--------------------------------------------------------------------------------------------
    // Anchor requests waiting for an answer.

    public final void putCompletion(String shapeId, Blocks.Completion completion) {
        synchronized (pendingAnchors) {
            pendingAnchors.put(shapeId, completion);
        }
    }

    public final Blocks.Completion takeCompletion(String shapeId) {
        synchronized (pendingAnchors) {
            return pendingAnchors.remove(shapeId);
        }
    }

    /**
     * Answers the request for a shape's 3D anchor (a null anchor when it couldn't be found).
     */
    public final void completeAnchor(String shapeId, Geometry.Point3D anchor) {
        Blocks.Completion completion = takeCompletion(shapeId);
        if (completion != null) {
            completion.executeWithResult(anchor);
        }
        sendAnchor3DResponse(shapeId, anchor);
    }

    /**
     * The peer's 2D point became a 3D shape: the anchor request is answered with the 3D anchor of
     * the shape's trackable (null when the scene gave none).
     */
    public static void handleShapeEvent(String shapeId, f7.ShapeEvent event, AssistanceContext context) {
        trackables.Trackable trackable = event.shape;
        Geometry.Point3D anchor = (trackable == null) ? null
                : com.jackfelle.jfkit.utilities.Utilities.castOrNull(Geometry.Point3D.class, trackable.anchor);
        context.completeAnchor(shapeId, anchor);
    }

    public final void reportError(String shapeId, String reason) {
        Blocks.Completion completion = takeCompletion(shapeId);
        if (completion != null) {
            completion.executeWithError(new com.jackfelle.jfkit.data.Error(1, "AssistanceContext", reason, null), false);
        }
        sendAnchor3DError(shapeId, reason);
    }

    public final void handleTimeout(String shapeId) {
        reportError(shapeId, "Request timed out.");
    }

    //--------------------------------------------------------------------------------------------
    // Live pointers of the peer, by id.

    public final void updatePointer(String pointerId, Geometry.Point3D point) {
        synchronized (livePointers) {
            livePointers.put(pointerId, point);
        }
    }

    public final Geometry.Point3D removeLivePointer(String pointerId) {
        synchronized (livePointers) {
            return livePointers.remove(pointerId);
        }
    }

    //--------------------------------------------------------------------------------------------
    // State.

    public final CallControl getCallControl() {
        CallActivity activity = activityRef.get();
        return activity instanceof CallControl ? (CallControl) activity : null;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setExpertMode(boolean expertMode) {
        this.expertMode = expertMode;
    }

    public final boolean isExpertMode() {
        return expertMode;
    }

    public final boolean isArEnabled() {
        CallActivity activity = activityRef.get();
        return activity != null && activity.getAssistanceMode() == AssistanceMode.AUGMENTED_REALITY;
    }

    public final ConnectionQuality getRemoteConnectionQuality() {
        return remoteConnectionQuality;
    }
}
