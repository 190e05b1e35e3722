package app.dispatch;

import android.content.Context;

/**
 * Holds the app's runtime-permission state for its process: set up once by the application, held
 * back while a screen that must not be interrupted (an assistance call) is in front, and released
 * when the application ends.
 */
public final class PermissionHelper
{
    /** The app process that the helper was set up for. */
    public static final class Process
    {
        public final int pid;

        Process(int pid)
        {
            this.pid = pid;
        }
    }

    private static final PermissionHelper INSTANCE = new PermissionHelper();

    private boolean initialized;
    private boolean suspended;
    private Context context;
    private Process process;

    public static PermissionHelper getInstance()
    {
        return INSTANCE;
    }

    public static void initialize(PermissionHelper helper, Context context, Process process)
    {
        synchronized (helper) {
            helper.context = context.getApplicationContext();
            helper.process = process;
        }
    }

    public synchronized boolean isInitialized()
    {
        return initialized;
    }

    public synchronized void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    /** The process the helper runs in. */
    public synchronized Process getProcess()
    {
        return process != null ? process : new Process(android.os.Process.myPid());
    }

    public synchronized void suspendRequests()
    {
        suspended = true;
    }

    public synchronized void resumeRequests()
    {
        suspended = false;
    }

    public synchronized void release()
    {
        process = null;
        context = null;
        initialized = false;
        suspended = false;
    }
}
