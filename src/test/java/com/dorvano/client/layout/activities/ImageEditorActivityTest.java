package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.views.BoardView;

import app.shapes.ShapeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The image editor: a picture opened from a screen, drawn on, and sent back to that screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Dialogs come through the app's dialog queue, on its own thread: run the main looper until one shows.
    private static Dialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    public static ImageEditorActivity open(Bitmap picture) {
        Activity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageEditorActivity.launch(chat, picture, false);
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().visible().get();
        idle();
        return editor;
    }

    // The editor asks on back whether to send the picture; the person sends it.
    public static Bitmap send(ImageEditorActivity editor) throws InterruptedException {
        editor.getOnBackPressedDispatcher().onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        Button send = dialog.getButton(Dialog.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.general_send), send.getText().toString());
        send.performClick();
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return IntentExtras.get(ImageEditorActivity.BITMAP_KEY, Bitmap.class);
    }

    // Draws with the tool from one point of the picture to another, where the screen shows the picture.
    private static void draw(ImageEditorActivity editor, ShapeType tool, float x1, float y1, float x2, float y2) {
        AssistanceFragment hud = (AssistanceFragment) editor.getSupportFragmentManager().findFragmentById(R.id.hud_fragment_container);
        hud.setSelectedShape(tool);
        strokeOnPicture(editor, x1, y1, x2, y2);
    }

    // A stroke from one point of the picture to another, where the screen shows the picture.
    public static void strokeOnPicture(ImageEditorActivity editor, float x1, float y1, float x2, float y2) {
        BoardView board = editor.findViewById(R.id.board_view);
        View picture = ((ViewGroup) editor.findViewById(R.id.container_view)).getChildAt(0);
        float scale = ((View) picture.getParent()).getScaleX();
        int[] shown = new int[2];
        int[] boardAt = new int[2];
        picture.getLocationInWindow(shown);
        board.getLocationInWindow(boardAt);
        float left = shown[0] - boardAt[0];
        float top = shown[1] - boardAt[1];
        touch(board, MotionEvent.ACTION_DOWN, left + x1 * scale, top + y1 * scale);
        for (int i = 1; i <= 4; i++) {
            touch(board, MotionEvent.ACTION_MOVE, left + (x1 + (x2 - x1) * i / 4) * scale, top + (y1 + (y2 - y1) * i / 4) * scale);
        }
        touch(board, MotionEvent.ACTION_UP, left + x2 * scale, top + y2 * scale);
    }

    // On a phone-sized screen: 2 px a dp, and the picture letterboxed lower on the board than it is high.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void pictureDrawnOnAndSentHoldsTheDrawingWhereItWasDrawn() throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        ImageEditorActivity editor = open(picture);
        // A pencil line and an arrow, with the tools picked in the editor's HUD.
        draw(editor, ShapeType.PENCIL, 40, 50, 260, 50);
        assertEquals(ShapeType.PENCIL, ((BoardView) editor.findViewById(R.id.board_view)).getActiveTool());
        draw(editor, ShapeType.ARROW_STRAIGHT, 40, 150, 260, 150);

        Bitmap sent = send(editor);
        assertEquals(300, sent.getWidth());
        assertEquals(200, sent.getHeight());
        assertEquals(Boolean.FALSE, IntentExtras.get(ImageEditorActivity.CHAT_CHANNEL_TYPE_KEY, Boolean.class));
        // Ink along the line and at the arrow's middle; none in the corners away from both.
        assertNotEquals(Color.WHITE, sent.getPixel(60, 50));
        assertNotEquals(Color.WHITE, sent.getPixel(240, 50));
        assertNotEquals(Color.WHITE, sent.getPixel(150, 150));
        assertEquals(Color.WHITE, sent.getPixel(10, 190));
        assertEquals(Color.WHITE, sent.getPixel(290, 190));
        assertEquals(Color.WHITE, sent.getPixel(290, 10));
    }

    @Test
    public void editorWithoutAPictureClosesCancelled() {
        IntentExtras.clear();
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
