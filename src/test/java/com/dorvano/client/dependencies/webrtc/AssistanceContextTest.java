package com.dorvano.client.dependencies.webrtc;

import static org.junit.Assert.assertTrue;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The command protocol of one call as the screens use it.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistanceContextTest {

    @Test
    public void aDrawingRequestThatADisabledContextCannotSendFails() {
        // A screen's context sends nothing while disabled (WebRtcMeetingActivity's before the call
        // connects), so no answer to the request can come.
        AssistanceContext context = new AssistanceContext(null);
        context.setEnabled(false);
        Object[] result = new Object[1];
        context.submitDrawing("x", new Geometry.Point(0.5f, 0.5f), new Blocks.SimpleCompletion(() -> result[0] = true, e -> result[0] = e));

        assertTrue(result[0] instanceof com.jackfelle.jfkit.data.Error);
    }
}
