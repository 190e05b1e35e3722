/*
 * Handles commands from the remote side of an assistance session; each instance serves one
 * command, chosen by type. onClientError gets the AssistanceContext and the raw payload, and type
 * selects how the payload is read: as JSON, a float, a boolean or plain text. Most branches first
 * get the context's CallControl and return quietly when there is none. They then cast it to
 * CallActivity to add shapes, change zoom, or run UI actions. The shape branches check isArEnabled
 * to choose between spatial shapes and flat 2D shapes. The draw-request path and the 3D anchor
 * path reply to the remote side, either at once or through async completion blocks that hold the
 * context only weakly.
 */
package com.dorvano.client.dependencies.webrtc;

import android.text.TextUtils;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch.CallbackRouter;
import app.dispatch.Logger2;
import app.drawing.Shape;
import app.geometry.ColoredPoint;
import app.geometry.LineSegment;
import app.shapes.ShapeTags;
import app.shapes.ShapeTimerCallback;
import utils.BackgroundExecutor;
import app.util.ColorUtils;
import utils.JsonUtils;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.LineShape;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.client.dependencies.webrtc.activities.CallControlRunnable;
import com.dorvano.client.dependencies.webrtc.activities.SpeechResultRunnable;

public final class RemoteCommandHandler implements ClientErrorCallback {
    // Selects which remote command this handler processes.
    public final int type;

    public RemoteCommandHandler(int type) {
        this.type = type;
    }

