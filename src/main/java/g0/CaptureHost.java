package g0;

/**
 * A camera that reports its statuses to listeners, and the state and details each status stands
 * for.
 */
public interface CaptureHost {
    void addListener(StatusReceiver listener);

    Object getStateFor(CaptureError status);

    Object getInfo(CaptureError status);
}
