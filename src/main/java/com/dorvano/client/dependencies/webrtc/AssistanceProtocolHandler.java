/*
 * Translates between the peer's named commands and local app callbacks, in both directions.
 * Incoming traffic enters through handleCommand, which lowercases the type and passes the raw
 * string content to one handler per command. Each handler parses the content as a boolean, a
 * number or JSON, then either calls the single weakly held Delegate or broadcasts to every
 * registered Observer. Outgoing traffic starts in the public send methods, which build the content
 * and pass it through sendCommand to Delegate.onSendCommand, so nothing is sent while no delegate
 * is set. Two shared flags steer both directions: the draw-shape flag chooses between a generic
 * JSON shape command and per-type drawing commands, and operator mode decides how a picture
 * command is read.
 */
package com.dorvano.client.dependencies.webrtc;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.data.shapes.ArrowShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.ImageShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LineShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.LivePointerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.MarkerShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.OvalShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.PointShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.RectShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;
import com.dorvano.client.dependencies.webrtc.data.shapes.TextShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.old.Line;
import com.dorvano.client.dependencies.webrtc.data.shapes.old.Point;
import com.dorvano.client.dependencies.webrtc.views.TextDrawable;
import com.dorvano.client.dependencies.webrtc.views.TextDrawableFactory;
import com.dorvano.client.video.InputManager;
import com.dorvano.data.LocationAddress;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.Colors;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is guarded by two monitors. The delegate reference and both flags are read and written
 * under this object's monitor, while the live pointer map is locked on the map itself, so a
 * handler can hold one lock without taking the other. The handler methods are not synchronized
 * themselves and run on whatever thread calls handleCommand.
 */
public class AssistanceProtocolHandler extends AppObject
{
    //ENUMS
    public enum BandwidthState {
        BANDWIDTH_BAD(66),
        BANDWIDTH_CRITICAL(33),
        BANDWIDTH_GOOD(100);

        /**
         * Ascending order by bound is what lets getState pick the lowest level whose bound is not
         * exceeded. The declaration order of the constants above is not sorted, so it cannot be
         * used for this.
         */
        public static final BandwidthState SORTED_VALUES_ASC[] = {BANDWIDTH_CRITICAL, BANDWIDTH_BAD, BANDWIDTH_GOOD};
        public static final BandwidthState SORTED_VALUES_DESC[] = {BANDWIDTH_GOOD, BANDWIDTH_BAD, BANDWIDTH_CRITICAL};

        public int getValue() { return _value; }

        private final int _value;

        private BandwidthState(int value) { _value = value; }

        /**
         * Walks the ascending array and returns the first state whose bound is at least the input.
         * For example, 20 gives BANDWIDTH_CRITICAL (20 <= 33), 50 gives BANDWIDTH_BAD (50 > 33 and
         * 50 <= 66), and 80 gives BANDWIDTH_GOOD. Values above 100 fall through the loop and also
         * return BANDWIDTH_GOOD, and negative values return BANDWIDTH_CRITICAL.
         */
        public static BandwidthState getState(int bandwidth) {
            for (BandwidthState state : SORTED_VALUES_ASC)
                if (bandwidth <= state.getValue())
                    return state;

            return BANDWIDTH_GOOD;
        }
    }

    /**
     * Tells delegate callbacks whether a drawing arrived through a 2D or a 3D command. The
     * handlers fix it per command: the generic drawshape command always reports DRAWING_2D, and
     * the ar-prefixed shape commands always report DRAWING_3D.
     */
    public enum DrawingType {
        DRAWING_2D,
        DRAWING_3D
    }



    //INTERFACES
    public interface Delegate {
        /**
         * transformationMatrix is null unless the tracking message carried exactly MATRIX_DIM
         * values. The five other numbers are read straight from the message fields.
         */
        void onARTracking(AssistanceProtocolHandler sender, float[] transformationMatrix, float fov, float displayWidth, float displayHeight, float remoteFrameWidth, float remoteFrameHeight);
        /**
         * Raised only for an incoming anchor request whose point could be read. Requests without a
         * point are answered directly with an empty response and never reach the delegate.
         */
        void onAnchor3DRequest(AssistanceProtocolHandler sender, String shapeID, Geometry.Point point);
        void onAnchor3DResponse(AssistanceProtocolHandler sender, String shapeID, Geometry.Point3D point3D);
        void onCapabilities(AssistanceProtocolHandler sender, Map<AssistanceCapabilities.Capability, Boolean> capabilities);
        void onChangeCameraExposure(AssistanceProtocolHandler sender, float exposure);
        void onChangeCameraVideoParameters(AssistanceProtocolHandler sender, int width, int height);
        void onChangeCameraZoom(AssistanceProtocolHandler sender, float zoom);
        void onDrawArrow(AssistanceProtocolHandler sender, DrawingType drawingType, ArrowShape arrow);
        void onDrawBlink(AssistanceProtocolHandler sender, DrawingType drawingType, BlinkShape blink);
        /**
         * shapeID is null whenever the draw-shape flag is off, because handleDrawClear then skips
         * parsing the content. It is also null when the content has no "shapeid". For a live
         * pointer removal it is that pointer's ID.
         */
        void onDrawClear(AssistanceProtocolHandler sender, DrawingType drawingType, String shapeID);
        void onDrawImage(AssistanceProtocolHandler sender, DrawingType drawingType, ImageShape image);
        void onDrawLine(AssistanceProtocolHandler sender, DrawingType drawingType, LineShape line);
        void onDrawLivePointer(AssistanceProtocolHandler sender, DrawingType drawingType, LivePointerShape livePointer);
        void onDrawMarker(AssistanceProtocolHandler sender, DrawingType drawingType, MarkerShape marker);
        void onDrawOval(AssistanceProtocolHandler sender, DrawingType drawingType, OvalShape oval);
        void onDrawPoint(AssistanceProtocolHandler sender, DrawingType drawingType, PointShape point);
        void onDrawRect(AssistanceProtocolHandler sender, DrawingType drawingType, RectShape rect);
        void onDrawText(AssistanceProtocolHandler sender, DrawingType drawingType, TextShape text);
        void onLogsRequested(AssistanceProtocolHandler sender);
        void onReportLocation(AssistanceProtocolHandler sender);
        /**
         * Every send method ends here, with the wire command name and its content. Depending on
         * the command, the content is a Boolean, an Integer, a String, a JSONObject or a
         * JSONArray. The last two arguments are transport hints, which the sendCommand overloads
         * default to false and 0.
         */
        void onSendCommand(AssistanceProtocolHandler sender, String command, Object content, boolean useDataChannelsIfAvailable, long performPatchUpNegotiationDelay);
        void onSpeakingResponse(AssistanceProtocolHandler sender, boolean speaking);
        void onSwitchCamera(AssistanceProtocolHandler sender);
        /**
         * amount is the integer content of the picture command as sent by sendTakePicture, a
         * maximum image size. This is only called when operator mode is off.
         */
        void onTakePicture(AssistanceProtocolHandler sender, int amount);
        /**
         * In operator mode this reports whether the picture reply carried both IDs. When the reply
         * is not a JSON object, it reports the reply parsed as a boolean.
         */
        void onTakePictureResult(AssistanceProtocolHandler sender, boolean success);
        void onToggleAugmentedRealityFeature(AssistanceProtocolHandler sender, boolean enable);
        void onToggleAugmentedRealityFeatureResult(AssistanceProtocolHandler sender, boolean enable, Error error);
        void onToggleBarcodeScanningFeature(AssistanceProtocolHandler sender, boolean start);
        void onToggleCameraTorch(AssistanceProtocolHandler sender, boolean enable);
        void onToggleCameraVideo(AssistanceProtocolHandler sender, boolean enable);
        void onToggleDemoMode(AssistanceProtocolHandler sender, boolean enable);
        void onToggleFreezeFeature(AssistanceProtocolHandler sender, boolean enable);
        void onToggleFreezeFeatureResult(AssistanceProtocolHandler sender, boolean enable);
        void onTogglePhotoSharingFeature(AssistanceProtocolHandler sender, boolean start, String assistanceID);
        void onTogglePhotoSharingFeatureResult(AssistanceProtocolHandler sender, boolean success, Error error);
        void onToggleScreenSharingFeature(AssistanceProtocolHandler sender, boolean start);
    }

    /**
     * Broadcast events that need no answer. Observers are kept by the ObserversController and are
     * notified even when no delegate is set.
     */
    public interface Observer {
        void onBackgroundUpdated(AssistanceProtocolHandler sender, boolean enabled);
        void onBandwidthUpdated(AssistanceProtocolHandler sender, BandwidthState state);
        void onConnectionLost(AssistanceProtocolHandler sender);
        void onNotificationReceived(AssistanceProtocolHandler sender, String title, String body, Uri url);
        void onPictureReceived(AssistanceProtocolHandler sender, String assistanceID, String attachmentID);
        void onToastReceived(AssistanceProtocolHandler sender, String text, double time);
        void onVideoRecordingUpdated(AssistanceProtocolHandler sender, boolean recording);
    }



    //CONSTANTS
    public static final int MATRIX_DIM = 16;
    /**
     * MATRIX_DIM (16) equals SPACE_DIM squared. That is the length of a flattened 4x4
     * transformation matrix, as sent in "tmat" by sendTransformationMatrix and required by
     * handleARTracking.
     */
    public static final int SPACE_DIM = 4;

    //COMMANDS
    private static final String COMMAND_AR_ANCHOR3D_REQUEST = "aranchor3drequest";
    /**
     * Wire names of the commands. handleCommand lowercases the incoming type before matching, so
     * each name here must stay all lowercase or it can never match.
     */
    private static final String COMMAND_AR_ANCHOR3D_RESPONSE = "aranchor3dresponse";
    private static final String COMMAND_AR_DRAW_SHAPE = "ardrawshape";
    private static final String COMMAND_AR_DRAW_SHAPE_REQUEST = "ardrawshaperequest";
    private static final String COMMAND_AR_DRAW_SHAPE_RESPONSE = "ardrawshaperesponse";
    private static final String COMMAND_AR_MODE = "armode";
    private static final String COMMAND_AR_MODE_RESULT = "armoderesult";
    private static final String COMMAND_AR_TRACKING = "artracking";
    private static final String COMMAND_BACKGROUND = "background";
    private static final String COMMAND_BANDWIDTH = "bandwidth";
    private static final String COMMAND_BARCODE = "barcode";
    private static final String COMMAND_CAMERA = "camera";
    private static final String COMMAND_CAPABILITIES = "features";
    private static final String COMMAND_DEMO = "demo";
    private static final String COMMAND_DRAW_BLINK = "drawblink";
    private static final String COMMAND_DRAW_CLEAR_2D = "drawclear";
    private static final String COMMAND_DRAW_CLEAR_3D = "3ddrawclear";
    private static final String COMMAND_DRAW_LINE_2D = "drawline";
    private static final String COMMAND_DRAW_LINE_3D = "3ddrawline";
    private static final String COMMAND_DRAW_MARKER_2D = "drawmark";
    private static final String COMMAND_DRAW_MARKER_3D = "3ddrawmark";
    private static final String COMMAND_DRAW_POINT_2D = "drawpoint";
    private static final String COMMAND_DRAW_POINT_3D = "3ddrawpoint";
    private static final String COMMAND_DRAW_SHAPE = "drawshape";
    private static final String COMMAND_EXPOSURE = "exposure";
    private static final String COMMAND_FREEZE = "freeze";
    private static final String COMMAND_FREEZE_RESULT = "freezed";
    private static final String COMMAND_IS_SPEAKING = "speaking";
    private static final String COMMAND_MESSAGE = "message";
    private static final String COMMAND_PHOTO_SHARING = "sharephoto";
    private static final String COMMAND_PHOTO_SHARING_RESULT = "sharephotoresult";
    private static final String COMMAND_PICTURE = "picture";
    private static final String COMMAND_POSITION = "position";
    private static final String COMMAND_RESTART_HANDSHAKE = "restartnegotiation";
    private static final String COMMAND_SCREEN_SHARING = "pcscreen";
    private static final String COMMAND_SEND_LOGS = "sendlog";
    private static final String COMMAND_TOAST = "toast";
    private static final String COMMAND_TORCH = "led";
    private static final String COMMAND_VIDEO = "video";
    private static final String COMMAND_VIDEO_PARAMETERS = "videoparm";
    private static final String COMMAND_VIDEO_RECORDING = "recvideo";
    private static final String COMMAND_ZOOM = "zoom";

