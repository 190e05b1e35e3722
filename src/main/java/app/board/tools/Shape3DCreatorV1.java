/*
 * Handles board input by building flat shapes and handing each one to the view inside a
 * CallbackTask with code 7, together with its id, its 2D point and a follow-up block. Blinks,
 * marks and taps create new shapes here. Shapes from onShape are first removed from the view as
 * remote copies and then passed on with a ShapeAdder, whose place sets the shape's 3D position and
 * adds it to this creator.
 */
package app.board.tools;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.jackfelle.jfkit.data.Geometry;
import app.shapes.ShapeTags;
import cameracontrol.TaggedCallback;
import app.drawing.Shape;

public final class Shape3DCreatorV1
        extends FocusListener
{

    // Constructor
    public Shape3DCreatorV1(BoardView view) {
        super(view);
    }

    @Override
    public final String getLogTag() {
        return "Shape3DCreatorV1";
    }

    // UI input handlers

    @Override
    public final void onBlink(Geometry.Point point)
    {
        Shape endPoint = createBlinkShape(point);

        // The follow-up is a DispatchingBlock with tag 20 for blinks and tag 21 for marks.
        runOnView(new CallbackTask(this,endPoint.id,point,new DispatchingBlock(20,endPoint),7));
    }

    @Override
    public final void onMark(Geometry.Point point)
    {
        Shape endPoint = createMarkShape(point);

        runOnView(new CallbackTask(this,endPoint.id,point,new DispatchingBlock(21,endPoint),7));
    }

    @Override
    public final void onTap(Geometry.Point point)
    {
        // Each tap gets a fresh tag from ShapeTags.nextTag.
        String tag = ShapeTags.nextTag();

        TextShape shape = new TextShape(tag);
        // Goes through the override below, so the view also receives TaggedCallback 2 for this
        // shape.
        registerShape(shape);

        shape.setOrigin(point, true);

        Geometry.Point anchorPoint = shape.getAnchorPoint();
        shape.setAnchorPoint(anchorPoint);
        // The text starts as null; the shape is queued with the tap point before any text is set.
        shape.setText(null);

        runOnView(new CallbackTask(this,shape.id,point,new com.google.firebase.messaging.m_2(1,this,shape,point),7));
    }

    @Override
    public final void onShape(FlatShape shape)
    {
        // ShapeAdder kind 1 removes the incoming shape from the view as a remote copy, casting
        // through MarkTarget.
        runOnView(new ShapeAdder(this,shape,1));

        runOnView(new CallbackTask(this,shape.id,shape.getPosition(),new ShapeAdder(shape),7));
    }

    @Override
    public final FlatShape registerShape(FlatShape shape)
    {
        // The base registration runs first, then the view is given TaggedCallback 2 for the same
        // shape.
        super.registerShape(shape);

        runOnView(new TaggedCallback(this,2,shape));

        return shape;
    }
}
