// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

/** A value built by its builder the first time it is asked for, then kept. */
public class Lazy<T>
{
	public interface Builder<T>
	{
		T build();
	}

	private final Builder<T> builder;
	private final boolean synchronizedAccess;
	private volatile boolean built;
	private T value;

	protected Lazy(Builder<T> builder, boolean synchronizedAccess) {
		this.builder = builder;
		this.synchronizedAccess = synchronizedAccess;
	}

	public static <T> Lazy<T> newInstance(Builder<T> builder) {
		return new Lazy<>(builder, false);
	}

	/** Safe to ask from several threads: the builder still runs once. */
	public static <T> Lazy<T> newSynchronizedInstance(Builder<T> builder) {
		return new Lazy<>(builder, true);
	}

	public T get() {
		if (this.synchronizedAccess) {
			synchronized (this) {
				return build();
			}
		}
		return build();
	}

	private T build() {
		if (!this.built) {
			this.value = this.builder.build();
			this.built = true;
		}
		return this.value;
	}
}
