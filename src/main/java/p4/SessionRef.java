package p4;

/**
 * Refers to one session by its id.
 */
public final class SessionRef {
    public final String id;

    public SessionRef(String id) {
        this.id = id;
    }
}
