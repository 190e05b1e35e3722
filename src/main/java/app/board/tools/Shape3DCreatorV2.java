/*
 * Handles board input in one of two modes, chosen by the drawing flag. When drawing is true,
 * blinks, marks and incoming shapes are added straight to this creator. When it is false, they
 * become 3D shapes through blocks run on the view: Marker3D for blinks and marks, ShapeFitter for
 * images, and tagged callbacks for arrows and lines. Taps always go to the view as a CallbackTask
 * with code 9 that wraps a TaskDispatcher carrying the mode, the point and a fresh tag.
 */
package app.board.tools;

import com.dorvano.assistance.drawings.shapes.flat.ArrowShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.assistance.drawings.shapes.flat.LineShape;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import app.shapes.ShapeTags;
import cameracontrol.TaggedCallback;
import app.drawing.Shape;
import trackables.Trackable;

public final class Shape3DCreatorV2
        extends FocusListener
{
    public Shape3DCreatorV2(BoardView view) {
        super(view);
    }

    @Override
    public final String getLogTag()
    {
        return "Shape3DCreatorV2";
    }

    // Fields

    public boolean drawing;

    /**
     * Overrides the colour of the trackable with the given id; a null colour leaves it unchanged.
     * Marker3D calls this after drawing.
     */
    public static void applyColor(Trackable deferred, Integer color)
    {
        if (color != null) {
            InputManager.overrideTrackableColor(deferred.id,color);
        }
    }

    @Override
    public final void onBlink(Geometry.Point point)
    {
        // drawing is read at each event and is false until set, so the 3D path is used by default.
        if (drawing) {
            Shape endPoint = createBlinkShape(point);
            addShape(endPoint);
        }
        else {
            runOnView(new Marker3D(this,point, 0));
        }
    }

    @Override
    public final void onMark(Geometry.Point point)
    {
        if (drawing) {
            Shape endPoint = createMarkShape(point);
            addShape(endPoint);
        }
        else {
            runOnView(new Marker3D(this,point, 1));
        }
    }

    @Override
    public final void onTap(Geometry.Point point)
    {
        boolean isDrawing = drawing;
        String tag = ShapeTags.nextTag();
        // The mode is captured here, so a later change to drawing does not affect this tap.
        TaskDispatcher block = new TaskDispatcher(this,isDrawing,point,tag,4);

        runOnView(new CallbackTask(this,tag,point,block,9));
    }

    @Override
    public final void onShape(FlatShape shape)
    {
        // Kind 3 falls to ShapeAdder's default branch, which removes the shape from the view as a
        // remote shape; this happens in both modes.
        runOnView(new ShapeAdder(this,shape,3));

        if (this.drawing) {
            addShape(shape);
        }
        else {
            // Only arrows, images and lines have a 3D path; any other shape type is not drawn when
            // drawing is false.
            if (shape instanceof ArrowShape) {
                ArrowShape arrowShape = (ArrowShape)shape;
                runOnView(new TaggedCallback(this,5,arrowShape));
            }
            else {
                if (shape instanceof ImageShape) {
                    ImageShape imageShape = (ImageShape) shape;
                    Blocks.BlockWithObject block = null;

                    // Looping images use kind 0, which draws a circle shape sized to the image
                    // height; other images use kind 1.
                    if (imageShape.looping) {
                        block = new ShapeFitter(this,imageShape, 0);
                    }
                    else {
                        block = new ShapeFitter(this,imageShape, 1);
                    }

                    runOnView(block);
                }
                else {
                    if(shape instanceof LineShape) {
                        LineShape lineShape = (LineShape)shape;
                        runOnView(new TaggedCallback(this,4,lineShape));
                    }
                }
            }
        }
    }
}