    @Override
    public final void onClientError(AssistanceContext assistanceContext, String string) {
        // Types 0 to 12 each have a case. Any other value takes the default branch, which handles
        // "ardrawshaperequest". Case 0 leaves the switch and runs the recording code at the end.
        switch (this.type) {
            default: {
                // Without AR, the request becomes a flat shape that needs the drawing bounds
                // before its anchor can be resolved.
                if (!assistanceContext.isArEnabled()) {
                    CallControl callControl = assistanceContext.getCallControl();
                    if (callControl == null) {
                        return;
                    }
                    FlatShape flatShape = null;
                    JSONObject jSONObject = JsonUtils.parseObject(string);
                    if (jSONObject == null) {
                        Logger2.logWarning(assistanceContext, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"ardrawshaperequest", string});
                        return;
                    }
                    String string2 = JsonUtils.getString(jSONObject, "type", null);
                    if (string2 != null) {
                        // The type name is lowercased before it is passed, so the remote side's
                        // capitalisation does not matter here.
                        flatShape = assistanceContext.createFlatShape(string2.toLowerCase(), jSONObject);
                    }
                    if (flatShape == null) {
                        Logger2.logWarning(assistanceContext, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperequest", jSONObject});
                        return;
                    }
                    // Without drawing bounds, no anchor is resolved; the response is sent straight
                    // from the flat shape.
                    if (((CallActivity) callControl).getDrawingBounds() == null) {
                        Logger2.logWarning(assistanceContext, "Failed to convert point 2D to 3D: missing drawing bounds. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperequest", jSONObject});
                        assistanceContext.sendResponse(flatShape, "ardrawshaperesponse");
                        return;
                    }
                    // The completion blocks hold the context only through this WeakReference, so a
                    // pending async call does not keep the context reachable.
                    WeakReference<AssistanceContext> weakReference = new WeakReference<AssistanceContext>(assistanceContext);
                    // The anchor is resolved asynchronously. The success block (d_2 code 5) gets
                    // the shape and call control; the failure block (code 6) gets the original
                    // JSON and the shape.
                    callControl.resolveAnchorAsync(flatShape.getAnchorPoint(),
                            new Blocks.Completion<>(new androidx.camera.extensions.d_2(5, weakReference, flatShape, callControl),
                            new androidx.camera.extensions.d_2(6, weakReference, jSONObject, flatShape)));
                    return;
                }
                // With AR enabled, the JSON becomes a spatial shape that is added at once, with a
                // synchronous reply.
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                JSONObject jSONObject = JsonUtils.parseObject(string);
                if (jSONObject == null) {
                    Logger2.logWarning(assistanceContext, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"ardrawshaperequest", string});
                    return;
                }
                Shape shape = assistanceContext.createSpatialShape(jSONObject);
                if (shape == null) {
                    Logger2.logWarning(assistanceContext, "Failed to convert JSON object to model shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperequest", jSONObject});
                    // The payload variable is reused to hold the request id. Without an id, no
                    // failure response is sent.
                    string = JsonUtils.getString(jSONObject, "id", null);
                    if (string == null) return;
                    // The failure reply carries "arv" "2", the request id, success false,
                    // errorcode 1 and a text message.
                    JSONObject response = new JSONObject();
                    JsonUtils.put(response, "arv", "2");
                    JsonUtils.put(response, "id", string);
                    JsonUtils.put(response, "success", Boolean.FALSE);
                    JsonUtils.put(response, "errorcode", 1);
                    JsonUtils.put(response, "errortext", "Received corrupted shape.");
                    assistanceContext.sendCommand("ardrawshaperesponse", response.toString(), false);
                    return;
                }
                ((CallActivity) callControl).addShape(shape);
                // The success reply echoes the id of the created shape, not a field read again
                // from the request.
                string = shape.id;
                jSONObject = new JSONObject();
                JsonUtils.put(jSONObject, "arv", "2");
                JsonUtils.put(jSONObject, "id", string);
                JsonUtils.put(jSONObject, "success", Boolean.TRUE);
                assistanceContext.sendCommand("ardrawshaperesponse", jSONObject.toString(), false);
                return;
            }
            // "aranchor3drequest" needs a shape id and a 2D point. Both checks log and return
            // before any call control is used.
            case 12: {
                JSONObject jSONObject = JsonUtils.parseObject(string);
                if (jSONObject == null) {
                    Logger2.logWarning(assistanceContext, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"aranchor3drequest", string});
                    return;
                }
                String string3 = JsonUtils.getString(jSONObject, "shapeid", null);
                if (string3 == null) {
                    Logger2.logWarning(assistanceContext, "Missing shape ID. [command = '%s'; content = '%s']", new Object[]{"aranchor3drequest", string});
                    return;
                }
                Geometry.Point point = AssistanceContext.parsePoint(JsonUtils.getObject("point", jSONObject));
                if (point == null) {
                    Logger2.logWarning(assistanceContext, "Missing shape anchor 2D. [command = '%s'; content = '%s']", new Object[]{"aranchor3drequest", string});
                    // A missing point is answered differently by mode: AR sends an error, while
                    // flat mode sends an anchor response with a null anchor.
                    if (assistanceContext.isArEnabled()) {
                        assistanceContext.sendAnchor3DError(string3, "Missing shape anchor 2D.");
                        return;
                    }
                    assistanceContext.sendAnchor3DResponse(string3, null);
                    return;
                }
                if (assistanceContext.isArEnabled()) {
                    CallControl callControl = assistanceContext.getCallControl();
                    if (callControl == null) {
                        return;
                    }
                    // AR converts the point against the view bounds with convertPointAsync. Flat
                    // mode below uses the drawing bounds with resolveAnchorAsync.
                    Geometry.Rect rect = ((CallActivity) callControl).getViewBounds();
                    WeakReference<AssistanceContext> weakReference = new WeakReference<AssistanceContext>(assistanceContext);
                    callControl.convertPointAsync(FlatShape.convertPoint(point, rect),
                            new Blocks.Completion<>(new ShapeTimerCallback(weakReference, string3, 1),
                            new Anchor3DFailureBlock(weakReference, string3, point, 0)));
                    return;
                }
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                Geometry.Rect rect = ((CallActivity) callControl).getDrawingBounds();
                // With no drawing bounds, the request still gets an answer: an anchor response
                // with a null anchor.
                if (rect == null) {
                    Logger2.logWarning(assistanceContext, "Failed to convert point 2D to 3D: missing drawing bounds. [command = '%s'; shapeID = '%s'; anchor2D = '%s']", new Object[]{"aranchor3drequest", string3, point});
                    assistanceContext.sendAnchor3DResponse(string3, null);
                    return;
                }
                WeakReference<AssistanceContext> weakReference = new WeakReference<AssistanceContext>(assistanceContext);
                callControl.resolveAnchorAsync(FlatShape.convertPoint(point, rect),
                        new Blocks.Completion<>(new ShapeTimerCallback(weakReference, string3, 2),
                        new Anchor3DFailureBlock(weakReference, string3, point, 1)));
                return;
            }
            // "ardrawshape" adds a shape with no reply. AR builds a spatial shape; otherwise a
            // flat shape is built from the lowercased "type".
            case 11: {
                JSONObject jSONObject = JsonUtils.parseObject(string);
                if (jSONObject == null) {
                    Logger2.logWarning(assistanceContext, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"ardrawshape", string});
                    return;
                }
                if (assistanceContext.isArEnabled()) {
                    CallControl callControl = assistanceContext.getCallControl();
                    if (callControl == null) {
                        return;
                    }
                    Shape spatialShape = assistanceContext.createSpatialShape(jSONObject);
                    if (spatialShape != null) {
                        ((CallActivity) callControl).addShape(spatialShape);
                        return;
                    }
                    Logger2.logWarning(assistanceContext, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshape", jSONObject});
                    return;
                }
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                FlatShape flatShape = null;
                String string2 = JsonUtils.getString(jSONObject, "type", null);
                if (string2 != null) {
                    flatShape = assistanceContext.createFlatShape(string2.toLowerCase(), jSONObject);
                }
                if (flatShape == null) {
                    Logger2.logWarning(assistanceContext, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshape", jSONObject});
                    return;
                }
                ((CallActivity) callControl).addShape(flatShape);
                return;
            }
            // "drawshape" always builds flat shapes, with no AR check. The lowercased "type" value
            // "livepointeroff" removes a pointer instead.
            case 10: {
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                JSONObject jSONObject = JsonUtils.parseObject(string);
                if (jSONObject == null) return;
                String string2 = JsonUtils.getString(jSONObject, "type", null);
                if (string2 == null) return;
                string = string2.toLowerCase();
                // Because the type was lowercased first, "LivePointerOff" also matches.
                if (string.equals("livepointeroff")) {
                    String pointerId = JsonUtils.getString(jSONObject, "id", null);
                    if (pointerId == null) return;
                    assistanceContext.removeLivePointer(pointerId);
                    CallActivity callActivity = (CallActivity) callControl;
                    // The pointer is removed from the context first. The UI update then runs on
                    // the activity's UI thread as SpeechResultRunnable code 2.
                    callActivity.runOnUiThread(new SpeechResultRunnable(callActivity, pointerId, 2));
                    return;
                }
                FlatShape flatShape = assistanceContext.createFlatShape(string, jSONObject);
                if (flatShape == null) {
                    Logger2.logWarning(assistanceContext, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"drawshape", jSONObject.toString()});
                    return;
                }
                ((CallActivity) callControl).addShape(flatShape);
                return;
            }
            // Adds one "MARK" shape, using the colour and x, y read by parseColoredPoint.
            case 9: {
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                JSONObject jSONObject = JsonUtils.parseObject(string);
                if (jSONObject == null) {
                    return;
                }
                ColoredPoint coloredPoint = AssistanceContext.parseColoredPoint(jSONObject);
                MarkShape markShape = new MarkShape("MARK");
                markShape.setColor(coloredPoint.color);
                markShape.setPoint(new Geometry.Point(coloredPoint.x, coloredPoint.y), true);
                ((CallActivity) callControl).addShape(markShape);
                return;
            }
            case 8: {
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                // The equals test is case-sensitive: only the exact text "down" gives true, and
                // any other payload gives false.
                boolean isDown = string.equals("down");
                CallActivity callActivity = (CallActivity) callControl;
                BackgroundExecutor.runOnMain(new CallControlRunnable(callActivity, isDown, 1));
                return;
            }
            case 7: {
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                // A non-numeric payload makes Float.parseFloat throw NumberFormatException, which
                // leaves onClientError uncaught.
                float f = Float.parseFloat(string);
                ((CallActivity) callControl).setRemoteZoom(f);
                return;
            }
            case 6: {
                if (assistanceContext.getCallControl() == null) {
                    return;
                }
                JSONObject jSONObject = JsonUtils.parseObject(string);
                if (jSONObject == null) return;
                JsonUtils.getInteger("width", jSONObject);
                JsonUtils.getInteger("height", jSONObject);
                return;
            }
            case 5: {
                if (assistanceContext.getCallControl() == null) {
                    return;
                }
                Float.parseFloat(string);
                return;
            }
            case 4: {
                CallControl callControl = assistanceContext.getCallControl();
                // The call control and the payload are handed to a CallbackRouter with code 17
                // through Utilities.ifLet.
                Utilities.ifLet(callControl, new CallbackRouter(assistanceContext, 17, string), null);
                return;
            }
            case 3: {
                CallControl callControl = assistanceContext.getCallControl();
                if (callControl == null) {
                    return;
                }
                // The payload is a JSON array, and each element describes one line with x1, y1,
                // x2, y2 and an optional "color".
                JSONArray jSONArray = JsonUtils.parseArray(string);
                if (jSONArray == null) return;
                int n = 0;
                while (n < jSONArray.length()) {
                    JSONObject object = JsonUtils.optObjectAt(jSONArray, n);
                    LineSegment segment;
                    if (object != null) {
                        float f = JsonUtils.getFloat("x1", object).floatValue();
                        float f2 = JsonUtils.getFloat("y1", object).floatValue();
                        float f3 = JsonUtils.getFloat("x2", object).floatValue();
                        float f4 = JsonUtils.getFloat("y2", object).floatValue();
                        segment = new LineSegment(f, f2, f3, f4);
                        segment.color = ColorUtils.parseColor(JsonUtils.getString(object, "color", null));
                    } else {
                        // An element that is not an object gives a null segment and is skipped;
                        // the loop goes on with the next index.
                        segment = null;
                    }
                    if (segment != null) {
                        Geometry.Point[] arrpoint = new Geometry.Point[2];
                        ColoredPoint start = segment.start;
                        ColoredPoint end = segment.end;
                        // Each line gets a fresh tag from ShapeTags.nextTag, so lines from one
                        // payload do not share an id.
                        LineShape lineShape = new LineShape(ShapeTags.nextTag());
                        lineShape.setColor(segment.color);
                        // The ends come as percentages of the drawing; the line keeps them
                        // relative (0 to 1).
                        arrpoint[0] = new Geometry.Point(start.x / 100, start.y / 100);
                        // For example, x1 = 50, y1 = 25, x2 = 100, y2 = 0 gives the relative
                        // points (0.5, 0.25) and (1.0, 0.0).
                        arrpoint[1] = new Geometry.Point(end.x / 100, end.y / 100);
                        lineShape.setRelativePoints(Arrays.asList(arrpoint), true);
                        ((CallActivity) callControl).addShape(lineShape);
                    }
                    ++n;
                }
                return;
            }
            case 2: {
                // The payload is lowercased and then compared with each ConnectionQuality's color.
                // If a constant's color were "green", a payload of "GREEN" would select it.
                string = string.toLowerCase();
                ConnectionQuality connectionQuality = null;
                if (string != null) {
                    ConnectionQuality[] arrconnectionQuality = ConnectionQuality.values();
                    int n = arrconnectionQuality.length;
                    int n2 = 0;
                    while (n2 < n) {
                        ConnectionQuality candidate = arrconnectionQuality[n2];
                        // The first constant whose color matches wins. With no match, the quality
                        // is left unchanged.
                        if (TextUtils.equals(string, candidate.color)) {
                            connectionQuality = candidate;
                            break;
                        }
                        ++n2;
                    }
                }
                if (connectionQuality == null) return;
                AssistanceContext.setRemoteConnectionQuality(assistanceContext, connectionQuality);
                return;
            }
            case 1: {
                // Only logs the ratio, formatted with %g under Locale.US. Non-numeric text throws
                // NumberFormatException.
                Logger2.logDebug(assistanceContext, String.format(Locale.US, "Remote viewport ratio changed. [ratio = '%g']", Float.valueOf(Float.parseFloat(string))));
                return;
            }
            case 0:
        }
        CallControl callControl = assistanceContext.getCallControl();
        if (callControl == null) {
            return;
        }
        // Boolean.parseBoolean gives true only for "true", in any letter case. Any other payload,
        // including an empty one, turns recording off.
        boolean bl = Boolean.parseBoolean(string);
        callControl.setRecording(bl);
    }
}
