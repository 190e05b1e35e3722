package y9;

import g0.MutableState;

/**
 * Details of a camera as they were when taken: a snapshot of its state.
 */
public final class SignOutHolder {
    public final MutableState state;

    public SignOutHolder(MutableState state) {
        this.state = state;
    }
}
