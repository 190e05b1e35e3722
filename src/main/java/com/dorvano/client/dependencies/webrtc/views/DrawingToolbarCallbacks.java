package com.dorvano.client.dependencies.webrtc.views;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import java.util.ArrayList;

import deferred.Deferred;

/**
 * Callbacks a drawing toolbar uses to read current colors, open a text editor on a board, and add
 * or remove shapes. Colors are Integer, so they may be null.
 */
public interface DrawingToolbarCallbacks {

    Integer getStrokeColor();
    Integer getTextColor();

    void showTextEditorAt(BoardView board, String text, Geometry.Point atPoint,
                          Blocks.Completion doWhenDone);
    void showTextEditor(BoardView board, String toText, Geometry.Point atPoint,
                        Blocks.Completion doWhenDone);
    void removeShape(FlatShape shape);
    void clearShapes();

    Deferred addShapes(ArrayList shapes);
    Deferred addLineShape(Geometry.Point start, Geometry.Point end);
    Deferred addPointShape(Geometry.Point at, float radius);
    /**
     * Takes the Deferred of an earlier shape request rather than a finished shape.
     */
    Deferred addTextShape(Deferred shape, String text, Integer color);
    Deferred addOvalShape(Geometry.Point at, float diameter);
    Deferred addCircleShape(Geometry.Point at, float diameter, int color);
    Deferred addRectShape(Geometry.Rect rect, int color);

    void setActiveTool(String toolID);
}
