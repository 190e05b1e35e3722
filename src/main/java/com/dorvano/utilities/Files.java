package com.dorvano.utilities;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks.FailureBlock;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Provides file-related utility functions.
 */
public abstract class Files {

    /**
     *
     * @param fileInputStream
     * @return {@code true} if the specified stream was closed without error, {@code false} otherwise.
     */
    public static boolean closeStream(@Nullable FileInputStream fileInputStream) {
        // A close failure is logged and gives false; it is never thrown.
        return Utilities.close(fileInputStream,
                exception -> Logger.logError(Files.class, "Failed to close file input stream.", exception));
    }

    /**
     *
     * @param fileOutputStream
     * @return {@code true} if the specified stream was closed without error, {@code false} otherwise.
     */
    public static boolean closeStream(@Nullable FileOutputStream fileOutputStream) {
        return Utilities.close(fileOutputStream,
                exception -> Logger.logError(Files.class, "Failed to close file output stream.", exception));
    }

    /**
     * Copies the content at the URI into destinationFile. Every failure is logged first and then
     * passed to failureBlock, if one is given. Returns false if the source cannot be opened or the
     * copy fails.
     */
    public static boolean importFile(Context context, Uri externalFileURI, File destinationFile, @Nullable FailureBlock failureBlock) {
        FailureBlock failure = exception -> {
            Logger.logError(Files.class, String.format(Locale.US,
                    "Failed to copy external file. [externalFileURI = '%s'; destinationFile = '%s']",
                    externalFileURI, destinationFile.getPath()), exception);
            if (failureBlock != null) {
                failureBlock.execute(exception);
            }
        };
        InputStream inputStream = Files.newStream(() -> context.getContentResolver().openInputStream(externalFileURI), failure);
        if (inputStream == null) {
            return false;
        }
        boolean success = Files.writeStream(inputStream, destinationFile, failure);
        // writeStream closes only its output, so the input is closed here. A close failure is only
        // a warning and does not change the result.
        Utilities.close(inputStream, exception -> Logger.logWarning(Files.class,
                "Failed to close input stream.", exception));
        return success;
    }

    /**
     *
     * @param file The {@link File}.
     * @param failureBlock A block to execute, if an exception is thrown during execution of this method.
     * @return The {@link FileInputStream} for the {@link File}.
     */
    @Nullable
    @WorkerThread
    public static FileInputStream newInputStream(File file, @Nullable FailureBlock failureBlock) {
        return newStream(() -> new FileInputStream(file), exception -> {
            Logger.logError(Files.class, String.format(Locale.US,
                    "Failed to create file input stream. [filePath = '%s']", file.getPath()), exception);
            if (failureBlock != null) {
                failureBlock.execute(exception);
            }
        });
    }

    /**
     *
     * @param file The {@link File}.
     * @param failureBlock A block to execute, if an exception is thrown during execution of this method.
     * @return The {@link FileOutputStream} for the {@link File}.
     */
    @Nullable
    @WorkerThread
    public static FileOutputStream newOutputStream(File file, @Nullable FailureBlock failureBlock) {
        return newStream(() -> new FileOutputStream(file), exception -> {
            Logger.logError(Files.class, String.format(Locale.US,
                    "Failed to create file output stream. [filePath = '%s']", file.getPath()), exception);
            if (failureBlock != null) {
                failureBlock.execute(exception);
            }
        });
    }

    /**
     *
     * @param streamCreator
     * @param failureBlock A block to execute, if an exception is thrown during execution of this method.
     * @param <T> The stream class type.
     * @return A stream instance.
     */
    @Nullable
    @WorkerThread
    protected static <T> T newStream(StreamCreator<T> streamCreator, FailureBlock failureBlock) {
        // failureBlock is called unconditionally, so it must not be null. Only
        // FileNotFoundException is caught; in that case the block runs and null is returned.
        T stream = null;
        try {
            stream = streamCreator.create();
        } catch (FileNotFoundException e) {
            failureBlock.execute(e);
        }
        return stream;
    }

    /**
     * Splits at the last dot: "report.tar.gz" gives prefix "report.tar" and suffix ".gz". Without
     * a dot, the suffix is null and createTempFile uses ".tmp".
     */
    public static File newTemporaryFile(String fileName) {
        File temporaryFile;
        int extensionDelimiter = fileName.lastIndexOf(".");
        if (extensionDelimiter == -1) {
            temporaryFile = newTemporaryFile(fileName, null);
        } else {
            String name = fileName.substring(0, extensionDelimiter);
            // The suffix keeps the dot, since createTempFile appends it as is.
            String extension = fileName.substring(extensionDelimiter);
            temporaryFile = newTemporaryFile(name, extension);
        }
        return temporaryFile;
    }