    //SHAPES
    private static final String SHAPE_TYPE_ARROW_SPINNING_CLOCKWISE = "spinarrowright";
    /**
     * Values of the "type" field in generic shape JSON. shapeFromJSONObject matches them after
     * lowercasing, and typeForShape maps shapes back to them. A type made only of digits is not in
     * this list; it is drawn as a text image instead.
     */
    private static final String SHAPE_TYPE_ARROW_SPINNING_COUNTERCLOCKWISE = "spinarrowleft";
    private static final String SHAPE_TYPE_ARROW_STRAIGHT = "arrow";
    private static final String SHAPE_TYPE_ALARM_CIRCLE_BOOTS = "alarmboots";
    private static final String SHAPE_TYPE_ALARM_CIRCLE_EAR_PROTECTION = "alarmearprotection";
    private static final String SHAPE_TYPE_ALARM_CIRCLE_EYE_PROTECTION = "alarmeyeprotection";
    private static final String SHAPE_TYPE_ALARM_CIRCLE_GLOVES = "alarmgloves";
    private static final String SHAPE_TYPE_ALARM_RECT_HARMFUL = "alarmharmful";
    private static final String SHAPE_TYPE_ALARM_RECT_TOXIC = "alarmtoxic";
    private static final String SHAPE_TYPE_ALARM_TRIANGLE_DANGER_1 = "alarmdanger1";
    private static final String SHAPE_TYPE_ALARM_TRIANGLE_DANGER_2 = "alarmdanger2";
    private static final String SHAPE_TYPE_ALARM_TRIANGLE_FALLING = "alarmfalling";
    private static final String SHAPE_TYPE_ALARM_TRIANGLE_FLAMMABLE = "alarmflammable";
    private static final String SHAPE_TYPE_ALARM_TRIANGLE_HIGH_VOLTAGE = "alarmhighvoltage";
    private static final String SHAPE_TYPE_ALARM_TRIANGLE_HOT_SURFACE = "alarmhotsurface";
    private static final String SHAPE_TYPE_ALARM_TRIANGLE_TRIPPING = "alarmtripping";
    private static final String SHAPE_TYPE_BLINK = "blink";
    private static final String SHAPE_TYPE_LINE = "line";
    /**
     * A live pointer is created or moved with "livepointeron" and removed with "livepointeroff".
     * The removal only needs the "id" field and never builds a shape.
     */
    private static final String SHAPE_TYPE_LIVE_POINTER = "livepointeron";
    private static final String SHAPE_TYPE_LIVE_POINTER_REMOVER = "livepointeroff";
    private static final String SHAPE_TYPE_MARKER = "mark";
    private static final String SHAPE_TYPE_OVAL = "oval";
    private static final String SHAPE_TYPE_POINT = "point";
    private static final String SHAPE_TYPE_QUESTION_MARK = "?";
    private static final String SHAPE_TYPE_RECT = "rect";
    private static final String SHAPE_TYPE_TEXT = "text";
    private static final String SHAPE_TYPE_V = "v";
    private static final String SHAPE_TYPE_X = "x";



    //PROPERTIES
    private WeakReference<Delegate> _delegate;
    /**
     * Live pointers keyed by unique ID. Entries are added when a pointer is serialised or parsed,
     * and removed by a clear or by a removal message. Every access locks on the map itself.
     */
    private final Map<String, LivePointerShape> _livePointerShapes = new HashMap<>();
    /**
     * Keeps the registered observers; the handlers use it for broadcast-only events.
     */
    private final ObserversController<Observer> _observersController = new ObserversController<>();

    /**
     * When true, drawing sends use the generic drawshape JSON (and the ar variants for 3D), and
     * incoming clears are parsed for a shape ID. When false, points, markers, blinks and 2D lines
     * use their own per-type commands, and the other shape kinds are not sent.
     */
    private boolean _drawShapeCommandEnabled;
    /**
     * Decides how an incoming picture command is read. When true it is an upload reply carrying
     * IDs; when false it is a requested image size.
     */
    private boolean _operatorModeEnabled;

    public boolean isDrawShapeCommandEnabled() { synchronized (this) { return _drawShapeCommandEnabled; } }

    public void setDrawShapeCommandEnabled(boolean drawShapeCommandEnabled) {
        synchronized (this) {
            _drawShapeCommandEnabled = drawShapeCommandEnabled;
        }
    }

    /**
     * Returns the live map itself, not a copy, so callers must lock on it while reading or
     * changing it.
     */
    private Map<String, LivePointerShape> getLivePointerShapes() { return _livePointerShapes; }

    public boolean isOperatorModeEnabled() { synchronized (this) { return _operatorModeEnabled; } }

    public void setOperatorModeEnabled(boolean operatorModeEnabled) {
        synchronized (this) {
            _operatorModeEnabled = operatorModeEnabled;
        }
    }

    /**
     * Returns null both when no delegate was set and when the weakly held one has been garbage
     * collected, so every caller checks for null.
     */
    public Delegate getDelegate() {
        synchronized (this) {
            if (_delegate == null)
                return null;

            return _delegate.get();
        }
    }

    /**
     * Held weakly so this handler does not keep its delegate alive; passing null clears it.
     */
    public void setDelegate(Delegate delegate) { synchronized (this) { _delegate = delegate == null ? null : new WeakReference<>(delegate); } }

    private ObserversController<Observer> getObserversController() { return _observersController; }



    //LOGIC
    public void handleCommand(String type, String content) {
        // The type is matched case-insensitively, while the content is passed on untouched and
        // each handler decides how to parse it. Handlers that need the delegate return silently
        // when there is none.
        switch (type.toLowerCase()) {
            case COMMAND_AR_ANCHOR3D_REQUEST:
                handleAnchor3DRequest(content);
                break;
            case COMMAND_AR_ANCHOR3D_RESPONSE:
                handleAnchor3DResponse(content);
                break;
            case COMMAND_AR_DRAW_SHAPE_REQUEST:
                handleDrawShape3D(content, Shape.ConversionType.CONVERSION_TYPE_REQUEST);
                break;
            case COMMAND_AR_DRAW_SHAPE_RESPONSE:
                handleDrawShape3D(content, Shape.ConversionType.CONVERSION_TYPE_RESPONSE);
                break;
            case COMMAND_AR_DRAW_SHAPE:
                handleDrawShape3D(content, Shape.ConversionType.CONVERSION_TYPE_NONE);
                break;
            case COMMAND_AR_MODE:
                handleARMode(content);
                break;
            case COMMAND_AR_MODE_RESULT:
                handleARModeResult(content);
                break;
            case COMMAND_AR_TRACKING:
                handleARTracking(content);
                break;
            case COMMAND_BACKGROUND:
                handleBackground(content);
                break;
            case COMMAND_BANDWIDTH:
                handleBandwidth(content);
                break;
            case COMMAND_BARCODE:
                handleBarcode(content);
                break;
            case COMMAND_CAMERA:
                handleCamera();
                break;
            case COMMAND_CAPABILITIES:
                handleCapabilities(content);
                break;
            case COMMAND_DEMO:
                handleDemo(content);
                break;
            case COMMAND_DRAW_BLINK:
                handleDrawBlink(DrawingType.DRAWING_2D, content);
                break;
            case COMMAND_DRAW_CLEAR_2D:
                handleDrawClear(DrawingType.DRAWING_2D, content);
                break;
            case COMMAND_DRAW_CLEAR_3D:
                handleDrawClear(DrawingType.DRAWING_3D, content);
                break;
            case COMMAND_DRAW_LINE_2D:
                handleDrawLine(DrawingType.DRAWING_2D, content);
                break;
            case COMMAND_DRAW_LINE_3D:
                handleDrawLine(DrawingType.DRAWING_3D, content);
                break;
            case COMMAND_DRAW_MARKER_2D:
                handleDrawMarker(DrawingType.DRAWING_2D, content);
                break;
            case COMMAND_DRAW_MARKER_3D:
                handleDrawMarker(DrawingType.DRAWING_3D, content);
                break;
            case COMMAND_DRAW_POINT_2D:
                handleDrawPoint(DrawingType.DRAWING_2D, content);
                break;
            case COMMAND_DRAW_POINT_3D:
                handleDrawPoint(DrawingType.DRAWING_3D, content);
                break;
            case COMMAND_DRAW_SHAPE:
                handleDrawShape(content);
                break;
            case COMMAND_EXPOSURE:
                handleExposure(content);
                break;
            case COMMAND_FREEZE:
                handleFreeze(content);
                break;
            case COMMAND_FREEZE_RESULT:
                handleFreezeResult(content);
                break;
            case COMMAND_IS_SPEAKING:
                handleSpeakingResponse(content);
                break;
            case COMMAND_MESSAGE:
                handleMessage(content);
                break;
            case COMMAND_PHOTO_SHARING:
                handlePhotoSharing(content);
                break;
            case COMMAND_PHOTO_SHARING_RESULT:
                handlePhotoSharingResult(content);
                break;
            case COMMAND_PICTURE:
                handlePicture(content);
                break;
            case COMMAND_POSITION:
                handlePosition();
                break;
            case COMMAND_SCREEN_SHARING:
                handleScreenSharing(content);
                break;
            case COMMAND_SEND_LOGS:
                handleSendLogs();
                break;
            case COMMAND_TOAST:
                handleToast(content);
                break;
            case COMMAND_TORCH:
                handleTorch(content);
                break;
            case COMMAND_VIDEO:
                handleVideo(content);
                break;
            case COMMAND_VIDEO_PARAMETERS:
                handleVideoParameters(content);
                break;
            case COMMAND_VIDEO_RECORDING:
                handleVideoRecording(content);
                break;
            case COMMAND_ZOOM:
                handleZoom(content);
                break;
            default:
                // Unmatched types are logged together with their content and otherwise ignored.
                Logger.logWarning(getLogTag(), String.format(Locale.US, "Unknown command received. [type = '%s'; content = '%s']", type, content));
                break;
        }
    }

