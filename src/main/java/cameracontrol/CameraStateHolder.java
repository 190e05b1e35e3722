/*
 * Holds a MutableState for a capture host and keeps it current: create registers a kind 0
 * TaggedCallback on the host, and its onError stores each reported status with the host's state
 * and info for it.
 */
package cameracontrol;

import e0.StateSource;

import g0.CaptureHost;
import g0.MutableState;
import g0.StateFactory;

import y9.SignOutHolder;

public final class CameraStateHolder implements StateSource {
    public MutableState state;

    public static CameraStateHolder create(CaptureHost cameraInternal) {
        CameraStateHolder cameraStateHolder = new CameraStateHolder();
        cameraStateHolder.state = MutableState.create();
        cameraInternal.addListener(new TaggedCallback(cameraStateHolder, 0, cameraInternal));
        return cameraStateHolder;
    }

    public SignOutHolder createInfo() {
        // Wraps the result of StateFactory.copyOf on the state rather than the live object.
        return new SignOutHolder(StateFactory.copyOf(this.state));
    }

    @Override
    public MutableState getState() {
        return this.state;
    }
}
