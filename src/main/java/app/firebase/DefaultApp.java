package app.firebase;

/**
 * The process's default Firebase app. It is made on first use, as the SDK's start-up provider
 * makes it before the app runs.
 */
public final class DefaultApp {
    public static final String DEFAULT_NAME = "[DEFAULT]";

    private static DefaultApp defaultApp;

    private final String name;

    private DefaultApp(String name) {
        this.name = name;
    }

    public static synchronized DefaultApp getDefault() {
        if (defaultApp == null) {
            defaultApp = new DefaultApp(DEFAULT_NAME);
        }
        return defaultApp;
    }

    public String getName() {
        return name;
    }
}
