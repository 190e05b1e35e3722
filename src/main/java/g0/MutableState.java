package g0;

/**
 * The last status of a camera with its state and details, replaced on each update.
 */
public final class MutableState {
    public CaptureError status;
    public Object state;
    public Object info;

    public static MutableState create() {
        return new MutableState();
    }

    public synchronized void update(CaptureError status, Object state, Object info) {
        this.status = status;
        this.state = state;
        this.info = info;
    }
}
