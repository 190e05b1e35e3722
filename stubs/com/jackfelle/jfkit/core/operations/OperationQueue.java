// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.core.operations;

import android.os.Handler;
import android.os.Looper;

import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs operations on its own threads (the main queue on the main looper), at most
 * maxConcurrentOperationCount at once, in the order they were added (higher queue priority first),
 * each once all its dependencies are finished.
 */
public class OperationQueue
{
	public static final int DEFAULT_MAX_CONCURRENT_OPERATION_COUNT = -1;

	private static final Set<OperationQueue> activeQueues = Collections.newSetFromMap(new WeakHashMap<>());
	private static final AtomicInteger threadCounter = new AtomicInteger();
	private static OperationQueue mainQueue;
	private static OperationQueue backgroundQueue;

	private final Object lock = new Object();
	private final boolean main;
	private final int maxConcurrentOperationCount;
	private final String name;
	private final List<Operation> pending = new ArrayList<>();
	private final List<Operation> running = new ArrayList<>();
	/** Main-thread posts of started operations, until they run. */
	private final java.util.Map<Operation, Runnable> posted = new java.util.HashMap<>();
	private ExecutorService executor;
	private Handler handler;
	private boolean suspended;

	private OperationQueue(boolean main, int maxConcurrentOperationCount, String name) {
		this.main = main;
		this.maxConcurrentOperationCount = maxConcurrentOperationCount;
		this.name = name;
	}

	public OperationQueue(int maxConcurrentOperationCount, String name) {
		this(false, maxConcurrentOperationCount, name);
	}

	// Queues

	public static synchronized OperationQueue getMainQueue() {
		if (mainQueue == null)
			mainQueue = new OperationQueue(true, 1, "MainQueue");
		return mainQueue;
	}

	public static synchronized OperationQueue getBackgroundQueue() {
		if (backgroundQueue == null)
			backgroundQueue = new OperationQueue(false, DEFAULT_MAX_CONCURRENT_OPERATION_COUNT, "BackgroundQueue");
		return backgroundQueue;
	}

	public static OperationQueue newSerialQueue(String name) {
		return new OperationQueue(1, name);
	}

	public static OperationQueue newConcurrentQueue(String name) {
		return new OperationQueue(DEFAULT_MAX_CONCURRENT_OPERATION_COUNT, name);
	}

	/** A queue running at most maxConcurrentOperationCount operations at once (0 or less: no limit). */
	public static OperationQueue n(int maxConcurrentOperationCount, String name) {
		return new OperationQueue(maxConcurrentOperationCount, name);
	}

	// Properties

	public String getName() {
		return this.name;
	}

	/** The operations added and not yet finished, in the order they were added. */
	public ArrayList<Operation> getOperations() {
		synchronized (this.lock) {
			ArrayList<Operation> retObj = new ArrayList<>(this.running);
			retObj.addAll(this.pending);
			return retObj;
		}
	}

	public int getOperationCount() {
		synchronized (this.lock) {
			return this.running.size() + this.pending.size();
		}
	}

	public boolean isSuspended() {
		synchronized (this.lock) {
			return this.suspended;
		}
	}

	/** A suspended queue starts no new operation until it is resumed. */
	public void setSuspended(boolean suspended) {
		synchronized (this.lock) {
			if (this.suspended == suspended)
				return;
			this.suspended = suspended;
		}
		if (!suspended)
			dispatch();
	}

	// Adding

	public void addOperation(Operation operation) {
		addOperation(operation, false);
	}

	public void addOperation(Operation operation, boolean waitUntilFinished) {
		if (operation == null)
			return;
		synchronized (this.lock) {
			if (operation.queue != null || operation.isExecuting() || operation.isFinished())
				throw new IllegalStateException("Operation already enqueued or started. [operation = " + operation + "]");
			operation.queue = this;
			int index = this.pending.size();
			while (index > 0 && this.pending.get(index - 1).getQueuePriority().value < operation.getQueuePriority().value)
				index--;
			this.pending.add(index, operation);
		}
		synchronized (activeQueues) {
			activeQueues.add(this);
		}
		dispatch();
		if (waitUntilFinished)
			waitFor(operation);
	}

	public void addOperation(Blocks.Block block) {
		addOperation(new BlockOperation(block), false);
	}