    /**
     * Reads the speaking state from plain-text content and forwards it to the delegate.
     */
    private void handleSpeakingResponse(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        // Boolean.parseBoolean yields true only for "true" in any letter case, so missing or other
        // content gives false.
        boolean speaking = false;

        if (content != null) {
            try {
                speaking = Boolean.parseBoolean(content);
            } catch (Exception exception) {
                Logger.logError(getLogTag(), "Unexpected content, expected was: boolean. Forcing speaking = false.", exception);
            }
        }

        delegate.onSpeakingResponse(this, speaking);
    }

    /**
     * Convenience overloads: no data channel preference and a zero patch-up delay unless the
     * caller gives them.
     */
    private void sendCommand(String type, Object content) {
        sendCommand(type, content, false);
    }

    private void sendCommand(String type, Object content, boolean useDataChannelIfAvailable) {
        sendCommand(type, content, useDataChannelIfAvailable, 0);
    }

    /**
     * Without a delegate the command is dropped, with no error and no queueing.
     */
    private void sendCommand(String type, Object content, boolean useDataChannelIfAvailable, long performPatchUpNegotiationDelay) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        delegate.onSendCommand(this, type, content, useDataChannelIfAvailable, performPatchUpNegotiationDelay);
    }

    /**
     * Builds {"shapeid", "point"}, where the point has x and y plus z for a Point3D, and sends it
     * as a string. handleAnchor3DRequest reads the same layout.
     */
    public void sendAnchor3DRequest(String shapeID, Geometry.Point position) {
        try {
            JSONObject json = new JSONObject();
            json.put("shapeid", shapeID);
            json.put("point", jsonObjectFromPoint(position));

            sendCommand(COMMAND_AR_ANCHOR3D_REQUEST, json.toString());
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to prepare JSON object for draw clear command. [shapeID = '%s']", shapeID), exception);
        }
    }

    /**
     * The "point" key is left out when position is null. handleAnchor3DRequest relies on this to
     * answer a request whose point could not be read.
     */
    public void sendAnchor3DResponse(String shapeID, Geometry.Point3D position) {
        try {
            JSONObject json = new JSONObject();

            json.put("shapeid", shapeID);

            if (position != null)
                json.put("point", jsonObjectFromPoint(position));

            sendCommand(COMMAND_AR_ANCHOR3D_RESPONSE, json.toString());
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to prepare JSON object for draw clear command. [shapeID = '%s']", shapeID), exception);
        }
    }

    public void sendARMode(boolean enable) {
        sendCommand(COMMAND_AR_MODE, enable);
    }

    /**
     * Error fields are added only on failure, and putOpt omits "errortext" when the message is
     * null. handleARModeResult reads the same keys and falls back to error code 2 when "errorcode"
     * is absent.
     */
    public void sendARModeResult(boolean success, int errorCode, String errorMessage) {
        try {
            JSONObject json = new JSONObject();
            json.put("success", success);

            if (!success) {
                json.put("errorcode", errorCode);
                json.putOpt("errortext", errorMessage);
            }

            sendCommand(COMMAND_AR_MODE_RESULT, json);
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to prepare JSON object for photo sharing result.", exception);
        }
    }

    public void sendBackground(boolean enable) {
        sendCommand(COMMAND_BACKGROUND, enable);
    }

    /**
     * Sends the wire word for the state ("ok", "orange" or "red"), which bandwidthStateFromString
     * maps back.
     */
    public void sendBandwidth(BandwidthState state) {
        sendCommand(COMMAND_BANDWIDTH, stringFromBandwidthState(state));
    }

    /**
     * Capabilities go out as a flat object from wire key to boolean, for example {"zoom": true,
     * "led": false}. A null map sends nothing.
     */
    public void sendCapabilities(Map<AssistanceCapabilities.Capability, Boolean> capabilities) {
        JSONObject json = jsonObjectFromCapabilities(capabilities);

        if (json == null)
            return;

        sendCommand(COMMAND_CAPABILITIES, json);
    }

    public void sendDrawArrow(ArrowShape arrow) {
        sendDrawShape(arrow, false);
    }

    public void sendDrawArrow3D(ArrowShape arrow) {
        sendDrawShape(arrow, true);
    }

    /**
     * With the flag on, the blink goes out as a generic shape. With it off, only its position and
     * color are sent as {"x","y","color"}, which handleDrawBlink turns back into a BlinkShape.
     */
    public void sendDrawBlink(BlinkShape blink) {
        if (isDrawShapeCommandEnabled()) {
            sendDrawShape(blink, false);
        }
        else {
            JSONObject json = version_2_8_jsonObjectFromPointShape(blink);

            if (json == null)
                return;

            sendCommand(COMMAND_DRAW_BLINK, json.toString());
        }
    }

    /**
     * Same split as sendDrawBlink. With the flag off, this 3D variant sends the same drawblink
     * command as the 2D one.
     */
    public void sendDrawBlink3D(BlinkShape blink) {
        if (isDrawShapeCommandEnabled()) {
            sendDrawShape(blink, true);
        }
        else {
            JSONObject json = version_2_8_jsonObjectFromPointShape(blink);

            if (json == null)
                return;

            sendCommand(COMMAND_DRAW_BLINK, json.toString());
        }
    }

    public void sendDrawClear() {
        sendDrawClear(null);
    }

    /**
     * With the flag off, every clear sends drawclear with Boolean true and the shape ID is
     * ignored. With it on, an ID that belongs to a tracked live pointer becomes a livepointeroff
     * shape, sent over the data channel when available. Any other ID, or no ID, becomes drawclear
     * with a "shapeid" field.
     */
    public void sendDrawClear(String shapeID) {
        if (!isDrawShapeCommandEnabled()) {
            sendCommand(COMMAND_DRAW_CLEAR_2D, Boolean.TRUE);
        }
        else {
            if (shapeID != null) {
                // Removes the pointer from the map and returns it. Null means the ID is not a
                // tracked live pointer, and the plain clear below is sent instead.
                LivePointerShape livePointer = releaseLivePointerShapeForID(shapeID);

                if (livePointer != null) {
                    // jsonObjectFromShape records every live pointer it serialises, so this call
                    // puts the pointer back into the map under the same ID.
                    JSONObject json = jsonObjectFromShape(livePointer);

                    if (json != null) {
                        // The serialised pointer keeps its ID, color and points. Only its type is
                        // overwritten, so the receiver's handleDrawShape takes the removal branch.
                        try { json.putOpt("type", SHAPE_TYPE_LIVE_POINTER_REMOVER); }
                        catch (JSONException exception) { return; }

                        sendCommand(COMMAND_DRAW_SHAPE, json.toString(), true);
                    }

                    // Returning here means a live pointer clear never also sends drawclear, even
                    // when its JSON could not be built.
                    return;
                }
            }

            // putOpt leaves "shapeid" out when shapeID is null, so a clear without an ID is sent
            // as an empty object.
            JSONObject json;

            try {
                json = new JSONObject();
                json.putOpt("shapeid", shapeID);
            } catch (JSONException exception) {
                Logger.logError(getLogTag(), String.format(Locale.US, "Failed to prepare JSON object for draw clear command. [shapeID = '%s']", shapeID), exception);
                return;
            }

            sendCommand(COMMAND_DRAW_CLEAR_2D, json.toString());
        }
    }

    public void sendDrawClear3D() {
        sendDrawClear3D(null);
    }

    /**
     * With the flag on, a 3D clear is handled like a 2D one, through drawclear by ID. With it off,
     * the separate 3ddrawclear command is sent with true.
     */
    public void sendDrawClear3D(String shapeID) {
        if (isDrawShapeCommandEnabled()) {
            sendDrawClear(shapeID);
        }
        else {
            sendCommand(COMMAND_DRAW_CLEAR_3D, true);
        }
    }

    public void sendDrawImage(ImageShape image) {
        sendDrawShape(image, false);
    }

    public void sendDrawImage3D(ImageShape image) {
        sendDrawShape(image, true);
    }

    /**
     * Per-type path: a line of n points is split into n-1 segment objects in one array. The array
     * itself is passed as content, not its string form.
     */
    public void sendDrawLine(LineShape line) {
        if (isDrawShapeCommandEnabled()) {
            sendDrawShape(line, false);
        }
        else {
            JSONArray json = version_2_8_jsonArrayFromLineShape(line);

            if (json == null)
                return;

            sendCommand(COMMAND_DRAW_LINE_2D, json);
        }
    }

    /**
     * 3D lines, like the other shape kinds without a per-type command, go only through
     * sendDrawShape, so nothing is sent while the flag is off.
     */
    public void sendDrawLine3D(LineShape line) {
        sendDrawShape(line, true);
    }

    /**
     * Live pointers prefer the data channel and pass a patch-up negotiation delay of 200, the only
     * non-zero delay in these sends. Serialising the pointer also records it in the live pointer
     * map, which later clears rely on.
     */
    public void sendDrawLivePointer(LivePointerShape livePointer) {
        sendDrawShape(livePointer, false, true, 200);
    }

    public void sendDrawMarker(MarkerShape marker) {
        if (isDrawShapeCommandEnabled()) {
            sendDrawShape(marker, false);
        }
        else {
            JSONObject json = version_2_8_jsonObjectFromPointShape(marker);

            if (json == null)
                return;

            sendCommand(COMMAND_DRAW_MARKER_2D, json.toString());
        }
    }

    public void sendDrawMarker3D(MarkerShape marker) {
        sendDrawShape(marker, true);
    }

    public void sendDrawOval(OvalShape oval) {
        sendDrawShape(oval, false);
    }

    public void sendDrawOval3D(OvalShape oval) {
        sendDrawShape(oval, true);
    }

    public void sendDrawPoint(PointShape point) {
        if (isDrawShapeCommandEnabled()) {
            sendDrawShape(point, false);
        }
        else {
            JSONObject json = version_2_8_jsonObjectFromPointShape(point);

            if (json == null)
                return;

            sendCommand(COMMAND_DRAW_POINT_2D, json.toString());
        }
    }

    public void sendDrawPoint3D(PointShape point) {
        sendDrawShape(point, true);
    }

    public void sendDrawRect(RectShape rect) {
        sendDrawShape(rect, false);
    }

    public void sendDrawRect3D(RectShape rect) {
        sendDrawShape(rect, true);
    }

    /**
     * These overloads fill in the transport hints: no data channel preference and zero delay.
     */
    private void sendDrawShape(Shape shape, boolean drawing3D) {
        sendDrawShape(shape, drawing3D, false);
    }

    private void sendDrawShape(Shape shape, boolean drawing3D, boolean useDataChannelIfAvailable) {
        sendDrawShape(shape, drawing3D, useDataChannelIfAvailable, 0);
    }

    /**
     * Returns without sending when the flag is off or the shape cannot be serialised, for example
     * an ImageShape whose drawable has no wire type.
     */
    private void sendDrawShape(Shape shape, boolean drawing3D, boolean useDataChannelIfAvailable, long performPatchUpNegotiationDelay) {
        if (!isDrawShapeCommandEnabled())
            return;

        JSONObject json = jsonObjectFromShape(shape);

        if (json == null)
            return;

        String jsonString = json.toString();

        // 3D shapes choose among three ar commands. A shape built from an incoming request is
        // answered with ardrawshaperesponse. Otherwise, a shape without a 3D anchor is sent as
        // ardrawshaperequest, and one with an anchor as ardrawshape. handleDrawShape3D stamps the
        // conversion type on shapes it receives, which is what makes the first case reachable.
        if (drawing3D) {
            if (shape.getConversionType() == Shape.ConversionType.CONVERSION_TYPE_REQUEST)
                sendCommand(COMMAND_AR_DRAW_SHAPE_RESPONSE, jsonString);
            else {
                // If the shape does not have a valid 3D anchor, send a request command.
                if (shape.getAnchor3D() == null)
                    sendCommand(COMMAND_AR_DRAW_SHAPE_REQUEST, jsonString);
                else
                    sendCommand(COMMAND_AR_DRAW_SHAPE, jsonString);
            }
        }
        else {
            // Only 2D shapes pass the transport hints through; the 3D commands always use the
            // defaults.
            sendCommand(COMMAND_DRAW_SHAPE, jsonString, useDataChannelIfAvailable, performPatchUpNegotiationDelay);
        }
    }

    public void sendDrawText(TextShape text) {
        sendDrawShape(text, false);
    }

    public void sendDrawText3D(TextShape text) {
        sendDrawShape(text, true);
    }

    public void sendFreeze(boolean enable) {
        sendCommand(COMMAND_FREEZE, enable);
    }

    /**
     * Confirms the freeze state back to the peer. An incoming confirmation of this kind arrives as
     * freezed in handleFreezeResult.
     */
    public void sendFreezeResult(boolean freezed) {
        sendCommand(COMMAND_FREEZE_RESULT, freezed);
    }

    /**
     * Position failure reply; "errortext" is omitted when the message is null.
     */
    public void sendLocationNegativeResponse(int errorCode, String errorMessage) {
        try {
            JSONObject json = new JSONObject();
            json.put("success", false);
            json.put("errorcode", errorCode);
            json.putOpt("errortext", errorMessage);

            sendCommand(COMMAND_POSITION, json);
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to prepare JSON object for position negative result.", exception);
        }
    }

    /**
     * Starts from the address's own JSON export and adds "success": true. A JSONException from the
     * export or the put is logged, and nothing is sent.
     */
    public void sendLocationPositiveResponse(LocationAddress address) {
        try {
            JSONObject json = address.exportJSON();
            json.put("success", true);

            sendCommand(COMMAND_POSITION, json);
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to prepare JSON object for position positive result.", exception);
        }
    }

    /**
     * Same layout as sendARModeResult, with error fields only on failure. handlePhotoSharingResult
     * reads it back.
     */
    public void sendPhotoSharingResult(boolean success, int errorCode, String errorMessage) {
        try {
            JSONObject json = new JSONObject();
            json.put("success", success);

            if (!success) {
                json.put("errorcode", errorCode);
                json.putOpt("errortext", errorMessage);
            }

            sendCommand(COMMAND_PHOTO_SHARING_RESULT, json);
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to prepare JSON object for photo sharing result.", exception);
        }
    }

    /**
     * Takes the upload reply string, reads its "attachment_id" and sends it as the "id" of a start
     * message. If the reply is not a JSON object, nothing at all is sent, not even the picture
     * result.
     */
    public void sendPhotoSharingStart(String uploadResultData) {
        String assistanceID;

        try { assistanceID = JSON.getString(new JSONObject(uploadResultData), "attachment_id"); }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to convert photo upload result to JSON object.", exception);
            return;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("id", assistanceID);
            json.put("status", "start");
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to prepare JSON object for photo sharing start.", exception);
            return;
        }

        // The picture result carries the full upload reply and is handed to the delegate before
        // the start message. In operator mode, handlePictureForOperator reads "assistance_id" and
        // "attachment_id" from it.
        sendTakePictureResult(uploadResultData);
        sendCommand(COMMAND_PHOTO_SHARING, json);
    }

    /**
     * A stop message carries only the status, so handlePhotoSharing reads no "id" from it.
     */
    public void sendPhotoSharingStop() {
        try {
            JSONObject json = new JSONObject();
            json.put("status", "stop");

            sendCommand(COMMAND_PHOTO_SHARING, json);
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), "Failed to prepare JSON object for photo sharing stop.", exception);
        }
    }

    /**
     * Sent with an empty JSON object as content.
     */
    public void sendRestartHandshake() {
        sendCommand(COMMAND_RESTART_HANDSHAKE, new JSONObject());
    }

    public void sendSpeaking(boolean speaking) {
        sendCommand(COMMAND_IS_SPEAKING, speaking);
    }

    public void sendSwitchCamera() {
        sendCommand(COMMAND_CAMERA, true);
    }

    /**
     * The integer is the maximum image size. On the receiving side, handlePictureForClient parses
     * it back with Integer.parseInt.
     */
    public void sendTakePicture(int maxImageSize) {
        sendCommand(COMMAND_PICTURE, maxImageSize);
    }

    /**
     * A null reply is sent as Boolean false. handlePictureForOperator cannot parse that as a JSON
     * object, so it reads it with Boolean.parseBoolean and gets a false result.
     */
    public void sendTakePictureResult(String uploadResultData) {
        sendCommand(COMMAND_PICTURE, uploadResultData == null ? false : uploadResultData);
    }

    public void sendToggleCameraTorch(boolean enable) {
        sendCommand(COMMAND_TORCH, enable);
    }

    /**
     * Sent as the string "true" or "false", which handleVideoRecording parses.
     */
    public void sendToggleVideoRecording(boolean enable) {
        sendCommand(COMMAND_VIDEO_RECORDING, Boolean.toString(enable));
    }

    /**
     * A null matrix sends an empty object. Otherwise the message carries the local display size,
     * the remote frame size, the field of view and the flattened matrix under "tmat", which is
     * what handleARTracking reads. Both paths prefer the data channel.
     */
    public void sendTransformationMatrix(float[] matrix, Float targetFOV, float remoteFrameWidth, float remoteFrameHeight) {
        JSONObject json = new JSONObject();

        if (matrix == null) {
            sendCommand(COMMAND_AR_TRACKING, json.toString(), true);
        }
        else {
            try {
                // The display size comes from InputManager at send time, not from the arguments.
                float displayWidth = InputManager.getDisplayWidth();
                float displayHeight = InputManager.getDisplayHeight();

                json.put("width", displayWidth);
                json.put("height", displayHeight);
                json.put("framewidth", remoteFrameWidth);
                json.put("frameheight", remoteFrameHeight);
                // A missing field of view is sent as 1.
                json.put("fov", targetFOV == null ? 1 : targetFOV);

                JSONArray matrixArray = new JSONArray();

                // Values are copied in array order. handleARTracking accepts only exactly
                // MATRIX_DIM of them, so a matrix of any other length reaches the peer's delegate
                // as null.
                for (float matrixValue : matrix)
                    matrixArray.put(matrixValue);

                json.put("tmat", matrixArray);

                sendCommand(COMMAND_AR_TRACKING, json, true);
            } catch (JSONException exception) {
                Logger.logError(getLogTag(), "Failed to prepare JSON object for AR tracking command.", exception);
            }
        }
    }

    /**
     * Reads the 2D point from "point". When it cannot be read, the request is answered at once
     * with a response that has no point, instead of going to the delegate.
     */
    private void handleAnchor3DRequest(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        String shapeID = JSON.getString(json, "shapeid");
        JSONObject pointJson = JSON.getJSONObject(json, "point");
        Geometry.Point position = pointFromJSONObject(pointJson, DrawingType.DRAWING_2D);

        // pointFromJSONObject returns null only when the point object itself is missing.
        if (position == null)
            sendAnchor3DResponse(shapeID, null);
        else
            delegate.onAnchor3DRequest(this, shapeID, position);
    }

    /**
     * Reads the shape ID and an optional "point". A response without a point is passed on with a
     * null position.
     */
    private void handleAnchor3DResponse(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        String shapeID = JSON.getString(json, "shapeid");
        JSONObject pointJson = JSON.optJSONObject(json, "point");
        // pointFromJSONObject builds a Point3D only when the object has a "z" key, so the cast
        // relies on responses carrying all three coordinates.
        Geometry.Point3D position = (Geometry.Point3D)pointFromJSONObject(pointJson, DrawingType.DRAWING_3D);

        delegate.onAnchor3DResponse(this, shapeID, position);
    }

    /**
     * Content is plain text; only "true", in any letter case, enables the feature.
     */
    private void handleARMode(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean enable = Boolean.parseBoolean(content);

        delegate.onToggleAugmentedRealityFeature(this, enable);
    }

    /**
     * Reads "success". On failure it builds an Error tagged with this class's simple name, using
     * code 2 when "errorcode" is absent and the optional "errortext" as the message.
     */
    private void handleARModeResult(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        boolean success = JSON.getBoolean(json, "success");
        Error error = null;

        if (!success) {
            int errorCode = JSON.getInteger(json, "errorcode", 2);
            String errorMessage = JSON.optString(json, "errortext");

            error = new Error(getClass().getSimpleName(), errorCode, errorMessage);
        }

        delegate.onToggleAugmentedRealityFeatureResult(this, success, error);
    }

    /**
     * The five numbers are passed on as given. The matrix is built only when "tmat" is present
     * with exactly MATRIX_DIM entries; otherwise the delegate gets null.
     */
    private void handleARTracking(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        float fov = (float) JSON.getDouble(json, "fov");
        float displayWidth = (float) JSON.getDouble(json, "width");
        float displayHeight = (float) JSON.getDouble(json, "height");
        float remoteFrameWidth = (float) JSON.getDouble(json, "framewidth");
        float remoteFrameHeight = (float) JSON.getDouble(json, "frameheight");
        float []transformationMatrix = null;
        JSONArray matrixJson = JSON.getJSONArray(json, "tmat");

        if (matrixJson != null && matrixJson.length() == MATRIX_DIM) {
            transformationMatrix = new float[MATRIX_DIM];

            // optDouble yields NaN for entries that are not numbers, so such values arrive in the
            // matrix as NaN.
            for (int i = 0; i < MATRIX_DIM; i++)
                transformationMatrix[i] = (float) matrixJson.optDouble(i);
        }

        delegate.onARTracking(this, transformationMatrix, fov, displayWidth, displayHeight, remoteFrameWidth, remoteFrameHeight);
    }

    /**
     * Broadcast to observers; no delegate is needed.
     */
    private void handleBackground(String content) {
        boolean background = Boolean.parseBoolean(content);

        getObserversController().notifyObservers((Observer input) -> input.onBackgroundUpdated(this, background), false);
    }

    /**
     * Content is matched case-insensitively against "ok", "orange" and "red". Anything else is
     * ignored, and no observer is notified.
     */
    private void handleBandwidth(String content) {
        BandwidthState state = bandwidthStateFromString(content.toLowerCase());

        if (state != null)
            getObserversController().notifyObservers((Observer input) -> input.onBandwidthUpdated(this, state), false);
    }

    /**
     * "get" starts and "cancel" stops barcode scanning, in any letter case. Other content is
     * ignored.
     */
    private void handleBarcode(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean start;

        switch (content.toLowerCase()) {
            case "cancel":
                start = false;
                break;
            case "get":
                start = true;
                break;
            default:
                return;
        }

        delegate.onToggleBarcodeScanningFeature(this, start);
    }

    private void handleCamera() {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        delegate.onSwitchCamera(this);
    }

    /**
     * Unlike most handlers, this one parses before looking up the delegate, so malformed content
     * is logged even when no delegate is set.
     */
    private void handleCapabilities(String content) {
        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        // Keys without a known capability are dropped. An object with no known keys still produces
        // an empty map, which reaches the delegate.
        Map<AssistanceCapabilities.Capability, Boolean> capabilities = capabilitiesFromJSONObject(json);

        if (capabilities == null)
            return;

        Delegate delegate = getDelegate();

        if (delegate != null)
            delegate.onCapabilities(this, capabilities);
    }

    private void handleDemo(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean enable = Boolean.parseBoolean(content);

        delegate.onToggleDemoMode(this, enable);
    }

    /**
     * The per-type blink message {"x","y","color"} is rebuilt into a BlinkShape at that position.
     * "color" goes through colorFromJSONObject.
     */
    private void handleDrawBlink(DrawingType drawingType, String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        Point point = version_2_8_pointShapeFromJSONObject(json);

        if (point == null)
            return;

        BlinkShape shape = BlinkShape.newRelative(new Geometry.Point(point.x, point.y));
        shape.setColor(point.color);

        delegate.onDrawBlink(this, drawingType, shape);
    }

    /**
     * With the flag off, the content is never parsed and the delegate always gets a null ID. With
     * it on, unparsable content is logged as a warning and also yields null, so the clear still
     * goes through.
     */
    private void handleDrawClear(DrawingType drawingType, String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        String shapeID = null;

        if (isDrawShapeCommandEnabled()) {
            try {
                JSONObject json = new JSONObject(content);

                shapeID = JSON.optString(json, "shapeid");
            } catch (JSONException exception) {
                Logger.logWarning(getLogTag(), "Failed to parse JSON object for draw clear command.", exception);
            }
        }

        delegate.onDrawClear(this, drawingType, shapeID);
    }

    /**
     * Per-type line content is a JSON array of segment objects with x1, y1, x2, y2 and color. Each
     * readable segment becomes a two-point LineShape, so a polyline sent by sendDrawLine arrives
     * as separate lines.
     */
    private void handleDrawLine(DrawingType drawingType, String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONArray json = jsonArrayFromString(content);

        if (json == null)
            return;

        int arrayLength = json.length();

        // An empty array, or one whose entries yield no segment, ends the command without any
        // callback.
        if (arrayLength == 0)
            return;

        List<Line> points = new ArrayList<>(arrayLength);

        for (int i = 0; i < arrayLength; i++) {
            JSONObject lineJson = JSON.optJSONObject(json, i);
            Line line = version_2_8_lineShapeFromJSONObject(lineJson);

            if (line != null)
                points.add(line);
        }

        if (points.size() == 0)
            return;

        List<LineShape> lineShapes = new ArrayList<>();

        // Example: segments (0.1,0.1)-(0.2,0.2) and (0.2,0.2)-(0.3,0.1) give two LineShapes, each
        // with its own color, and onDrawLine runs twice, in array order.
        for (Line backend : points) {
            List<Geometry.Point> linePoints = new ArrayList<>(2);
            linePoints.add(new Geometry.Point(backend.origin.x, backend.origin.y));
            linePoints.add(new Geometry.Point(backend.end.x, backend.end.y));

            LineShape line = LineShape.newRelative(linePoints);
            line.setColor(backend.color);

            lineShapes.add(line);
        }

        for (LineShape line : lineShapes)
            delegate.onDrawLine(this, drawingType, line);
    }

    private void handleDrawMarker(DrawingType drawingType, String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        Point point = version_2_8_pointShapeFromJSONObject(json);

        if (point == null)
            return;

        MarkerShape shape = MarkerShape.newRelative(new Geometry.Point(point.x, point.y));
        shape.setColor(point.color);

        delegate.onDrawMarker(this, drawingType, shape);
    }

    /**
     * Per-type point content is an array of {"x","y","color"} objects. Each readable one becomes
     * its own PointShape and its own onDrawPoint call, in array order.
     */
    private void handleDrawPoint(DrawingType drawingType, String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONArray json = jsonArrayFromString(content);

        if (json == null)
            return;

        for (int i = 0; i < json.length(); i++) {
            JSONObject pointJson = JSON.optJSONObject(json, i);
            Point backend = version_2_8_pointShapeFromJSONObject(pointJson);

            if (backend == null)
                continue;

            PointShape point = PointShape.newRelative(new Geometry.Point(backend.x, backend.y));
            point.setColor(backend.color);

            delegate.onDrawPoint(this, drawingType, point);
        }
    }

    /**
     * Handles the generic shape command, always as DRAWING_2D. The lowercased "type" picks the
     * shape. The removal type only needs "id": it drops the pointer from the map and is reported
     * to the delegate as a clear of that ID.
     */
    private void handleDrawShape(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        DrawingType drawingType = DrawingType.DRAWING_2D;
        Shape shape = null;
        String type = JSON.optString(json, "type");

        if (type != null) {
            type = type.toLowerCase();

            if (type.equals(SHAPE_TYPE_LIVE_POINTER_REMOVER)) {
                String shapeID = JSON.optString(json, "id");

                if (shapeID != null) {
                    releaseLivePointerShapeForID(shapeID);

                    delegate.onDrawClear(this, drawingType, shapeID);
                }

                return;
            }

            // Null here means the type is unknown, the "id" or "points" key is missing, or there
            // were too few points for that shape.
            shape = shapeFromJSONObject(json, type, drawingType);
        }

        if (shape == null)
            return;

        // BlinkShape and MarkerShape are PointShape subtypes, since both are passed where a
        // PointShape is expected. Their tests must therefore stay ahead of the PointShape test, or
        // they would be routed to onDrawPoint.
        if (shape instanceof ArrowShape)
            delegate.onDrawArrow(this, drawingType, (ArrowShape)shape);
        else if (shape instanceof BlinkShape)
            delegate.onDrawBlink(this, drawingType, (BlinkShape)shape);
        else if (shape instanceof ImageShape)
            delegate.onDrawImage(this, drawingType, (ImageShape)shape);
        else if (shape instanceof LineShape)
            delegate.onDrawLine(this, drawingType, (LineShape)shape);
        else if (shape instanceof LivePointerShape)
            delegate.onDrawLivePointer(this, drawingType, (LivePointerShape)shape);
        else if (shape instanceof MarkerShape)
            delegate.onDrawMarker(this, drawingType, (MarkerShape)shape);
        else if (shape instanceof OvalShape)
            delegate.onDrawOval(this, drawingType, (OvalShape)shape);
        else if (shape instanceof PointShape)
            delegate.onDrawPoint(this, drawingType, (PointShape)shape);
        else if (shape instanceof RectShape)
            delegate.onDrawRect(this, drawingType, (RectShape)shape);
        else if (shape instanceof TextShape)
            delegate.onDrawText(this, drawingType, (TextShape)shape);
    }

    /**
     * Handles the three ar shape commands, always as DRAWING_3D. Unlike handleDrawShape, it has no
     * removal branch and no live pointer case.
     */
    private void handleDrawShape3D(String content, Shape.ConversionType conversionType) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        DrawingType drawingType = DrawingType.DRAWING_3D;
        Shape shape = shapeFromJSONObject(json, drawingType);

        if (shape == null)
            return;

        // The conversion type records which ar command delivered the shape. sendDrawShape later
        // answers a REQUEST shape with ardrawshaperesponse.
        shape.setConversionType(conversionType);

        if (shape instanceof ArrowShape)
            delegate.onDrawArrow(this, drawingType, (ArrowShape)shape);
        else if (shape instanceof BlinkShape)
            delegate.onDrawBlink(this, drawingType, (BlinkShape)shape);
        else if (shape instanceof ImageShape)
            delegate.onDrawImage(this, drawingType, (ImageShape)shape);
        else if (shape instanceof LineShape)
            delegate.onDrawLine(this, drawingType, (LineShape)shape);
        else if (shape instanceof MarkerShape)
            delegate.onDrawMarker(this, drawingType, (MarkerShape)shape);
        else if (shape instanceof OvalShape)
            delegate.onDrawOval(this, drawingType, (OvalShape)shape);
        else if (shape instanceof PointShape)
            delegate.onDrawPoint(this, drawingType, (PointShape)shape);
        else if (shape instanceof RectShape)
            delegate.onDrawRect(this, drawingType, (RectShape)shape);
        else if (shape instanceof TextShape)
            delegate.onDrawText(this, drawingType, (TextShape)shape);
    }

    /**
     * Content must be a plain decimal number. Float.parseFloat throws NumberFormatException
     * otherwise, and nothing here catches it.
     */
    private void handleExposure(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        float exposure = Float.parseFloat(content);

        delegate.onChangeCameraExposure(this, exposure);
    }

    private void handleFreeze(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean enable = Boolean.parseBoolean(content);

        delegate.onToggleFreezeFeature(this, enable);
    }

    /**
     * Content is the boolean sent by sendFreezeResult; only "true", in any letter case, reads as
     * frozen.
     */
    private void handleFreezeResult(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean enable = Boolean.parseBoolean(content);

        delegate.onToggleFreezeFeatureResult(this, enable);
    }

    /**
     * Builds a notification from the optional "title", "body" and "url". The URL is parsed only
     * when present, so observers may get null for any of the three.
     */
    private void handleMessage(String content) {
        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        String description = JSON.optString(json, "body");
        String title = JSON.optString(json, "title");
        String urlString = JSON.optString(json, "url");
        Uri urlUri = urlString == null ? null : Uri.parse(urlString);

        getObserversController().notifyObservers((Observer input) -> input.onNotificationReceived(this, title, description, urlUri), false);
    }

    /**
     * "status" must be "start" or "stop" in any letter case; anything else is ignored. The
     * optional "id" is the attachment ID that sendPhotoSharingStart puts there.
     */
    private void handlePhotoSharing(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        boolean start;
        String status = JSON.getString(json, "status").toLowerCase();

        switch (status) {
            case "start":
                start = true;
                break;
            case "stop":
                start = false;
                break;
            default:
                return;
        }

        String assistanceID = JSON.optString(json, "id");

        delegate.onTogglePhotoSharingFeature(this, start, assistanceID);
    }

    /**
     * Same layout and error rules as handleARModeResult, with code 2 as the default.
     */
    private void handlePhotoSharingResult(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        boolean success = JSON.getBoolean(json, "success");
        Error error = null;

        if (!success) {
            int errorCode = JSON.getInteger(json, "errorcode", 2);
            String errorMessage = JSON.optString(json, "errortext");

            error = new Error(getClass().getSimpleName(), errorCode, errorMessage);
        }

        delegate.onTogglePhotoSharingFeatureResult(this, success, error);
    }

    /**
     * Operator mode decides whether a picture command is a reply to our request or a request to
     * take a picture.
     */
    private void handlePicture(String content) {
        if (isOperatorModeEnabled()) {
            handlePictureForOperator(content);
        }
        else {
            handlePictureForClient(content);
        }
    }

    /**
     * Content must be an integer, the maximum image size sent by sendTakePicture; Integer.parseInt
     * throws on anything else.
     */
    private void handlePictureForClient(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        int maxImageSize = Integer.parseInt(content);

        delegate.onTakePicture(this, maxImageSize);
    }

    /**
     * A JSON object counts as success only when both "assistance_id" and "attachment_id" are
     * non-empty; in that case observers get the two IDs. Content that is not a JSON object, such
     * as "false" from sendTakePictureResult(null), is read as a boolean.
     */
    private void handlePictureForOperator(String content) {
        boolean result = false;

        JSONObject json = jsonObjectFromString(content);

        if (json != null) {
            String assistanceID = JSON.optString(json, "assistance_id");

            if (!Strings.isNullOrEmptyString(assistanceID)) {
                String attachmentID = JSON.optString(json, "attachment_id");

                if (!Strings.isNullOrEmptyString(attachmentID)) {
                    result = true;
                    getObserversController().notifyObservers((Observer input) -> input.onPictureReceived(this, assistanceID, attachmentID), false);
                }
            }
        }
        else {
            // For plain boolean content, jsonObjectFromString has already logged an error before
            // this fallback runs. Empty content gives false here.
            result = Boolean.parseBoolean(content);
        }

        // Observers are notified before the delegate lookup, so they hear about a received picture
        // even when no delegate is set.
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        delegate.onTakePictureResult(this, result);
    }

    /**
     * The content is ignored; the delegate is only told that a position is wanted.
     */
    private void handlePosition() {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        delegate.onReportLocation(this);
    }

    private void handleReconnect() {
        getObserversController().notifyObservers((Observer input) -> input.onConnectionLost(this), false);
    }

    private void handleScreenSharing(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean enable = Boolean.parseBoolean(content);

        delegate.onToggleScreenSharingFeature(this, enable);
    }

    private void handleSendLogs() {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        delegate.onLogsRequested(this);
    }

    /**
     * Requires a non-empty "text"; "time" defaults to 5 when absent.
     */
    private void handleToast(String content) {
        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        String text = JSON.optString(json, "text");

        if (Strings.isNullOrEmptyString(text))
            return;

        double time = JSON.getDouble(json, "time", 5d);

        getObserversController().notifyObservers((Observer input) -> input.onToastReceived(this, text, time), false);
    }

    private void handleTorch(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean enable = Boolean.parseBoolean(content);

        delegate.onToggleCameraTorch(this, enable);
    }

    private void handleVideo(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        boolean enable = Boolean.parseBoolean(content);

        delegate.onToggleCameraVideo(this, enable);
    }

    /**
     * Reads "width" and "height" as integers and passes them to the delegate.
     */
    private void handleVideoParameters(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        JSONObject json = jsonObjectFromString(content);

        if (json == null)
            return;

        int width = JSON.getInteger(json, "width");
        int height = JSON.getInteger(json, "height");

        delegate.onChangeCameraVideoParameters(this, width, height);
    }

    /**
     * Broadcast only. Content is the "true" or "false" string from sendToggleVideoRecording.
     */
    private void handleVideoRecording(String content) {
        boolean recording = Boolean.parseBoolean(content);

        getObserversController().notifyObservers((Observer input) -> input.onVideoRecordingUpdated(this, recording), false);
    }

    /**
     * Same rules as handleExposure: the content must be a decimal number, or parseFloat throws.
     */
    private void handleZoom(String content) {
        Delegate delegate = getDelegate();

        if (delegate == null)
            return;

        float zoom = Float.parseFloat(content);

        delegate.onChangeCameraZoom(this, zoom);
    }

    public void addObserver(Observer observer) {
        getObserversController().addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        getObserversController().removeObserver(observer);
    }

    /**
     * Needs at least two points. The first is the anchor and the second the tail; any further
     * points are ignored.
     */
    private ArrowShape arrowShapeFromPoints(List<Geometry.Point> points) {
        if (points == null)
            return null;

        if (points.size() < 2)
            return null;

        Geometry.Point anchor = points.get(0);
        Geometry.Point tail = points.get(1);

        return ArrowShape.newRelative(anchor, tail);
    }

    /**
     * Exact match on lowercase words, since the caller lowercases first. This is the inverse of
     * stringFromBandwidthState.
     */
    private BandwidthState bandwidthStateFromString(String string) {
        switch (string) {
            case "ok":
                return BandwidthState.BANDWIDTH_GOOD;
            case "orange":
                return BandwidthState.BANDWIDTH_BAD;
            case "red":
                return BandwidthState.BANDWIDTH_CRITICAL;
            default:
                return null;
        }
    }

    /**
     * Uses only the first point, as the blink position.
     */
    private BlinkShape blinkShapeFromPoints(List<Geometry.Point> points) {
        if (points == null)
            return null;

        if (points.size() < 1)
            return null;

        Geometry.Point anchor = points.get(0);

        return BlinkShape.newRelative(anchor);
    }

    /**
     * Each key is mapped with capabilityFromString, and its value is read with JSON.getBoolean.
     * Unknown keys are skipped rather than failing the whole object.
     */
    private Map<AssistanceCapabilities.Capability, Boolean> capabilitiesFromJSONObject(JSONObject json) {
        if (json == null)
            return null;

        Map<AssistanceCapabilities.Capability, Boolean> capabilities = new HashMap<>();

        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            AssistanceCapabilities.Capability capability = capabilityFromString(key);

            if (capability == null)
                continue;

            capabilities.put(capability, JSON.getBoolean(json, key));
        }

        return capabilities;
    }

    /**
     * Exact, case-sensitive inverse of stringFromCapability. When adding a capability, keep both
     * mappings in step.
     */
    private AssistanceCapabilities.Capability capabilityFromString(String string) {
        if (string == null)
            return null;

        switch (string) {
            case "arsupported":
                return AssistanceCapabilities.Capability.AUGMENTED_REALITY_SUPPORTED;
            case "arupdatedelay":
                return AssistanceCapabilities.Capability.AUGMENTED_REALITY_UPDATE_DELAY;
            case "barcode":
                return AssistanceCapabilities.Capability.BARCODE_SCANNING_SUPPORTED;
            case "cameraswitch":
                return AssistanceCapabilities.Capability.SWITCH_CAMERA_COMMAND_SUPPORTED;
            case "drawblink":
                return AssistanceCapabilities.Capability.DRAW_BLINK_COMMAND_SUPPORTED;
            case "drawshape":
                return AssistanceCapabilities.Capability.DRAW_SHAPE_COMMAND_SUPPORTED;
            case "livepointer":
                return AssistanceCapabilities.Capability.DRAW_LIVE_POINTER_COMMAND_SUPPORTED;
            case "led":
                return AssistanceCapabilities.Capability.TOGGLE_CAMERA_TORCH_COMMAND_SUPPORTED;
            case "meeting":
                return AssistanceCapabilities.Capability.MEETING_SUPPORTED;
            case "pausesupported":
                return AssistanceCapabilities.Capability.PAUSE_SUPPORTED;
            case "photosharingsupported":
                return AssistanceCapabilities.Capability.PHOTO_SHARING_SUPPORTED;
            case "position":
                return AssistanceCapabilities.Capability.SEND_POSITION_COMMAND_SUPPORTED;
            case "privacy":
                return AssistanceCapabilities.Capability.PRIVACY_DENIED;
            case "zoom":
                return AssistanceCapabilities.Capability.ZOOM_CAMERA_COMMAND_SUPPORTED;
        }

        return null;
    }

    /**
     * Reads the optional "anchor3D" object that jsonObjectFromShape writes. The cast assumes it
     * carries a "z" key, as jsonObjectFromPoint writes for a Point3D.
     */
    private Geometry.Point3D anchor3DFromJSONObject(JSONObject json) {
        if (json == null)
            return null;

        JSONObject pointJson = JSON.optJSONObject(json, "anchor3D");

        if (pointJson == null)
            return null;

        return (Geometry.Point3D)pointFromJSONObject(pointJson, DrawingType.DRAWING_3D);
    }

    /**
     * Reads the hex "color" string; Colors.getColorFromHexString turns it into an Integer.
     */
    private Integer colorFromJSONObject(JSONObject json) {
        if (json == null)
            return null;

        String colorString = JSON.optString(json, "color");

        return Colors.getColorFromHexString(colorString);
    }

    /**
     * Points that fail to serialise are skipped, so the array can be shorter than the list.
     */
    private JSONArray jsonArrayFromShapePoints(List<Geometry.Point> points) {
        if (points == null)
            return null;

        JSONArray json = new JSONArray();

        for (Geometry.Point point : points) {
            JSONObject pointJson = jsonObjectFromPoint(point);

            if (pointJson != null)
                json.put(pointJson);
        }

        return json;
    }

    /**
     * Null or empty strings return null without logging. Unparsable strings are logged with the
     * raw string and also return null.
     */
    private JSONArray jsonArrayFromString(String string) {
        if (Strings.isNullOrEmptyString(string))
            return null;

        try {
            return new JSONArray(string);
        } catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert string to JSON array. [string = '%s']", string), exception);
            return null;
        }
    }

    /**
     * Each key is written under its wire name from stringFromCapability.
     */
    private JSONObject jsonObjectFromCapabilities(Map<AssistanceCapabilities.Capability, Boolean> capabilities) {
        if (capabilities == null)
            return null;

        JSONObject json;

        try {
            json = new JSONObject();

            for (AssistanceCapabilities.Capability capability : capabilities.keySet())
                json.put(stringFromCapability(capability), capabilities.get(capability));
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert capabilities to JSON object. [capabilities = '%s']", Logger.tagForObject(capabilities)), exception);
            return null;
        }

        return json;
    }

    /**
     * "z" is written only for a Point3D. That is how pointFromJSONObject tells a 3D point from a
     * 2D one on the other side.
     */
    private JSONObject jsonObjectFromPoint(Geometry.Point point) {
        if (point == null)
            return null;

        JSONObject json;

        try {
            json = new JSONObject();
            json.put("x", point.getX());
            json.put("y", point.getY());

            if (point instanceof Geometry.Point3D) {
                Geometry.Point3D point3D = (Geometry.Point3D)point;

                json.put("z", point3D.getZ());
            }
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert point to JSON object. [point = '%s']", Logger.tagForObject(point)), exception);
            return null;
        }

        return json;
    }

    /**
     * Serialises a shape to the generic layout {"color","id","points","text","type","anchor3D"}.
     * The points list always starts with anchorForShape, and the shape kind decides what follows.
     * Shapes without a wire type are logged and return null.
     */
    private JSONObject jsonObjectFromShape(Shape shape) {
        if (shape == null)
            return null;

        JSONObject json;

        try {
            Integer color = shape.getColor();
            String text = null;
            List<Geometry.Point> points = new ArrayList<>();
            String type = typeForShape(shape);

            if (type == null) {
                Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert shape to JSON object: missing type parameter. [shape = '%s']", Logger.tagForObject(shape)));
                return null;
            }

            points.add(shape.anchorForShape());

            // Arrows add their tail; images, ovals and rects add their bottom-right vertex.
            // shapeBoundsFromPoints reads such a pair as center and corner, so the bounds survive
            // the round trip when the anchor is the center.
            if (shape instanceof ArrowShape)
                points.add(((ArrowShape)shape).getTail());
            else if (shape instanceof ImageShape)
                points.add(((ImageShape)shape).getBounds().getBottomRightVertex());
            else if (shape instanceof LineShape) {
                // Lines replace the anchor with their full point list.
                points.clear();
                points.addAll(((LineShape)shape).getPoints());
            }
            else if (shape instanceof LivePointerShape) {
                // A live pointer sends its anchor twice and is recorded in the live pointer map,
                // so a later sendDrawClear with its ID can send a removal.
                points.add(shape.anchorForShape());

                retainLivePointerShape((LivePointerShape)shape);
            }
            else if (shape instanceof OvalShape)
                points.add(((OvalShape)shape).getBounds().getBottomRightVertex());
            else if (shape instanceof RectShape)
                points.add(((RectShape)shape).getRect().getBottomRightVertex());
            else if (shape instanceof TextShape) {
                // Text shapes send their border color in "color" and their string in "text", with
                // only the anchor as a point.
                color = shape.getBorderColor();
                text = ((TextShape)shape).getText();
            }

            json = new JSONObject();
            // A color that yields no hex string is sent as "#FF4040". putOpt drops "id" and "text"
            // when they are null.
            json.putOpt("color", Utilities.replaceIfNull(Colors.getHexStringFromColor(color), "#FF4040"));
            json.putOpt("id", shape.getUniqueID());
            json.putOpt("points", jsonArrayFromShapePoints(points));
            json.putOpt("text", text);
            json.putOpt("type", type);

            // The anchor is written only when present. sendDrawShape checks the same anchor to
            // choose between a request and a plain ar draw.
            if (shape.getAnchor3D() != null)
                json.putOpt("anchor3D", jsonObjectFromPoint(shape.getAnchor3D()));
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert shape to JSON object. [shape = '%s']", Logger.tagForObject(shape)), exception);
            return null;
        }

        return json;
    }

    /**
     * Same rules as jsonArrayFromString: null or empty input gives null without logging, and parse
     * failures are logged with the raw string.
     */
    private JSONObject jsonObjectFromString(String string) {
        if (Strings.isNullOrEmptyString(string))
            return null;

        try {
            return new JSONObject(string);
        } catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert string to JSON object. [string = '%s']", string), exception);
            return null;
        }
    }

    /**
     * Builds an image shape from a drawable; the digit-only types use it. aligned is stored as the
     * shape's color-filter flag. It needs two points, which shapeBoundsFromPoints reads as center
     * and corner.
     */
    private ImageShape imageShapeFromPoints(List<Geometry.Point> points, boolean aligned, Drawable image) {
        if (image == null)
            return null;

        Geometry.Rect bounds = shapeBoundsFromPoints(points);

        if (bounds == null)
            return null;

        ImageShape shape = ImageShape.newRelative(bounds, image);
        shape.setColorFiltered(aligned);

        return shape;
    }

    /**
     * Resource-based variant. An ID of 0 is taken as no image and gives null.
     */
    private ImageShape imageShapeFromPoints(List<Geometry.Point> points, boolean aligned, int imageID) {
        if (imageID == 0)
            return null;

        Geometry.Rect bounds = shapeBoundsFromPoints(points);

        if (bounds == null)
            return null;

        ImageShape shape = ImageShape.newRelative(bounds, imageID);
        shape.setColorFiltered(aligned);

        return shape;
    }

    /**
     * The alarm symbols use this overload, which leaves the color filter off. The x, v, question
     * mark and spinning arrows pass true instead.
     */
    private ImageShape imageShapeFromPoints(List<Geometry.Point> points, int imageID) {
        return imageShapeFromPoints(points, false, imageID);
    }

    private LineShape lineShapeFromPoints(List<Geometry.Point> points) {
        if (points == null)
            return null;

        if (points.size() < 2)
            return null;

        return LineShape.newRelative(points);
    }

    /**
     * Uses the first point as the pointer position, and looks up or creates the tracked pointer
     * for the ID.
     */
    private LivePointerShape livePointerShapeFromPoints(List<Geometry.Point> points, String uniqueID) {
        if (points == null)
            return null;

        if (points.size() < 1)
            return null;

        return retainLivePointerShapeForID(uniqueID, points.get(0));
    }

    private MarkerShape markerShapeFromPoints3D(List<Geometry.Point> points) {
        if (points == null)
            return null;

        if (points.size() < 1)
            return null;

        return MarkerShape.newRelative(points.get(0));
    }

    private MarkerShape markerShapeFromPoints(List<Geometry.Point> points) {
        if (points == null)
            return null;

        if (points.size() < 1)
            return null;

        return MarkerShape.newRelative(points.get(0));
    }

    private OvalShape ovalShapeFromPoints(List<Geometry.Point> points) {
        Geometry.Rect bounds = shapeBoundsFromPoints(points);

        if (bounds == null)
            return null;

        return OvalShape.newRelative(bounds);
    }

    /**
     * drawingType does not affect the result. The presence of "z" alone decides between Point and
     * Point3D.
     */
    private Geometry.Point pointFromJSONObject(JSONObject json, DrawingType drawingType) {
        if (json == null)
            return null;

        float x = (float) JSON.getDouble(json, "x");
        float y = (float) JSON.getDouble(json, "y");

        if (!json.has("z"))
            return new Geometry.Point(x, y);

        float z = (float) JSON.getDouble(json, "z");

        return  new Geometry.Point3D(x, y, z);
    }

    private PointShape pointShapeFromPoints(List<Geometry.Point> points) {
        if (points == null)
            return null;

        if (points.size() < 1)
            return null;

        return PointShape.newRelative(points.get(0));
    }

    private RectShape rectShapeFromPoints(List<Geometry.Point> points) {
        Geometry.Rect rect = shapeBoundsFromPoints(points);

        if (rect == null)
            return null;

        return RectShape.newRelative(rect);
    }

    /**
     * Returns the removed pointer, or null when the ID was not tracked.
     */
    private LivePointerShape releaseLivePointerShapeForID(String uniqueID) {
        Map<String, LivePointerShape> livePointerShapes = getLivePointerShapes();

        synchronized (livePointerShapes) { return livePointerShapes.remove(uniqueID); }
    }

    /**
     * Pointers without an ID are not tracked.
     */
    private void retainLivePointerShape(LivePointerShape livePointer) {
        String uniqueID = livePointer.getUniqueID();

        if (uniqueID == null)
            return;

        Map<String, LivePointerShape> livePointerShapes = getLivePointerShapes();

        synchronized (livePointerShapes) { livePointerShapes.put(uniqueID, livePointer); }
    }

    /**
     * Reuses the tracked pointer when it sits at the same position; otherwise it replaces it with
     * a new one at the given point under the same ID. Example: an ID tracked at (0.2,0.3) that
     * arrives at (0.25,0.3) gets a new LivePointerShape, and a repeat at (0.25,0.3) returns that
     * same instance.
     */
    private LivePointerShape retainLivePointerShapeForID(String uniqueID, Geometry.Point point) {
        Map<String, LivePointerShape> livePointerShapes = getLivePointerShapes();

        synchronized (livePointerShapes) {
            LivePointerShape livePointer = livePointerShapes.get(uniqueID);

            if (livePointer == null || !Utilities.areObjectsEqual(livePointer.getPosition(), point)) {
                livePointer = LivePointerShape.newRelative(point);
                livePointer.setUniqueID(uniqueID);

                livePointerShapes.put(uniqueID, livePointer);
            }

            return livePointer;
        }
    }

    /**
     * Reads the first point as the center and the second as a corner, and mirrors the corner
     * through the center. Example: center (0.5,0.5) and corner (0.6,0.7) give width 0.2, height
     * 0.4 and origin (0.4,0.3), so the rect spans (0.4,0.3) to (0.6,0.7). A corner left of or
     * above the center gives a negative width or height. Fewer than two points give null.
     */
    private Geometry.Rect shapeBoundsFromPoints(List<Geometry.Point> points) {
        if (points == null)
            return null;

        if (points.size() < 2)
            return null;

        Geometry.Point firstPoint = points.get(0);
        Geometry.Point secondPoint = points.get(1);
        float firstPointX = firstPoint.getX();
        float firstPointY = firstPoint.getY();
        float secondPointX = secondPoint.getX();
        float secondPointY = secondPoint.getY();
        float width = (secondPointX - firstPointX) * 2;
        float height = (secondPointY - firstPointY) * 2;

        Geometry.Point origin = new Geometry.Point(secondPointX - width, secondPointY - height);
        Geometry.Size size = new Geometry.Size(width, height);

        return new Geometry.Rect(origin, size);
    }

    /**
     * Reads "type", lowercases it and hands it to the main builder. A missing type gives null.
     */
    private Shape shapeFromJSONObject(JSONObject json, DrawingType drawingType) {
        String type = json == null ? null : JSON.optString(json, "type");

        return type == null ? null : shapeFromJSONObject(json, type.toLowerCase(), drawingType);
    }

    /**
     * Both "id" and "points" are required. The type then picks a builder, and the anchor, color
     * and ID from the JSON are applied to whatever shape it returns.
     */
    private Shape shapeFromJSONObject(JSONObject json, String type, DrawingType drawingType) {
        if (json == null)
            return null;

        //Shape UniqueID
        String uniqueID = JSON.optString(json, "id");

        if (uniqueID == null)
            return null;

        //Shape Points
        List<Geometry.Point> points = shapePointsFromJSONArray(JSON.optJSONArray(json, "points"), drawingType);

        if (points == null)
            return null;

        //Shape Initialization
        Shape shape;

        // A type made only of digits is drawn as a text image of that number, with the color
        // filter on. typeForShape sends it back as the drawable's text.
        if (TextUtils.isDigitsOnly(type))
            shape = imageShapeFromPoints(points, true, TextDrawableFactory.getTextDrawable(type));
        else {
            switch (type) {
                case SHAPE_TYPE_ARROW_SPINNING_CLOCKWISE:
                    shape = imageShapeFromPoints(points, true, R.drawable.assistance_drawing_arrow_spinning_clockwise);
                    break;
                case SHAPE_TYPE_ARROW_SPINNING_COUNTERCLOCKWISE:
                    shape = imageShapeFromPoints(points, true, R.drawable.assistance_drawing_arrow_spinning_counterclockwise);
                    break;
                case SHAPE_TYPE_X:
                    shape = imageShapeFromPoints(points, true, R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image);
                    break;
                case SHAPE_TYPE_V:
                    shape = imageShapeFromPoints(points, true, R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image);
                    break;
                case SHAPE_TYPE_QUESTION_MARK:
                    shape = imageShapeFromPoints(points, true, R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image);
                    break;
                case SHAPE_TYPE_TEXT:
                    String text = JSON.optString(json, "text");

                    // A text shape requires the "text" key and at least one point.
                    shape = text == null ? null : textShapeFromPoints(points, text);
                    break;
                case SHAPE_TYPE_ALARM_RECT_HARMFUL:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image);
                    break;
                case SHAPE_TYPE_ALARM_RECT_TOXIC:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image);
                    break;
                case SHAPE_TYPE_ALARM_CIRCLE_BOOTS:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image);
                    break;
                case SHAPE_TYPE_ALARM_CIRCLE_EAR_PROTECTION:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image);
                    break;
                case SHAPE_TYPE_ALARM_CIRCLE_EYE_PROTECTION:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image);
                    break;
                case SHAPE_TYPE_ALARM_CIRCLE_GLOVES:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image);
                    break;
                case SHAPE_TYPE_ALARM_TRIANGLE_DANGER_1:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image);
                    break;
                case SHAPE_TYPE_ALARM_TRIANGLE_DANGER_2:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image);
                    break;
                case SHAPE_TYPE_ALARM_TRIANGLE_HOT_SURFACE:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image);
                    break;
                case SHAPE_TYPE_ALARM_TRIANGLE_FALLING:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image);
                    break;
                case SHAPE_TYPE_ALARM_TRIANGLE_FLAMMABLE:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image);
                    break;
                case SHAPE_TYPE_ALARM_TRIANGLE_HIGH_VOLTAGE:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image);
                    break;
                case SHAPE_TYPE_ALARM_TRIANGLE_TRIPPING:
                    shape = imageShapeFromPoints(points, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image);
                    break;
                case SHAPE_TYPE_ARROW_STRAIGHT:
                    shape = arrowShapeFromPoints(points);
                    break;
                case SHAPE_TYPE_LINE:
                    shape = lineShapeFromPoints(points);
                    break;
                case SHAPE_TYPE_LIVE_POINTER:
                    shape = livePointerShapeFromPoints(points, uniqueID);
                    break;
                case SHAPE_TYPE_OVAL:
                    shape = ovalShapeFromPoints(points);
                    break;
                case SHAPE_TYPE_POINT:
                    shape = pointShapeFromPoints(points);
                    break;
                case SHAPE_TYPE_MARKER:
                    // 3D and 2D markers are built the same way, from the first point.
                    shape = drawingType == DrawingType.DRAWING_3D ? markerShapeFromPoints3D(points) : markerShapeFromPoints(points);
                    break;
                case SHAPE_TYPE_RECT:
                    shape = rectShapeFromPoints(points);
                    break;
                case SHAPE_TYPE_BLINK:
                    shape = blinkShapeFromPoints(points);
                    break;
                default:
                    shape = null;
                    break;
            }
        }

        // Applied only to a built shape. A missing "anchor3D" sets a null anchor, which makes the
        // shape count as unanchored in sendDrawShape.
        if (shape != null) {
            shape.setAnchor3D(anchor3DFromJSONObject(json));
            shape.setColor(colorFromJSONObject(json));
            shape.setUniqueID(uniqueID);
        }

        return shape;
    }

    /**
     * Entries that are not readable points are skipped. A shape can therefore end up with fewer
     * points than were sent and fail its builder's minimum.
     */
    private List<Geometry.Point> shapePointsFromJSONArray(JSONArray json, DrawingType drawingType) {
        if (json == null)
            return null;

        int numberOfPoints = json.length();
        List<Geometry.Point> points = new ArrayList<>(numberOfPoints);

        for (int i = 0; i < numberOfPoints; i++) {
            JSONObject pointJson = JSON.optJSONObject(json, i);
            Geometry.Point point = pointFromJSONObject(pointJson, drawingType);

            if (point != null)
                points.add(point);
        }

        return points;
    }

    /**
     * Wire word for each state. "" is returned only for a constant without a case here.
     */
    private String stringFromBandwidthState(BandwidthState state) {
        switch (state) {
            case BANDWIDTH_BAD:
                return "orange";
            case BANDWIDTH_CRITICAL:
                return "red";
            case BANDWIDTH_GOOD:
                return "ok";
        }

        return "";
    }

    /**
     * Inverse of capabilityFromString; returns "" for a capability without a case.
     */
    private String stringFromCapability(AssistanceCapabilities.Capability capability) {
        switch (capability) {
            case AUGMENTED_REALITY_SUPPORTED:
                return "arsupported";
            case AUGMENTED_REALITY_UPDATE_DELAY:
                return "arupdatedelay";
            case BARCODE_SCANNING_SUPPORTED:
                return "barcode";
            case SWITCH_CAMERA_COMMAND_SUPPORTED:
                return "cameraswitch";
            case DRAW_BLINK_COMMAND_SUPPORTED:
                return "drawblink";
            case DRAW_SHAPE_COMMAND_SUPPORTED:
                return "drawshape";
            case DRAW_LIVE_POINTER_COMMAND_SUPPORTED:
                return "livepointer";
            case TOGGLE_CAMERA_TORCH_COMMAND_SUPPORTED:
                return "led";
            case MEETING_SUPPORTED:
                return "meeting";
            case PAUSE_SUPPORTED:
                return "pausesupported";
            case PHOTO_SHARING_SUPPORTED:
                return "photosharingsupported";
            case SEND_POSITION_COMMAND_SUPPORTED:
                return "position";
            case PRIVACY_DENIED:
                return "privacy";
            case ZOOM_CAMERA_COMMAND_SUPPORTED:
                return "zoom";
        }

        return "";
    }

    /**
     * Uses the first point as the text anchor.
     */
    private TextShape textShapeFromPoints(List<Geometry.Point> points, String text) {
        if (points == null)
            return null;

        if (points.size() < 1)
            return null;

        Geometry.Point anchor = points.get(0);

        return TextShape.newRelative(anchor, text);
    }

    /**
     * Image shapes are identified by their drawable. A TextDrawable sends its text (the digit
     * types), a known resource sends its named type, and an unknown resource gives null, which
     * stops serialisation in jsonObjectFromShape.
     */
    private String typeForShape(Shape shape) {
        if (shape == null)
            return null;

        if (shape instanceof ArrowShape)
            return SHAPE_TYPE_ARROW_STRAIGHT;
        else if (shape instanceof ImageShape) {
            Drawable drawable = ((ImageShape)shape).getDrawable();

            if (drawable instanceof TextDrawable) {
                TextDrawable textDrawable = (TextDrawable)drawable;

                return textDrawable == null ? null : textDrawable.getText();
            }

            switch (((ImageShape)shape).getDrawableID()) {
                case R.drawable.assistance_drawing_arrow_spinning_clockwise:
                    return SHAPE_TYPE_ARROW_SPINNING_CLOCKWISE;
                case R.drawable.assistance_drawing_arrow_spinning_counterclockwise:
                    return SHAPE_TYPE_ARROW_SPINNING_COUNTERCLOCKWISE;
                case R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image:
                    return SHAPE_TYPE_X;
                case R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image:
                    return SHAPE_TYPE_V;
                case R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image:
                    return SHAPE_TYPE_QUESTION_MARK;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image:
                    return SHAPE_TYPE_ALARM_RECT_HARMFUL;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image:
                    return SHAPE_TYPE_ALARM_RECT_TOXIC;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image:
                    return SHAPE_TYPE_ALARM_CIRCLE_BOOTS;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image:
                    return SHAPE_TYPE_ALARM_CIRCLE_EAR_PROTECTION;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image:
                    return SHAPE_TYPE_ALARM_CIRCLE_EYE_PROTECTION;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image:
                    return SHAPE_TYPE_ALARM_CIRCLE_GLOVES;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image:
                    return SHAPE_TYPE_ALARM_TRIANGLE_DANGER_1;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image:
                    return SHAPE_TYPE_ALARM_TRIANGLE_DANGER_2;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image:
                    return SHAPE_TYPE_ALARM_TRIANGLE_HOT_SURFACE;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image:
                    return SHAPE_TYPE_ALARM_TRIANGLE_FALLING;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image:
                    return SHAPE_TYPE_ALARM_TRIANGLE_FLAMMABLE;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image:
                    return SHAPE_TYPE_ALARM_TRIANGLE_HIGH_VOLTAGE;
                case R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image:
                    return SHAPE_TYPE_ALARM_TRIANGLE_TRIPPING;
                default:
                    return null;
            }
        }
        else if (shape instanceof LineShape)
            return SHAPE_TYPE_LINE;
        else if (shape instanceof LivePointerShape)
            return SHAPE_TYPE_LIVE_POINTER;
        else if (shape instanceof OvalShape)
            return SHAPE_TYPE_OVAL;
        else if (shape instanceof PointShape) {
            // Blink and marker shapes are PointShape subtypes, so they are tested inside this
            // branch before falling back to point.
            if (shape instanceof BlinkShape)
                return SHAPE_TYPE_BLINK;
            else if (shape instanceof MarkerShape)
                return SHAPE_TYPE_MARKER;
            else
                return SHAPE_TYPE_POINT;
        }
        else if (shape instanceof RectShape)
            return SHAPE_TYPE_RECT;
        else if (shape instanceof TextShape)
            return SHAPE_TYPE_TEXT;

        return null;
    }

    /**
     * Per-type line layout: consecutive points become segment objects that share one color.
     * Example: points p0, p1 and p2 give [{p0 to p1}, {p1 to p2}]. A single point gives an empty
     * array, which is still sent. Segments that fail to build are logged and skipped.
     */
    private JSONArray version_2_8_jsonArrayFromLineShape(LineShape line) {
        if (line == null)
            return null;

        String color = Utilities.replaceIfNull(Colors.getHexStringFromColor(line.getColor()), "#FF4040");
        List<Geometry.Point> points = line.getPoints();

        JSONArray json = new JSONArray();

        for (int i = 0; i < points.size() - 1; i++) {
            Geometry.Point originPoint = points.get(i);
            Geometry.Point endPoint = points.get(i + 1);
            JSONObject lineJson;

            try {
                lineJson = new JSONObject();
                lineJson.put("x1", originPoint.getX());
                lineJson.put("y1", originPoint.getY());
                lineJson.put("x2", endPoint.getX());
                lineJson.put("y2", endPoint.getY());
                lineJson.putOpt("color", color);
            } catch (JSONException exception) {
                Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert line shape segment to JSON object. [line = '%s']", Logger.tagForObject(line)), exception);
                continue;
            }

            json.put(lineJson);
        }

        return json;
    }

    /**
     * Per-type point layout {"x","y","color"}, used for points, markers and blinks. A missing
     * color is sent as "#FF4040".
     */
    private JSONObject version_2_8_jsonObjectFromPointShape(PointShape point) {
        if (point == null)
            return null;

        Geometry.Point position = point.getPosition();

        JSONObject json;

        try {
            json = new JSONObject();
            json.put("x", position.getX());
            json.put("y", position.getY());
            json.putOpt("color", Utilities.replaceIfNull(Colors.getHexStringFromColor(point.getColor()), "#FF4040"));
        }
        catch (JSONException exception) {
            Logger.logError(getLogTag(), String.format(Locale.US, "Failed to convert point shape to JSON object. [point = '%s']", Logger.tagForObject(point)), exception);
            return null;
        }

        return json;
    }

    /**
     * Reads one segment. The coordinates come from JSON.getDouble without range checks, and
     * "color" comes from colorFromJSONObject.
     */
    private Line version_2_8_lineShapeFromJSONObject(JSONObject json) {
        if (json == null)
            return null;

        float x1 = (float) JSON.getDouble(json, "x1");
        float y1 = (float) JSON.getDouble(json, "y1");
        float x2 = (float) JSON.getDouble(json, "x2");
        float y2 = (float) JSON.getDouble(json, "y2");
        Line line = new Line(x1, y1, x2, y2);
        line.color = colorFromJSONObject(json);

        return line;
    }

    /**
     * Reads one per-type point and its color into the Point object used by handleDrawBlink,
     * handleDrawMarker and handleDrawPoint.
     */
    private Point version_2_8_pointShapeFromJSONObject(JSONObject json) {
        if (json == null)
            return null;

        float x = (float) JSON.getDouble(json, "x");
        float y = (float) JSON.getDouble(json, "y");
        Point point = new Point(x, y);
        point.color = colorFromJSONObject(json);

        return point;
    }

}
