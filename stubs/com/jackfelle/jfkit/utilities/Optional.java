// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

/** Holds a value that may be absent; get() builds it (once) with the builder when it is missing. */
public class Optional<T>
{
	public interface Builder<T>
	{
		T build();
	}

	private final Builder<T> builder;
	private T value;

	protected Optional(Builder<T> builder, T value) {
		this.builder = builder;
		this.value = value;
	}

	public static <T> Optional<T> newInstance(Builder<T> builder) {
		return new Optional<>(builder, null);
	}

	public static <T> Optional<T> ofNullable(T value) {
		return new Optional<>(null, value);
	}

	/** The value, built if it is missing and there is a builder. */
	public synchronized T get() {
		if (this.value == null && this.builder != null)
			this.value = this.builder.build();
		return this.value;
	}

	/** The value if it is there; never builds it. */
	public synchronized T a() {
		return this.value;
	}

	/** Same as a(): the value if it is there, without building it. */
	public synchronized T c() {
		return this.value;
	}
}
