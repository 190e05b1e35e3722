/*
 * Forwards a notification to one observer by casting it to ZoomListener, so every observer must be
 * one, and then calling onZoomChanged.
 */
package com.dorvano.client.dependencies.webrtc.views;

import com.jackfelle.jfkit.utilities.Observers;

public final class ZoomChangeNotifier implements Observers.NotificationBlock {

    @Override
    public final void a_5(Object observer) {
        ZoomListener zoomListener = (ZoomListener) observer;
        zoomListener.onZoomChanged();
    }
}
