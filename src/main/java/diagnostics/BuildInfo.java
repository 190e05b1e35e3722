package diagnostics;

/**
 * Describes where a log line comes from: the calling thread's name and id.
 */
public final class BuildInfo {

    private BuildInfo() {
    }

    public static String describe() {
        Thread thread = Thread.currentThread();
        return "@[name=" + thread.getName() + ", id=" + thread.getId() + "]";
    }
}
