// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Keeps observers (weakly) and notifies them, on the main thread when asked to. */
public class ObserversController<T>
{
	public interface NotificationBlock<T>
	{
		void execute(T observer);
	}

	private final List<WeakReference<T>> observers = new ArrayList<>();

	public ObserversController() {}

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

	/** Notifies the observers on the main thread (now, when already on it). */
	public void notifyObservers(NotificationBlock<T> block) {
		notifyObservers(block, true);
	}

	/** Notifies the observers; when async is set, later on the main thread. */
	public void notifyObservers(NotificationBlock<T> block, boolean async) {
		List<T> observers = getObservers();
		Runnable runnable = () -> {
			for (T observer : observers)
				block.execute(observer);
		};
		if (!async || Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			new Handler(Looper.getMainLooper()).post(runnable);
	}
}
