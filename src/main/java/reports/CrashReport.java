package reports;

import java.io.File;

/**
 * A crash report waiting to be sent: its id and the file it is kept in.
 */
public final class CrashReport {
    public final String id;
    public final File file;

    public CrashReport(String id, File file) {
        this.id = id;
        this.file = file;
    }
}
