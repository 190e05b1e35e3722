// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

/** Holds one value that blocks can share and replace. */
public class Hook<T>
{
	private volatile T value;

	public Hook() {}

	public Hook(T value) {
		this.value = value;
	}

	public T get() {
		return this.value;
	}

	public void set(T value) {
		this.value = value;
	}
}
