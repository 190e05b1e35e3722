// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import com.jackfelle.jfkit.core.operations.OperationQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of observers, held weakly, that are notified in the order they were added, on the
 * notification queue (the main queue unless another is given).
 */
public class Observers<T>
{
	public interface NotificationBlock<T> extends com.jackfelle.jfkit.data.Blocks.BlockWithObject<T> {}

	private final List<WeakReference<T>> observers = new ArrayList<>();
	private final OperationQueue notificationQueue;

	public Observers() {
		this(OperationQueue.getMainQueue());
	}

	public Observers(OperationQueue notificationQueue) {
		this.notificationQueue = notificationQueue;
	}

	/** Drops the entries whose observer is gone. */
	public static void a(Observers<?> observers) {
		if (observers == null)
			return;
		synchronized (observers.observers) {
			observers.observers.removeIf(reference -> reference.get() == null);
		}
	}

	public void addObserver(T observer) {
		if (observer == null)
			return;
		synchronized (this.observers) {
			for (WeakReference<T> reference : this.observers)
				if (reference.get() == observer)
					return;
			this.observers.add(new WeakReference<>(observer));
		}
	}

	public void removeObserver(T observer) {
		synchronized (this.observers) {
			this.observers.removeIf(reference -> reference.get() == null || reference.get() == observer);
		}
	}

	public List<T> getObservers() {
		List<T> retObj = new ArrayList<>();
		synchronized (this.observers) {
			for (WeakReference<T> reference : this.observers) {
				T observer = reference.get();
				if (observer != null)
					retObj.add(observer);
			}
		}
		return retObj;
	}

	/** Notifies the observers now, on the calling thread. */
	public void notifyObservers(NotificationBlock<T> block) {
		for (T observer : getObservers())
			block.a_5(observer);
	}

	/** Notifies the observers on the notification queue, or now when async is false. */
	public void notifyObservers(NotificationBlock<T> block, boolean async) {
		if (async && this.notificationQueue != null)
			d(this.notificationQueue, block);
		else
			notifyObservers(block);
	}

	/** Notifies the observers on the given queue. */
	public void d(OperationQueue queue, NotificationBlock<T> block) {
		List<T> observers = getObservers();
		queue.addOperation(() -> {
			for (T observer : observers)
				block.a_5(observer);
		});
	}
}
