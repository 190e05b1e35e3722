package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    private static ImageEditorActivity open(Bitmap picture) {
        Activity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageEditorActivity.launch(chat, picture, false);
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().visible().get();
        idle();
        return editor;
    }

    @Test
    public void pictureDrawnOnAndSentComesBackAtItsSize() throws Exception {
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        ImageEditorActivity editor = open(picture);

        BoardView board = editor.findViewById(R.id.board_view);
        assertNotNull(board);
        // The pencil picked in the editor's HUD.
        AssistanceFragment hud = (AssistanceFragment) editor.getSupportFragmentManager().findFragmentById(R.id.hud_fragment_container);
        hud.setSelectedShape(ShapeType.PENCIL);
        assertEquals(ShapeType.PENCIL, board.getActiveTool());
        touch(board, MotionEvent.ACTION_DOWN, 20, 20);
        touch(board, MotionEvent.ACTION_MOVE, 60, 40);
        touch(board, MotionEvent.ACTION_UP, 100, 60);
        assertNotNull(board.getLastShapeId());

        editor.getOnBackPressedDispatcher().onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        Button send = dialog.getButton(Dialog.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.general_send), send.getText().toString());
        send.performClick();
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap sent = IntentExtras.get(ImageEditorActivity.BITMAP_KEY, Bitmap.class);
        assertEquals(120, sent.getWidth());
        assertEquals(80, sent.getHeight());
        assertEquals(Boolean.FALSE, IntentExtras.get(ImageEditorActivity.CHAT_CHANNEL_TYPE_KEY, Boolean.class));
    }

    @Test
    public void editorWithoutAPictureClosesCancelled() {
        IntentExtras.clear();
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
