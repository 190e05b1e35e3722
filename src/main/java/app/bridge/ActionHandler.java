package app.bridge;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.DrawingToolbarCallbacks;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.utilities.Utilities;

import app.board.tools.Shape3DCreatorV2;

import app.assistance.AssistanceHudWidgets;

/**
 * Each instance serves one role chosen by kind. Kind 1 asks the board's delegate to draw an image
 * in the bounds (first the board, second the bounds, third the drawable id); kind 5 adds the drawn
 * 3D image to the creator (first the creator, second the flat image). Kind 6 wraps a button builder and puts the voice
 * command label (a string resource) on the given side of every button it builds.
 */
public final class ActionHandler implements OptionalView.Builder, Blocks.BlockWithObject, Utilities.IfLetGetBlock {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ActionHandler(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public View k(Context context) {
        OptionalView.Builder builder = (OptionalView.Builder) this.first;
        ImageButton button = (ImageButton) builder.k(context);
        AssistanceHudWidgets.setButtonLabel(button, context.getString((Integer) this.second), (ButtonSide) this.third);
        return button;
    }

    @Override
    public Object a(Object delegate) {
        BoardView boardView = (BoardView) this.first;
        Geometry.Rect rect = (Geometry.Rect) this.second;
        Geometry.Size size = rect.getSize();
        Geometry.Rect frame = new Geometry.Rect(boardView.normalizePoint(rect.getTopLeftVertex()),
                new Geometry.Size(boardView.scaleToFrame(size.getHeight()), boardView.scaleToFrame(size.getWidth())));
        return ((DrawingToolbarCallbacks) delegate).addRectShape(frame, (Integer) this.third);
    }

    @Override
    public void a_5(Object trackable) {
        new com.google.firebase.messaging.m_2(2, (Shape3DCreatorV2) this.first, (ImageShape) this.second, null).a_5(trackable);
    }
}
