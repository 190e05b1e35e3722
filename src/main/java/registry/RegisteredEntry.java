package registry;

/**
 * An entry registered with the shared registry under a name and version.
 */
public final class RegisteredEntry {
    public final String name;
    public final String version;

    public RegisteredEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
