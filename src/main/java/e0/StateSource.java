package e0;

import g0.MutableState;

/**
 * Gives the current state of a camera.
 */
public interface StateSource {
    MutableState getState();
}