	public void addOperation(Blocks.Block block, boolean waitUntilFinished) {
		addOperation(new BlockOperation(block), waitUntilFinished);
	}

	public void addOperations(List<? extends Operation> operations) {
		addOperations(operations, false);
	}

	public void addOperations(List<? extends Operation> operations, boolean waitUntilFinished) {
		if (operations == null)
			return;
		for (Operation operation : operations)
			addOperation(operation, false);
		if (waitUntilFinished)
			for (Operation operation : operations)
				waitFor(operation);
	}

	// Cancel and wait

	public void cancelAllOperations() {
		for (Operation operation : getOperations())
			operation.cancel();
	}

	public void waitUntilAllOperationsAreFinished() {
		for (Operation operation : getOperations())
			waitFor(operation);
	}

	/**
	 * On the main thread an operation of the main queue would never run while the thread waits:
	 * it is run there and then instead (an asynchronous one is then only started).
	 */
	private void waitFor(Operation operation) {
		if (this.main && Looper.myLooper() == Looper.getMainLooper()) {
			synchronized (this.lock) {
				if (this.pending.remove(operation))
					this.running.add(operation);
			}
			run(operation);
			return;
		}
		operation.waitUntilFinished();
	}

	// Running

	static void operationStateChanged() {
		List<OperationQueue> queues;
		synchronized (activeQueues) {
			queues = new ArrayList<>(activeQueues);
		}
		for (OperationQueue queue : queues)
			queue.dispatch();
	}

	static void operationFinished(Operation operation) {
		OperationQueue queue = operation.queue;
		if (queue != null) {
			synchronized (queue.lock) {
				queue.running.remove(operation);
				queue.pending.remove(operation);
			}
		}
		operationStateChanged();
	}

	/** Starts every pending operation that is ready (or canceled), within the concurrency limit. */
	private void dispatch() {
		List<Operation> toStart = new ArrayList<>();
		List<Runnable> dropped = new ArrayList<>();
		synchronized (this.lock) {
			if (this.suspended)
				return;
			// A main-thread post that the looper dropped (Robolectric clears the main looper when
			// a test ends) would hold the serial main queue forever: it is posted again.
			if (this.main && this.handler != null) {
				for (Operation operation : this.running) {
					Runnable post = this.posted.get(operation);
					if (post != null && !operation.isExecuting() && !operation.isFinished() && !this.handler.hasCallbacks(post))
						dropped.add(post);
				}
			}
			for (int i = 0; i < this.pending.size(); i++) {
				if (this.maxConcurrentOperationCount > 0 && this.running.size() >= this.maxConcurrentOperationCount)
					break;
				Operation operation = this.pending.get(i);
				if (!operation.isCanceled() && !operation.isReady())
					continue;
				this.pending.remove(i--);
				this.running.add(operation);
				toStart.add(operation);
			}
			if (this.pending.isEmpty() && this.running.isEmpty() && toStart.isEmpty()) {
				synchronized (activeQueues) {
					activeQueues.remove(this);
				}
			}
		}
		for (Runnable post : dropped)
			this.handler.post(post);
		for (Operation operation : toStart)
			submit(operation);
	}

	private void submit(Operation operation) {
		if (this.main) {
			synchronized (this.lock) {
				if (this.handler == null)
					this.handler = new Handler(Looper.getMainLooper());
			}
			Runnable post = () -> {
				synchronized (this.lock) {
					this.posted.remove(operation);
				}
				run(operation);
			};
			synchronized (this.lock) {
				this.posted.put(operation, post);
			}
			this.handler.post(post);
			return;
		}
		synchronized (this.lock) {
			if (this.executor == null)
				this.executor = Executors.newCachedThreadPool(runnable -> {
					Thread thread = new Thread(runnable, (this.name == null ? "OperationQueue" : this.name) + "-" + threadCounter.incrementAndGet());
					thread.setDaemon(true);
					return thread;
				});
		}
		this.executor.execute(() -> run(operation));
	}

	private void run(Operation operation) {
		if (operation.isExecuting() || operation.isFinished())
			return;
		operation.start();
	}

	@Override
	public String toString() {
		return "OperationQueue[name = '" + this.name + "', operations = " + getOperationCount() + "]";
	}
}
