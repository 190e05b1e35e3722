package g0;

/**
 * An update delivered by index.
 */
public final class Update {
    public final Object value;

    public Update(Object value) {
        this.value = value;
    }
}
