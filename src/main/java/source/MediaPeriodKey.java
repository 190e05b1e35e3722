package source;

/**
 * Names one period of the media being played.
 */
public final class MediaPeriodKey {
    public final Object periodUid;

    public MediaPeriodKey(Object periodUid) {
        this.periodUid = periodUid;
    }
}
