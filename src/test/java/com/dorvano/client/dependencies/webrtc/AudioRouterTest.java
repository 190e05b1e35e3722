package com.dorvano.client.dependencies.webrtc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call screens route call audio through AudioRouter from their start to their end. */
@RunWith(RobolectricTestRunner.class)
public class AudioRouterTest {

    @Test
    public void theSecondCallAlsoLeavesInCallModeAsItEnds() {
        Activity firstCall = Robolectric.buildActivity(Activity.class).create().get();
        AudioManager audioManager = (AudioManager) firstCall.getSystemService(Context.AUDIO_SERVICE);
        AudioRouter.register(firstCall);
        AudioRouter.unregister(firstCall);
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());

        Activity secondCall = Robolectric.buildActivity(Activity.class).create().get();
        AudioRouter.register(secondCall);
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        AudioRouter.unregister(secondCall);
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }
}
