package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.client.MainLooperWait.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;


import com.dorvano.assistance.drawings.shapes.flat.ArrowShape;
import com.dorvano.client.R;
import com.dorvano.client.databinding.StatusBindingBase;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.ImageEditorActivity;
import com.dorvano.client.layout.activities.ImageEditorActivityTest;
import com.dorvano.network.utilities.URIs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.assistance.AssistanceHudWidgets;
import app.shapes.ShapeType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

/**
 * The drawing tools of the HUDs in freeze and in the image editor: chosen on the toolbars, they
 * are what the board draws (and what reaches the other side of a call); undo and clear.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingToolsTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private boolean called;

    // The call ends on the server too, as after AssistanceCallTest's calls.
    @After
    public void stopAssistance() throws Exception {
        if (called) {
            new AssistanceCallTest().stopAssistance();
        }
    }

    private static List<View> children(LinearLayout box) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            views.add(box.getChildAt(i));
        }
        return views;
    }

    // A finger drawn over the view from one point to another.
    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 4) / 4f;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, x1 + (x2 - x1) * step, y1 + (y2 - y1) * step, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void inFreezeTheToolChosenOnTheToolbarDrawsTheNextStrokeOnBothSides() throws Exception {
        called = true;
        AssistanceCallTest.Call call = AssistanceCallTest.startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        ExpertAssistanceHudFragment hud = call.expert.getVideoFragment();
        AssistanceHudWidgets widgets = hud.getWidgets();
        StatusBindingBase bars = hud.getBinding();
        widgets.getToolbarButton6().opt().performClick();
        assertNotNull(waitForWithClock(() -> call.customer.isFreezeActive() && call.expert.isFreezeActive() ? true : null));

        // In freeze: cancel and the freeze button (left), pencil, text, shapes, arrows and alarms
        // (top), undo and the recycle bin (bottom).
        assertEquals(Arrays.asList(widgets.getToolbarButton21().opt(), widgets.getCancelFeature().opt(), widgets.getToolbarButton6().opt()), children(bars.firstBox));
        assertEquals(Arrays.asList(widgets.getToolbarButton23().opt(), widgets.getAssistanceButton2().opt(), widgets.getToolbarButton29().opt(),
                widgets.getToolbarButton16().opt(), widgets.getToolbarButton5().opt()), children(bars.footerStart));
        assertEquals(Arrays.asList(widgets.getAssistanceButton12().opt(), widgets.getAssistanceButton9().opt()), children(bars.footerMiddle));

        // The arrows' button shows the arrows, the straight one chosen, with the arrows' button as
        // the main one; the expert's next stroke draws an arrow, which the customer's screen shows.
        widgets.getToolbarButton16().opt().performClick();
        assertEquals(Arrays.asList(widgets.getToolbarButton20().opt(), widgets.getToolbarButton18().opt(), widgets.getToolbarButton19().opt()), children(bars.footerStart));
        assertEquals(widgets.getToolbarButton16().opt(), bars.firstBox.getChildAt(2));
        widgets.getToolbarButton20().opt().performClick();
        assertTrue(widgets.getToolbarButton20().opt().isSelected());
        BoardView board = call.expert.getBoardView();
        assertEquals(ShapeType.ARROW_STRAIGHT, board.getActiveTool());
        stroke(board, board.getWidth() / 4f, board.getHeight() / 2f, board.getWidth() * 3 / 4f, board.getHeight() / 2f);
        assertNotNull(waitForWithClock(() -> call.customer.getShapes().stream().anyMatch(shape -> shape instanceof ArrowShape) ? true : null));

        // Cancel steps back to the top level, then leaves the freeze.
        widgets.getCancelFeature().opt().performClick();
        assertEquals(widgets.getToolbarButton23().opt(), bars.footerStart.getChildAt(0));
        widgets.getCancelFeature().opt().performClick();
        assertNotNull(waitForWithClock(() -> !call.customer.isFreezeActive() && !call.expert.isFreezeActive() ? true : null));
        assertEquals(null, board.getActiveTool());
    }

    @Test
    public void inFreezeUndoAndTheRecycleBinTakeDrawingsAwayOnBothSides() throws Exception {
        called = true;
        AssistanceCallTest.Call call = AssistanceCallTest.startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        AssistanceHudWidgets widgets = call.expert.getVideoFragment().getWidgets();
        widgets.getToolbarButton6().opt().performClick();
        assertNotNull(waitForWithClock(() -> call.customer.isFreezeActive() && call.expert.isFreezeActive() ? true : null));
        widgets.getToolbarButton16().opt().performClick();
        BoardView board = call.expert.getBoardView();
        stroke(board, board.getWidth() / 4f, board.getHeight() / 2f, board.getWidth() * 3 / 4f, board.getHeight() / 2f);
        BoardView customers = call.customer.getBoardView();
        assertNotNull(waitForWithClock(() -> middle(customers) != Color.TRANSPARENT ? true : null));

        // Undo takes the arrow off the expert's board and off the customer's, where it was sent.
        widgets.getAssistanceButton12().opt().performClick();
        assertEquals(Color.TRANSPARENT, middle(board));
        assertNotNull(waitForWithClock(() -> middle(customers) == Color.TRANSPARENT ? true : null));
        assertTrue(call.customer.getShapes().stream().noneMatch(shape -> shape instanceof ArrowShape));

        // The recycle bin takes a new arrow off both boards too.
        stroke(board, board.getWidth() / 4f, board.getHeight() / 2f, board.getWidth() * 3 / 4f, board.getHeight() / 2f);
        assertNotNull(waitForWithClock(() -> middle(customers) != Color.TRANSPARENT ? true : null));
        widgets.getAssistanceButton9().opt().performClick();
        assertEquals(Color.TRANSPARENT, middle(board));
        assertNotNull(waitForWithClock(() -> middle(customers) == Color.TRANSPARENT ? true : null));
    }

    // The colour that a board draws in its middle.
    private static int middle(BoardView board) {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap.getPixel(board.getWidth() / 2, board.getHeight() / 2);
    }

    //--------------------------------------------------------------------------------------------
    // The image editor, opened on a white picture as a chat screen opens it.

    private static ImageEditorActivity openEditor() {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        return ImageEditorActivityTest.open(picture);
    }

    private static AssistanceFragment hudOf(ImageEditorActivity editor) {
        return (AssistanceFragment) editor.getSupportFragmentManager().findFragmentById(R.id.hud_fragment_container);
    }

    @Test
    public void inTheImageEditorTheToolChosenOnTheToolbarDrawsTheNextStroke() throws Exception {
        ImageEditorActivity editor = openEditor();
        AssistanceFragment hud = hudOf(editor);
        AssistanceHudWidgets widgets = hud.getWidgets();
        StatusBindingBase bars = hud.getBinding();
        // The editor's HUD is in freeze: cancel and freeze, zoom and the drawing tools, undo and
        // the recycle bin.
        assertEquals(Arrays.asList(widgets.getCancelFeature().opt(), widgets.getToolbarButton6().opt()), children(bars.firstBox));
        assertTrue(bars.footerStart.isShown());
        assertEquals(Arrays.asList(widgets.getAssistanceButton13().opt(), widgets.getAssistanceButton14().opt(), widgets.getToolbarButton23().opt(),
                widgets.getAssistanceButton2().opt(), widgets.getToolbarButton29().opt(), widgets.getToolbarButton16().opt(),
                widgets.getToolbarButton5().opt()), children(bars.footerStart));
        assertEquals(Arrays.asList(widgets.getAssistanceButton12().opt(), widgets.getAssistanceButton9().opt()), children(bars.footerMiddle));

        // The shapes' button shows the shapes; the rect drawn from corner to corner is an outline.
        widgets.getToolbarButton29().opt().performClick();
        widgets.getToolbarButton27().opt().performClick();
        ImageEditorActivityTest.strokeOnPicture(editor, 50, 50, 250, 150);
        Bitmap sent = ImageEditorActivityTest.send(editor);
        assertNotEquals(Color.WHITE, sent.getPixel(150, 50));
        assertNotEquals(Color.WHITE, sent.getPixel(50, 100));
        assertEquals(Color.WHITE, sent.getPixel(150, 100));
    }

    @Test
    public void undoTakesTheLastDrawingAwayAndTheRecycleBinAll() throws Exception {
        ImageEditorActivity editor = openEditor();
        AssistanceHudWidgets widgets = hudOf(editor).getWidgets();
        ImageEditorActivityTest.strokeOnPicture(editor, 40, 50, 260, 50);
        ImageEditorActivityTest.strokeOnPicture(editor, 40, 150, 260, 150);
        widgets.getAssistanceButton12().opt().performClick();
        Bitmap sent = ImageEditorActivityTest.send(editor);
        assertNotEquals(Color.WHITE, sent.getPixel(150, 50));
        assertEquals(Color.WHITE, sent.getPixel(150, 150));

        editor = openEditor();
        widgets = hudOf(editor).getWidgets();
        ImageEditorActivityTest.strokeOnPicture(editor, 40, 50, 260, 50);
        ImageEditorActivityTest.strokeOnPicture(editor, 40, 150, 260, 150);
        widgets.getAssistanceButton9().opt().performClick();
        sent = ImageEditorActivityTest.send(editor);
        assertEquals(Color.WHITE, sent.getPixel(150, 50));
        assertEquals(Color.WHITE, sent.getPixel(150, 150));
    }
}
