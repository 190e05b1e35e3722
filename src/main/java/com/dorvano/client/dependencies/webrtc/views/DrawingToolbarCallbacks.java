/*
 * Declares the callbacks a drawing toolbar uses to reach its board. It reads stroke and text
 * colors, opens a text editor at a point with a completion to run when done, removes or clears
 * shapes, adds shapes of several kinds and switches the active tool by a string ID. Each add
 * method returns a Trackable for its request.
 */
package com.dorvano.client.dependencies.webrtc.views;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import java.util.ArrayList;

import trackables.Trackable;

public interface DrawingToolbarCallbacks {

    Integer getStrokeColor();
    Integer getTextColor();

    void showTextEditorAt(BoardView board, String text, Geometry.Point atPoint,
                          Blocks.Completion doWhenDone);
    void showTextEditor(BoardView board, String toText, Geometry.Point atPoint,
                        Blocks.Completion doWhenDone);
    void removeShape(FlatShape shape);
    void clearShapes();

    Trackable addShapes(ArrayList shapes);
    Trackable addLineShape(Geometry.Point start, Geometry.Point end);
    Trackable addPointShape(Geometry.Point at, float radius);
    /**
     * Takes the Trackable of an earlier shape request rather than a finished shape.
     */
    Trackable addTextShape(Trackable shape, String text, Integer color);
    Trackable addOvalShape(Geometry.Point at, float diameter);
    Trackable addCircleShape(Geometry.Point at, float diameter, int color);
    Trackable addRectShape(Geometry.Rect rect, int color);

    void setActiveTool(String toolID);
}
