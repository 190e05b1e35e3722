package playservices;

/**
 * A value with when it was taken and how long it stays valid.
 */
public final class TimedEntry {
    public final long time;
    public final int expiration;
    public final String value;

    public TimedEntry(long time, int expiration, String value) {
        this.time = time;
        this.expiration = expiration;
        this.value = value;
    }
}
