package com.dorvano.client.dependencies.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The AR tracking command between the side with the camera and its peer, sent by one protocol
 * handler and handled by another as the data channel carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistanceProtocolHandlerTest {

    /** Records what a handler asks its delegate to send and the AR tracking it reports. */
    private static AssistanceProtocolHandler.Delegate recorder(List<Object[]> sent, List<Object[]> tracked) {
        return (AssistanceProtocolHandler.Delegate) Proxy.newProxyInstance(
                AssistanceProtocolHandler.Delegate.class.getClassLoader(),
                new Class<?>[] {AssistanceProtocolHandler.Delegate.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onSendCommand")) {
                        sent.add(args);
                    } else if (method.getName().equals("onARTracking")) {
                        tracked.add(args);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void trackingWithoutAMatrixReachesThePeerAsNoMatrix() {
        List<Object[]> sent = new ArrayList<>();
        AssistanceProtocolHandler.Delegate camera = recorder(sent, new ArrayList<>());
        AssistanceProtocolHandler cameraSide = new AssistanceProtocolHandler();
        cameraSide.setDelegate(camera);
        List<Object[]> tracked = new ArrayList<>();
        AssistanceProtocolHandler.Delegate peer = recorder(new ArrayList<>(), tracked);
        AssistanceProtocolHandler peerSide = new AssistanceProtocolHandler();
        peerSide.setDelegate(peer);

        // As AR starts, or tracking stops, the side with the camera sends no matrix.
        cameraSide.sendTransformationMatrix(null, null, 1280, 720);
        assertEquals(1, sent.size());
        peerSide.handleCommand((String) sent.get(0)[1], String.valueOf(sent.get(0)[2]));

        assertEquals(1, tracked.size());
        assertNull(tracked.get(0)[1]);
    }
}
