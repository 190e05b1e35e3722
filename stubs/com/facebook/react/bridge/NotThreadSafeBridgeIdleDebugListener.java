/*
 * Stand-in for React Native's com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener
 * (React Native, which no registry serves as a Java library). A plain stand-in that lets the app's
 * code run: there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.bridge;

/** Told when the bridge goes idle or busy. */
public interface NotThreadSafeBridgeIdleDebugListener {
    void onTransitionToBridgeIdle();

    void onTransitionToBridgeBusy();

    void onBridgeDestroyed();
}
