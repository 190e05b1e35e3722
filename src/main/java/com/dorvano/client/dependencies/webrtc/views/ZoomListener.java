/*
 * Callback told when zoom changes, reached through ZoomChangeNotifier.
 */
package com.dorvano.client.dependencies.webrtc.views;

public interface ZoomListener {

    void onZoomChanged();
}
