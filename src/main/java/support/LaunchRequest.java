package support;

/**
 * What a launcher strategy opens: the address and the builder of the browser tab intent.
 */
public final class LaunchRequest {
    public final Object uri;
    public final Object intentBuilder;

    public LaunchRequest(Object uri, Object intentBuilder) {
        this.uri = uri;
        this.intentBuilder = intentBuilder;
    }
}
