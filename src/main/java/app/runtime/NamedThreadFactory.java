package app.runtime;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import threads.RunnableWrapper;

/**
 * Thread factory that names its threads after a prefix. In mode 0 the threads are numbered
 * and run their task at background priority; in mode 1 the default factory is wrapped.
 */
public final class NamedThreadFactory implements ThreadFactory {

	public final int mode;
	public final String namePrefix;
	public final Object source;

	/**
	 * Creates a factory for the given mode.
     * @param namePrefix the name, or name prefix, of the created threads
     * @param mode 1 to wrap the default thread factory, any other value to number the threads
     */
    public NamedThreadFactory(final String namePrefix, final int mode) {
		this.mode = mode;
		// Mode 1 keeps the default factory in source; any other mode keeps a counter starting at
		// 1.
		if (mode == 1) {
			this.source = Executors.defaultThreadFactory();
			this.namePrefix = namePrefix;
		} else {
			this.namePrefix = namePrefix;
			this.source = new AtomicInteger(1);
		}
	}

	/**
	 * Creates a thread that runs the given Runnable.
     * @param runnable the Runnable to run on the created thread
	 * @return the created thread
	 */
	@Override
	public Thread newThread(final Runnable runnable) {
		switch (mode) {
			default:{
				// Wrapping in kind 0 lowers each thread to background priority when it starts.
				final TaskRunnable taskRunnable=new TaskRunnable(this,0,runnable);
				// Names run prefix-1, prefix-2, and so on, and are never reused.
				final int number = ((AtomicInteger) source).getAndIncrement();
				return new Thread(
						taskRunnable, namePrefix + '-' + number);
			}
			// Only mode 1 takes this branch.
			case 1:{
				final RunnableWrapper task = new RunnableWrapper(runnable, 4);
				final Thread thread = ((ThreadFactory) source).newThread(task);
				// All threads from this branch share the same name.
				thread.setName(namePrefix);
				return thread;
			}
		}
	}
}
