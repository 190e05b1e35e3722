/*
 * Mirrors this app's own logcat output into a size-capped file. Start launches a logcat child
 * process filtered to the current process id. A background copier thread then drains the process's
 * merged stdout and stderr into a file under the Logger's default directory. On every pass the
 * copier checks the file length, and once it passes 10 MiB it closes its writer, drops the oldest
 * third of the lines and reopens the file for appending. Start, stop and the state accessors
 * synchronize on the instance, while the copier only uses the process, cancel flag and file it was
 * handed.
 */
package com.dorvano.logs;

import android.content.Context;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple class that writes logcat entries from this process to a log file.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LogcatMonitor {
    // constants
    private static final int FILE_SIZE_LIMIT = 10 * 1024 * 1024;
    private static final Lazy<LogcatMonitor> SHARED_INSTANCE = Lazy.newSynchronizedInstance(LogcatMonitor::new);

    // static
    public static LogcatMonitor getSharedInstance() {
        return SHARED_INSTANCE.get();
    }

    // instance
    private String _fileName;
    // True from the start of start() until stop() has released everything; a failed logcat launch
    // resets it to false, so start can be called again.
    private boolean _started;
    private Process _process;
    private Thread _copier;
    // A fresh flag is made for each run, and tearDownCopier clears the field after setting it, so
    // a later start never hands its copier a flag that is already set.
    private AtomicBoolean _copierCanceled;

    protected synchronized Thread getCopier() {
        return _copier;
    }

    protected synchronized void setCopier(Thread copier) {
        _copier = copier;
    }

    protected synchronized AtomicBoolean getCopierCanceled() {
        return _copierCanceled;
    }

    protected synchronized void setCopierCanceled(AtomicBoolean copierCanceled) {
        _copierCanceled = copierCanceled;
    }

    // The name is read on each call, but start resolves the file once and gives it to the copier,
    // so renaming while running only affects the next start.
    public File getFile(final Context context) {
        return new File(Logger.getDefaultDirectory(context), getFileName());
    }

    // Falls back to "Logcat.log" while no name has been set, or after it has been set to null.
    public synchronized String getFileName() {
        return Utilities.replaceIfNull(_fileName, "Logcat.log");
    }

    public synchronized void setFileName(String fileName) {
        _fileName = fileName;
    }

    protected synchronized Process getProcess() {
        return _process;
    }

    protected synchronized void setProcess(Process process) {
        _process = process;
    }

    /**
     * Gets a value indicating whether the monitor has been started.
     *
     * @return {@code true} if started; {@code false} otherwise.
     */
    public synchronized boolean isStarted() {
        return _started;
    }

    private synchronized void setStarted(final boolean isStarted) {
        _started = isStarted;
    }

    public boolean isStopped() {
        return !isStarted();
    }

    public synchronized void start(final Context context) {
        if (isStarted()) {
            return;
        }
        setStarted(true);
        // set up process
        Process process = setUpProcess();
        // The launch failure has already been logged by setUpProcess; dropping the flag keeps the
        // monitor stopped and no copier is created.
        if (process == null) {
            setStarted(false);
            return;
        }
        // set up copier
        File file = getFile(context);
        setUpCopier(file, process);
    }

    private void setUpCopier(File file, Process process) {
        AtomicBoolean canceled = new AtomicBoolean(false);
        Thread copier = newCopier(process, canceled, file);
        setCopier(copier);
        // Thread and flag are stored before the thread runs, so a stop issued right after start
        // can always find and cancel it.
        setCopierCanceled(canceled);
        copier.start();
    }

    // newProcess returns null when logcat cannot be launched, and that null is stored too, leaving
    // the field clear for start's check.
    private Process setUpProcess() {
        Process process = newProcess(error ->
                Logger.logError(this, "Failed to set up process.", error));
        setProcess(process);
        return process;
    }

    public synchronized void stop() {
        if (isStopped()) {
            return;
        }
        // First tear down the copier
        tearDownCopier();
        // process
        tearDownProcess();
        // Cleared only after the copier has been joined and logcat destroyed, so isStarted stays
        // true until both are gone.
        setStarted(false);
    }

    /**
     * Stops and clears the {@link Thread} that loops and copies the lines from the associated
     * process's {@link java.io.InputStream} to the associated file.
     */
    private void tearDownCopier() {
        // Raising the flag lets the copier leave its loop at its next check; the join below then
        // waits for it to close its writer and reader.
        AtomicBoolean canceled = getCopierCanceled();
        if (canceled != null) {
            canceled.set(true);
            setCopierCanceled(null);
        }
        Thread copier = getCopier();
        if (copier != null) {
            if (copier.isAlive()) {
                try {
                    // Blocking here while holding the instance lock does not stall the copier,
                    // because its loop calls none of this object's synchronized methods.
                    copier.join();
                } catch (InterruptedException ex) {
                    Logger.logWarning(this, "Copier interrupted while joining.", ex);
                }
            }
            // The reference is dropped even if join was interrupted, in which case the thread may
            // still be finishing after stop returns.
            setCopier(null);
        }
    }

    /**
     * Destroys and clears the {@link Process} that streams the associated process's logs via its {@code stdout}
     * {@link java.io.InputStream}.
     */
    private void tearDownProcess() {
        Process process = getProcess();
        if (process == null) {
            return;
        }
        // Runs only after tearDownCopier, so by now the copier has already closed its reader on
        // this process's output.
        process.destroy();
        setProcess(null);
    }

    /**
     * Copies the lines currently available from the specified {@link BufferedReader} to the specified
     * {@link BufferedWriter}, then flushes the writer. Failures are indicated to the
     * specified {@link com.jackfelle.jfkit.data.Blocks.FailureBlock}.
     *
     * @param source the {@link BufferedReader} to read from.
     * @param dest the {@link BufferedWriter} to write to.
     * @param failure the {@link com.jackfelle.jfkit.data.Blocks.FailureBlock} to indicate failures to.
     */
    private static void copyLines(final BufferedReader source, final BufferedWriter dest,
                                  final Blocks.FailureBlock failure) {
        try {
            // ready() is true only when a read will not block, so the loop drains what is buffered
            // and returns, letting the copier recheck its cancel flag instead of waiting on
            // logcat.
            while (source.ready()) {
                final String line = source.readLine();
                // A null line, which readLine gives at end of stream, is skipped instead of being
                // written.
                if (line == null) {
                    continue;
                }
                dest.append(line);
                dest.newLine();
            }
            // Flushing after each batch puts the lines in the file, so the copier's next length
            // check sees the current size.
            dest.flush();
        } catch (IOException ex) {
            Blocks.executeFailureBlock(failure, ex);
        }
    }

    // A missing file is reported through the failure block and yields null rather than an
    // exception.
    private static FileInputStream newFileInputStream(final File file, final Blocks.FailureBlock failure) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            Blocks.executeFailureBlock(failure, ex);
            return null;
        }
    }

    /**
     * Creates and returns an initialized {@link Process} that streams the associated process's logs via its
     * {@code stdout} {@link java.io.InputStream} on success, or {@code null} on failure. Failures are indicated to the
     * specified {@link com.jackfelle.jfkit.data.Blocks.FailureBlock}.
     *
     * @param failure the {@link com.jackfelle.jfkit.data.Blocks.FailureBlock} to indicate failures to.
     */
    private static Process newProcess(final Blocks.FailureBlock failure) {
        try {
            // Limits logcat to this process's id, formatted with Locale.US so the digits are plain
            // ASCII, uses the threadtime format, and merges stderr into stdout so one reader
            // drains both.
            return new ProcessBuilder("logcat", "--pid",
                    String.format(Locale.US, "%d", android.os.Process.myPid()), "-v", "threadtime")
                    .redirectErrorStream(true).start();
        } catch (IOException ex) {
            Blocks.executeFailureBlock(failure, ex);
        }
        return null;
    }

    // With append true new lines go after the existing content; with false the file is truncated
    // first. Returns null after reporting an IOException.
    private static BufferedWriter newWriter(final File file, final boolean append, final Blocks.FailureBlock failure) {
        try {
            return new BufferedWriter(new FileWriter(file, append));
        } catch (IOException ex) {
            Blocks.executeFailureBlock(failure, ex);
        }
        return null;
    }

    /**
     * Shrinks the file by removing its oldest third of lines (at least one line).
     *
     * @param file the file to shrink.
     * @param logTag the tag to use when outputting log entries.
     */
    private static void shrinkFile(final File file, final String logTag) {
        // If the file cannot be opened, the error is logged and the file stays as it is.
        final FileInputStream inputStream = newFileInputStream(file, error -> {
            Logger.logError(logTag, "Failed to shrink file: input stream not created.", error);
        });
        if (inputStream == null) {
            return;
        }
        List<String> lines = new LinkedList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            // Loads every line into memory; the loop ends when the reader has nothing more ready.
            while (reader.ready()) {
                String line = reader.readLine();
                if (line != null) {
                    lines.add(line);
                }
            }
        } catch (IOException ex) {
            Logger.logError(logTag, "Failed to read file while shrinking it.", ex);
            return;
        } finally {
            Utilities.close(reader, error -> {
                Logger.logWarning(logTag, "Failed to close file reader while shrinking it.", error);
            });
        }
        // An empty file has no lines to drop and is left alone.
        final int count = lines.size();
        if (count == 0) {
            return;
        }
        // Integer division: 10 lines removes 3 and keeps 7; 2 lines gives 0, raised to 1, keeping
        // 1; a one-line file ends up rewritten empty.
        int linesToRemove = Math.max(count / 3, 1);
        lines.subList(0, linesToRemove).clear();
        // Opened without append, so the file is truncated before the kept lines are written back.
        BufferedWriter writer = newWriter(file, false, error -> {
            Logger.logError(logTag, String.format(Locale.US,
                    "Failed to create file writer while shrinking it. [file = '%s']",
                    file.getAbsolutePath()), error);
        });
        if (writer == null) {
            return;
        }
        try {
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
            writer.flush();
        } catch (IOException ex) {
            Logger.logError(logTag, "Failed to write file while shrinking it: deleting it.", ex);
            // After a failed rewrite the partial file is deleted; the copier's next append writer
            // creates it again.
            file.delete();
        } finally {
            Utilities.close(writer, error -> {
                Logger.logWarning(logTag, "Failed to close file writer while shrinking it.", error);
            });
        }
    }

    private Thread newCopier(final Process process, final AtomicBoolean canceled, final File file) {
        // Computed on the calling thread, so the runner needs nothing from this instance.
        final String logTag = Logger.tagForObject(this);
        Runnable runner = () -> {
            Logger.logInfo(logTag, "Copier started.");
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedWriter outputWriter = null;
            while (!canceled.get()) {
                // File.length returns 0 for a file that does not exist yet, so the first pass
                // skips shrinking and the append writer below creates the file.
                long fileSize = file.length();
                // The test is strictly greater than 10485760 bytes and runs before each batch, so
                // the file can go over the limit by up to one batch.
                if (fileSize > FILE_SIZE_LIMIT) {
                    Logger.logWarning(logTag, String.format(Locale.US,
                            "File size limit exceeded: shrinking it. [size = '%s/%s bytes']", fileSize, FILE_SIZE_LIMIT));
                    // The append writer is closed before shrinking so its buffered output cannot
                    // land in the middle of shrinkFile's rewrite; a new one is opened just below.
                    if (outputWriter != null) {
                        Utilities.close(outputWriter, error -> {
                            Logger.logWarning(logTag, "Failed to close copier writer before shrink.", error);
                        });
                        outputWriter = null;
                    }
                    shrinkFile(file, logTag);
                }
                if (outputWriter == null) {
                    outputWriter = newWriter(file, true,
                            error -> Logger.logError(logTag,
                                    String.format(Locale.US, "Failed to create copier writer. [file = '%s']",
                                            file.getAbsolutePath()), error));
                    // If the file cannot be opened for appending, the copier exits its loop, while
                    // the monitor still reports itself started until stop is called.
                    if (outputWriter == null) {
                        break;
                    }
                }
                // A copy failure is only logged; the loop keeps the same writer and tries again on
                // the next pass.
                copyLines(inputReader, outputWriter, error -> Logger.logError(logTag,
                        "Error occurred while copying logs line; retrying in the next loop.", error));
                // Gives other threads a turn between passes, since copyLines returns at once when
                // logcat has nothing buffered.
                Thread.yield();
            } // while
            if (outputWriter != null) {
                Utilities.close(outputWriter, error -> {
                    Logger.logWarning(logTag, "Failed to close copier writer.", error);
                });
            }
            Utilities.close(inputReader, error -> {
                Logger.logWarning(logTag, "Failed to close copier reader.", error);
            });
            Logger.logInfo(logTag, "Copier stopped.");
        }; // runner
        // The thread is named "LogcatMonitor-Copier".
        String threadName = String.format(Locale.US, "%s-Copier", LogcatMonitor.class.getSimpleName());
        return new Thread(runner, threadName);
    }
}
