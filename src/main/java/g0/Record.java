package g0;

/**
 * A record delivered by index.
 */
public final class Record {
    public final Object value;

    public Record(Object value) {
        this.value = value;
    }
}
