package com.dorvano.assistance.drawings.shapes.flat;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;

import com.jackfelle.jfkit.data.Geometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A drawing arrives as points relative to the sender's drawing; here it is drawn at the same place
 * of this board, whatever the board's size.
 */
@RunWith(RobolectricTestRunner.class)
public class FlatShapeDrawingTest {

    private static Geometry.Rect bounds(float width, float height) {
        return new Geometry.Rect(new Geometry.Point(0, 0), new Geometry.Size(width, height));
    }

    @Test
    public void receivedArrowIsPlacedOnTheBoardAndFollowsItsSize() {
        ArrowShape arrow = new ArrowShape("arrow-1", new ColorDrawable(Color.GREEN));
        arrow.setStartHandle(new Geometry.Point(0.25f, 0.5f), false);
        arrow.setEndHandle(new Geometry.Point(0.75f, 1.0f), false);

        arrow.setDrawingBounds(bounds(400, 200));
        assertEquals(new Geometry.Point(100, 100), arrow.getStartPoint());
        assertEquals(new Geometry.Point(300, 200), arrow.getEndPoint());

        arrow.setDrawingBounds(bounds(800, 400));
        assertEquals(new Geometry.Point(200, 200), arrow.getStartPoint());
        assertEquals(new Geometry.Point(600, 400), arrow.getEndPoint());
    }

    @Test
    public void lineDrawnHereIsSentRelativeAndDrawnWithItsColors() {
        LineShape line = new LineShape("line-1");
        line.setDrawingBounds(bounds(200, 100));
        line.setPoints(Arrays.asList(new Geometry.Point(20, 10), new Geometry.Point(180, 90)), true);
        assertEquals(Arrays.asList(new Geometry.Point(0.1f, 0.1f), new Geometry.Point(0.9f, 0.9f)), line.getRelativePoints());

        line.setColor(Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        line.draw(RuntimeEnvironment.getApplication(), new Canvas(bitmap), bounds(200, 100));
        assertEquals(Integer.valueOf(Color.RED), line.getFillColor());
    }
}
