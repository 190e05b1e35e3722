package app.session;

/**
 * A session that a deep link asks to open: where, with which token and identifier, and whether it
 * is still waiting to be dispatched.
 */
public final class SessionRequest {
    public final String identifier;
    public final String token;
    public final String address;
    public final boolean flag;
    public boolean pending = true;

    public SessionRequest(String identifier, String token, String address, boolean flag) {
        this.identifier = identifier;
        this.token = token;
        this.address = address;
        this.flag = flag;
    }
}
