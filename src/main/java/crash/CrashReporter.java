package crash;

/**
 * Reports crashes through its controller.
 */
public final class CrashReporter {
    public final CrashController controller;

    public CrashReporter(CrashController controller) {
        this.controller = controller;
    }
}