    @Nullable
    public static File newTemporaryFile(String prefix, @Nullable String suffix) {
        File temporaryFile = null;
        try {
            // File.createTempFile throws IllegalArgumentException for a prefix under three
            // characters; it is caught here along with IOException. The file is created in the default
            // temporary directory, with random characters between prefix and suffix.
            temporaryFile = File.createTempFile(prefix, suffix);
        } catch (IOException | IllegalArgumentException exception) {
            Logger.logError(Files.class, String.format(Locale.US,
                    "Failed to create temporary file. [prefix = '%s'; suffix = '%s']", prefix, suffix),
                    exception);
        }
        return temporaryFile;
    }

    @Nullable
    @WorkerThread
    public static byte[] readFile(File file, @Nullable FailureBlock failureBlock) {
        // The whole file is read into memory. Returns null if the file cannot be opened or a read
        // fails.
        byte[] data = null;
        FileInputStream inputStream = Files.newInputStream(file, failureBlock);
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] dataBuffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                buffer.write(dataBuffer, 0, bytesRead);
            }
            data = buffer.toByteArray();
            // The stream is closed on both the success and the failure path.
            Files.closeStream(inputStream);
        } catch (IOException exception) {
            Files.closeStream(inputStream);
            Logger.logError(Files.class, String.format(Locale.US,
                    "Failed to read file. [filePath = '%s']", file.getPath()), exception);
            if (failureBlock != null) {
                failureBlock.execute(exception);
            }
        }
        return data;
    }

    /**
     * Convenience method for reading a text file.
     *
     * @param file The file.
     * @param failureBlock A block to execute, if an exception is thrown during execution of this method.
     * @return The contents of the specified file, if successful; {@code null} otherwise.
     */
    @WorkerThread
    @Nullable
    public static String readTextFile(File file, @Nullable FailureBlock failureBlock) {
        FileInputStream stream = Files.newInputStream(file, failureBlock);
        if (stream == null) {
            return null;
        }
        // InputStreamReader uses the platform default charset. Lines are rejoined with "\n", so
        // "a\r\nb" becomes "a\nb\n": line endings are normalized and a final newline is always
        // added. An empty file gives "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String fileContents = null;
        StringBuilder fileContentBuilder = new StringBuilder();
        String currentLine;
        try {
            while ((currentLine = reader.readLine()) != null) {
                fileContentBuilder.append(currentLine);
                fileContentBuilder.append("\n");
            }
            fileContents = fileContentBuilder.toString();
        } catch (IOException exception) {
            Logger.logError(Files.class, String.format(Locale.US,
                    "Failed to read text file. [filePath = '%s']", file.getPath()), exception);
            if (failureBlock != null) {
                failureBlock.execute(exception);
            }
        } finally {
            // Closing the underlying file stream is enough; the reader holds no other resource.
            Files.closeStream(stream);
        }
        return fileContents;
    }

    /**
     * The overloads without a buffer allocate 8192 bytes per call. Callers copying many streams
     * can pass one buffer and reuse it.
     */
    public static boolean writeStream(InputStream source, File destination) {
        byte[] buffer = Files.newBuffer();
        return Files.writeStream(source, destination, buffer);
    }

    public static boolean writeStream(InputStream source, File destination, byte[] buffer) {
        return writeStream(source, destination, buffer, null);
    }

    public static boolean writeStream(InputStream source, File destination, @Nullable FailureBlock failureBlock) {
        byte[] buffer = Files.newBuffer();
        return Files.writeStream(source, destination, buffer, failureBlock);
    }

    /**
     * FileOutputStream creates or truncates destination. The source is never closed here; it stays
     * owned by the caller.
     */
    public static boolean writeStream(InputStream source, File destination, byte[] buffer, @Nullable FailureBlock failureBlock) {
        FileOutputStream outputStream = Files.newOutputStream(destination, failureBlock);
        if (outputStream == null) {
            return false;
        }
        boolean success = true;
        try {
            int bytesRead;
            // read returns 0 only for a zero-length buffer. That ends the loop at once, leaving an
            // empty file and returning true.
            while ((bytesRead = source.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (IOException exception) {
            success = false;
            Logger.logError(Files.class, String.format(Locale.US,
                    "Failed to write input stream to file. [filePath = '%s']", destination.getPath()),
                    exception);
            if (failureBlock != null) {
                failureBlock.execute(exception);
            }
        } finally {
            // The output is closed even after a failed write. A close failure is logged but still
            // returns true.
            Files.closeStream(outputStream);
        }
        return success;
    }

    /**
     *
     * @return A new 8192-byte buffer for copying streams.
     */
    public static byte[] newBuffer() {
        return new byte[8192];
    }

    /**
     * Represents a stream creator.
     *
     * @param <T> The stream class type.
     */
    private interface StreamCreator<T> {

        /**
         *
         * @return A stream instance.
         * @throws FileNotFoundException If the stream could not be created.
         */
        T create() throws FileNotFoundException;

    }

}
