package app.board.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.LineShape;
import com.dorvano.assistance.drawings.shapes.flat.RectangleShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Geometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusListenerTest {
    /** Records what the gestures hand on, as the board's creators receive it. */
    private static final class Recorder extends FocusListener {
        final List<FlatShape> shapes = new ArrayList<>();
        final List<Geometry.Point> marks = new ArrayList<>();

        Recorder(BoardView view) {
            super(view);
        }

        @Override
        public String getLogTag() {
            return "Recorder";
        }

        @Override
        public void onBlink(Geometry.Point point) { }

        @Override
        public void onMark(Geometry.Point point) {
            marks.add(point);
        }

        @Override
        public void onTap(Geometry.Point point) { }

        @Override
        public void onShape(FlatShape shape) {
            shapes.add(shape);
        }
    }

    private final Recorder creator = new Recorder(new BoardView(RuntimeEnvironment.getApplication(), null));

    @Test
    public void rectDragCommitsOneRectFromStartToEnd() {
        creator.startRect(new Geometry.Point(10, 20));
        creator.moveRect(new Geometry.Point(40, 30));
        creator.commitRect(new Geometry.Point(60, 50));

        assertEquals(1, creator.shapes.size());
        RectangleShape rect = (RectangleShape) creator.shapes.get(0);
        assertEquals(new Geometry.Rect(new Geometry.Point(10, 20), new Geometry.Size(50, 30)), rect.getInnerBounds());
    }

    @Test
    public void pencilKeepsEveryPointAndResetDropsUnfinishedShape() {
        creator.beginPencil(new Geometry.Point(1, 1));
        creator.movePencil(new Geometry.Point(2, 2));
        creator.commitPencil(new Geometry.Point(3, 3));
        assertEquals(3, ((LineShape) creator.shapes.get(0)).getPoints().size());

        creator.startOval(new Geometry.Point(5, 5));
        creator.resetShape();
        creator.commitOval(new Geometry.Point(9, 9));
        assertEquals(1, creator.shapes.size());
    }

    @Test
    public void markWithoutSymbolBecomesPlainMark() {
        creator.commitMark(new Geometry.Point(7, 8));
        assertTrue(creator.shapes.isEmpty());
        assertEquals(new Geometry.Point(7, 8), creator.marks.get(0));
    }
}
