package com.dorvano.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.OperatorLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A tapped push notification with a link: the shell shows it in a dialog whose button opens the link. */
@RunWith(RobolectricTestRunner.class)
public class UrlDialogRunnableTest {

    private static OperatorLoginActivity openFromNotification(String url) {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), OperatorLoginActivity.class)
                .putExtra("title", "News").putExtra("body", "Read more").putExtra("url", url);
        OperatorLoginActivity activity = Robolectric.buildActivity(OperatorLoginActivity.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void notificationLinkOpensFromTheDialog() {
        OperatorLoginActivity activity = openFromNotification("https://example.org/news");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Read more", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button open = dialog.getButton(Dialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.push_notification_button_open_url), open.getText().toString());
        open.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/news"), started.getData());
        // The extras are used up: resuming again shows nothing new.
        assertNull(activity.getIntent().getStringExtra("title"));
    }

    @Test
    public void notificationAfterTheScreenIsClosedIsNotShownOnIt() {
        ActivityController<OperatorLoginActivity> screen = Robolectric.buildActivity(OperatorLoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();

        AppDelegate.getInstance().handlePushNotification("News", "Read more", "https://example.org/news");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
