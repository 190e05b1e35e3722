package com.dorvano.assistance.drawings.shapes.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import com.jackfelle.jfkit.data.Geometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Flat shapes the other side sends, as points relative to its drawing (0 to 1): placed in this
 * board's bounds, drawn on its canvas, and their relative points kept to be sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class FlatShapesTest {
    private static final Geometry.Rect BOARD = new Geometry.Rect(new Geometry.Point(0, 0), new Geometry.Size(200, 100));

    /** Keeps what a shape draws. */
    private static final class RecordingCanvas extends Canvas {
        final List<Path> paths = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths.add(new Path(path));
            colors.add(paint.getColor());
        }
    }

    @Test
    public void lineFromTheOtherSideIsPlacedDrawnAndSentBack() {
        Context context = RuntimeEnvironment.getApplication();
        List<Geometry.Point> received = Arrays.asList(new Geometry.Point(0.1f, 0.2f), new Geometry.Point(0.5f, 0.5f),
                new Geometry.Point(0.9f, 0.8f));
        LineShape line = new LineShape("line-1");
        line.setRelativePoints(received, false);
        line.setShapePrimaryColor(Color.RED);

        RecordingCanvas canvas = new RecordingCanvas();
        line.draw(context, canvas, BOARD);

        assertEquals(Arrays.asList(new Geometry.Point(20, 20), new Geometry.Point(100, 50), new Geometry.Point(180, 80)),
                line.getPoints());
        // The outline goes first, then the line in its own colour over it.
        assertEquals(2, canvas.paths.size());
        assertEquals(Color.RED, (int) canvas.colors.get(1));
        assertEquals(received, line.getRelativePoints());
        assertEquals("FlatLineShape", line.getTypeName());
    }

    @Test
    public void arrowFromTheOtherSideIsPlacedAndDrawn() {
        Context context = RuntimeEnvironment.getApplication();
        Drawable drawable = new ColorDrawable(Color.WHITE) {
            @Override
            public int getIntrinsicWidth() {
                return 10;
            }

            @Override
            public int getIntrinsicHeight() {
                return 10;
            }
        };
        ArrowShape arrow = new ArrowShape("arrow-1", drawable);
        arrow.setStartHandle(new Geometry.Point(0.1f, 0.5f), false);
        arrow.setEndHandle(new Geometry.Point(0.6f, 0.5f), false);

        arrow.draw(context, new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), BOARD);

        assertEquals(20f, arrow.getStartPoint().x, 0.001f);
        assertEquals(50f, arrow.getStartPoint().y, 0.001f);
        assertEquals(120f, arrow.getEndPoint().x, 0.001f);
        assertEquals(50f, arrow.getEndPoint().y, 0.001f);
        Rect bounds = drawable.getBounds();
        // The drawable is anchored at the start point and scaled by the arrow's length.
        assertEquals(20, bounds.left);
        assertEquals(50, bounds.top);
        assertTrue(bounds.width() > 0);
        assertEquals(new Geometry.Point(0.6f, 0.5f), arrow.getEndHandle());
    }
}
