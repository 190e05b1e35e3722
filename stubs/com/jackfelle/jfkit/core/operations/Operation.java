// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.core.operations;

import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of work that a queue runs once all its dependencies are finished. A plain operation
 * finishes when its main method p() returns; an asynchronous one stays executing until finish()
 * is called.
 */
public abstract class Operation
{
	public interface Block extends Blocks.Block {}

	public enum QueuePriority
	{
		VERY_LOW(-8),
		LOW(-4),
		NORMAL(0),
		HIGH(4),
		VERY_HIGH(8);

		public final int value;

		QueuePriority(int value) {
			this.value = value;
		}
	}

	private final Object lock = new Object();
	private final List<Operation> dependencies = new ArrayList<>();
	private Blocks.Block completion;
	private QueuePriority queuePriority = QueuePriority.NORMAL;
	private boolean canceled;
	private boolean executing;
	private boolean finished;
	OperationQueue queue;

	public static boolean isOperationCanceled(Operation operation) {
		return operation != null && operation.isCanceled();
	}

	/** Makes every operation of the list depend on the one before it; returns the list. */
	public static <T extends Operation> List<T> chainOperations(List<T> operations) {
		Operation previous = null;
		for (Operation operation : operations) {
			if (operation == null)
				continue;
			if (previous != null)
				operation.addDependency(previous);
			previous = operation;
		}
		return operations;
	}

	// Dependencies

	public void addDependency(Operation operation) {
		if (operation == null || operation == this)
			return;
		synchronized (this.lock) {
			if (!this.dependencies.contains(operation))
				this.dependencies.add(operation);
		}
	}

	public void addDependencies(List<? extends Operation> operations) {
		if (operations != null)
			for (Operation operation : operations)
				addDependency(operation);
	}

	public void a(List<?> operations) {
		if (operations != null)
			for (Object operation : operations)
				addDependency((Operation) operation);
	}

	public List<Operation> getDependencies() {
		synchronized (this.lock) {
			return new ArrayList<>(this.dependencies);
		}
	}

	// Properties

	/** The block runs once, after the operation has finished. */
	public void setCompletion(Blocks.Block completion) {
		synchronized (this.lock) {
			this.completion = completion;
		}
	}

	public QueuePriority getQueuePriority() {
		synchronized (this.lock) {
			return this.queuePriority;
		}
	}

	public void setQueuePriority(QueuePriority queuePriority) {
		synchronized (this.lock) {
			this.queuePriority = (queuePriority == null) ? QueuePriority.NORMAL : queuePriority;
		}
	}

	// State

	public boolean isAsynchronous() {
		return false;
	}

	public boolean isCanceled() {
		synchronized (this.lock) {
			return this.canceled;
		}
	}

	public boolean isExecuting() {
		synchronized (this.lock) {
			return this.executing;
		}
	}

	public boolean isFinished() {
		synchronized (this.lock) {
			return this.finished;
		}
	}

	public boolean isReady() {
		for (Operation dependency : getDependencies())
			if (!dependency.isFinished())
				return false;
		return true;
	}

	// Life cycle

	/** Marks the operation canceled; one that has not started yet finishes without running. */
	public void cancel() {
		synchronized (this.lock) {
			if (this.finished || this.canceled)
				return;
			this.canceled = true;
		}
		OperationQueue.operationStateChanged();
	}

	public void start() {
		synchronized (this.lock) {
			if (this.executing || this.finished)
				return;
			this.executing = true;
		}
		if (isCanceled()) {
			finishExecution();
			return;
		}
		try {
			p();
		} catch (RuntimeException | java.lang.Error exception) {
			// The operation still ends, so that its queue and dependants go on.
			finishExecution();
			throw exception;
		}
		if (!isAsynchronous())
			finishExecution();
	}

	/** The work of the operation (its main method). */
	protected abstract void p();

	/** Ends the execution: the operation is finished, waiters wake up, the completion runs. */
	protected void finishExecution() {
		Blocks.Block block;
		synchronized (this.lock) {
			if (this.finished)
				return;
			this.executing = false;
			this.finished = true;
			block = this.completion;
			this.completion = null;
			this.lock.notifyAll();
		}
		if (block != null)
			block.b();
		OperationQueue.operationFinished(this);
	}

	/** Ends an asynchronous operation that is executing; a plain one ends by itself. */
	public void finish() {
		if (isAsynchronous() && isExecuting())
			finishExecution();
	}

	public void f() {
		finish();
	}

	public void waitUntilFinished() {
		synchronized (this.lock) {
			while (!this.finished) {
				try {
					this.lock.wait();
				} catch (InterruptedException exception) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[executing = " + isExecuting() + ", finished = " + isFinished() + ", canceled = " + isCanceled() + "]";
	}
}
