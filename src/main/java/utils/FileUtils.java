package utils;

import com.jackfelle.jfkit.data.Blocks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the stream into file through buffer, chunk by chunk. A failure goes to failureBlock
     * (when given) and gives false; the stream is left open for the caller.
     */
    public static boolean copy(InputStream input, File file, byte[] buffer, Blocks.FailureBlock failureBlock) {
        try (OutputStream output = new FileOutputStream(file)) {
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            if (failureBlock != null) {
                failureBlock.i(e);
            }
            return false;
        }
    }
}
