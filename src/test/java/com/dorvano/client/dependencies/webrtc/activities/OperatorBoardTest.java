package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.client.MainLooperWait.waitForWithClock;
import static com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragmentTest.hud;
import static com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragmentTest.operatorCall;
import static com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragmentTest.withImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvano.assistance.drawings.shapes.flat.LineShape;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;
import com.dorvano.client.dependencies.webrtc.fragments.OperatorAssistanceHUDFragment;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragmentTest;
import com.dorvano.network.utilities.URIs;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.data.Geometry;

import app.shapes.ShapeType;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

/**
 * The operator's board in a call opened from the keypad with the customer's code: it lies over the
 * customer's video once her frames are known, and a stroke the operator draws on it shows there
 * and on the customer's board.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.dorvano.client.video"})
@RunWith(RobolectricTestRunner.class)
public class OperatorBoardTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    @After
    public void stopAssistance() throws Exception {
        new OperatorHomeKeyboardFragmentTest().stopAssistance();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static Geometry.Point end(Object line, int index) {
        List<?> points = ((LineShape) line).getRelativePoints();
        return (Geometry.Point) points.get(index < 0 ? points.size() + index : index);
    }

    @Test
    public void operatorsStrokeOverTheCustomersVideoShowsOnBothBoards() throws Exception {
        OperatorHomeKeyboardFragmentTest.Call call = operatorCall(true);
        OperatorAssistanceHUDFragment hud = hud(call.operator);
        assertNotNull(hud);
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && !hud.isReconnectingSocketsAlertVisible() ? true : null));
        BoardView board = call.operator.getBoardView();
        View video = call.operator.getDockedPreview();
        // Before the customer's first frame the board waits, as large as the video's view.
        assertEquals(video.getHeight(), board.getHeight());

        // The customer's camera runs until her frames' size reaches the operator's screen, whose
        // board then spans the video as it fills the screen's width, cropped above and below.
        VideoCaptureFormat[] format = new VideoCaptureFormat[1];
        assertNotNull(waitForWithClock(() -> framesReachTheOperator(call, format) ? true : null));
        assertEquals((board.getHeight() - video.getHeight()) / -2f, board.getTranslationY(), 1);

        // The HUD's freeze button freezes the customer's video: the board lies over the whole
        // frozen frame, letterboxed in the screen, with the pencil.
        freeze(call, hud);
        float left = board.getPaddingLeft();
        float width = board.getWidth() - left - board.getPaddingRight();
        assertEquals((float) format[0].width / format[0].height, width / board.getHeight(), 0.01f);
        assertEquals(ShapeType.PENCIL, board.getActiveTool());

        // A stroke across the middle, from a quarter of the frame to three quarters.
        float y = board.getHeight() / 2f;
        touch(board, MotionEvent.ACTION_DOWN, left + width / 4, y);
        for (int i = 1; i <= 4; i++) {
            touch(board, MotionEvent.ACTION_MOVE, left + width / 4 + width / 2 * i / 4, y);
        }
        touch(board, MotionEvent.ACTION_UP, left + width * 3 / 4, y);

        // It shows on the operator's board, and nowhere else there.
        Bitmap drawn = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(drawn));
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(Math.round(left + width / 2), Math.round(y)));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(Math.round(left + width / 2), Math.round(y) + 40));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(Math.round(left + width / 8), Math.round(y)));

        // It reaches the customer's board at the same place of the frame.
        List<Object> shapes = call.customer.getShapes();
        assertNotNull(waitForWithClock(() -> shapes.stream().anyMatch(s -> Math.abs(end(s, -1).x - 0.75f) < 0.01f) ? true : null));
        assertEquals(0.25f, end(shapes.get(0), 0).x, 0.01f);
        assertEquals(0.5f, end(shapes.get(0), 0).y, 0.01f);
    }

    private static boolean framesReachTheOperator(OperatorHomeKeyboardFragmentTest.Call call, VideoCaptureFormat[] format) {
        BoardView board = call.operator.getBoardView();
        format[0] = call.customer.getVideoClient().getCaptureFormat();
        InputManager.deliverFrame(1280, 720, ByteBuffer.allocateDirect(1280 * 720 * 3 / 2));
        InputManager.deliverFrame(format[0].width, format[0].height, ByteBuffer.allocateDirect(format[0].width * format[0].height * 3 / 2));
        return call.operator.getRemotePreviewFrameRatio() == (float) format[0].width / format[0].height
                && board.getHeight() == Math.round(board.getWidth() * format[0].height / (float) format[0].width);
    }

    private static void freeze(OperatorHomeKeyboardFragmentTest.Call call, OperatorAssistanceHUDFragment hud) throws InterruptedException {
        withImage(hud.requireView(), R.drawable.assistance_toolbar_button_freeze).performClick();
        assertNotNull(waitForWithClock(() -> call.operator.isFreezeFeatureActive() && call.customer.isFreezeActive()
                && call.operator.getBoardView().getPaddingLeft() > 0 ? true : null));
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void customersArrowShowsBetweenItsEndsOnHerBoardAndOnTheOperatorsLetterboxedBoard() throws Exception {
        OperatorHomeKeyboardFragmentTest.Call call = operatorCall(true);
        OperatorAssistanceHUDFragment hud = hud(call.operator);
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && !hud.isReconnectingSocketsAlertVisible() ? true : null));
        assertNotNull(waitForWithClock(() -> framesReachTheOperator(call, new VideoCaptureFormat[1]) ? true : null));
        freeze(call, hud);

        // The customer drags a straight arrow across her frozen picture, from a fifth of its width
        // to four fifths, a third down: its art lies between the two ends, centred in the middle.
        BoardView board = call.customer.getBoardView();
        call.customer.selectShape(ShapeType.ARROW_STRAIGHT);
        float w = board.getWidth();
        float y = board.getHeight() / 3f;
        touch(board, MotionEvent.ACTION_DOWN, w / 5, y);
        for (int i = 1; i <= 4; i++) {
            touch(board, MotionEvent.ACTION_MOVE, w / 5 + w * 3 / 5 * i / 4, y);
        }
        touch(board, MotionEvent.ACTION_UP, w * 4 / 5, y);
        Bitmap drawn = drawn(board);
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(Math.round(w / 2), Math.round(y)));
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(Math.round(w / 2), Math.round(y + w / 8)));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(Math.round(w / 5), Math.round(y)));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(Math.round(w / 2), Math.round(y + w / 3)));

        // It reaches the operator's board at the same place of the picture, which lies between
        // the board's paddings.
        BoardView operators = call.operator.getBoardView();
        float left = operators.getPaddingLeft();
        float width = operators.getWidth() - left - operators.getPaddingRight();
        float middle = operators.getPaddingTop() + (operators.getHeight() - operators.getPaddingTop() - operators.getPaddingBottom()) / 3f;
        assertNotNull(waitForWithClock(() -> drawn(operators).getPixel(Math.round(left + width / 2), Math.round(middle)) != Color.TRANSPARENT ? true : null));
        Bitmap there = drawn(operators);
        assertNotEquals(Color.TRANSPARENT, there.getPixel(Math.round(left + width / 2), Math.round(middle + width / 8)));
        assertEquals(Color.TRANSPARENT, there.getPixel(Math.round(left + width / 5), Math.round(middle)));
        assertEquals(Color.TRANSPARENT, there.getPixel(Math.round(left + width / 2), Math.round(middle + width / 3)));
    }
}
