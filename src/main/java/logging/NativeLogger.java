package logging;

import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.dispatch.Logger2;

/**
 * Copies the lines that native code writes to a file descriptor into the app's log, on a thread of
 * its own. A negative descriptor (no native log) is ignored.
 */
public final class NativeLogger {
    private NativeLogger() {
    }

    public static void redirect(final int fileDescriptor) {
        if (fileDescriptor < 0) {
            return;
        }
        final ParcelFileDescriptor descriptor = ParcelFileDescriptor.adoptFd(fileDescriptor);
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new ParcelFileDescriptor.AutoCloseInputStream(descriptor)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Logger2.info("Native", line);
                }
            } catch (IOException exception) {
                Logger2.error("Native", "Native log closed: " + exception.getMessage());
            }
        }, "NativeLogger");
        thread.setDaemon(true);
        thread.start();
    }
}
