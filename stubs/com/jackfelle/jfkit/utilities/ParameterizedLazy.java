// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.utilities;

/** A value built once, the first time it is asked for, from the parameter handed at that time. */
public class ParameterizedLazy<T, P>
{
	public interface Builder<T, P>
	{
		T j(P parameter);
	}

	private final Builder<T, P> builder;
	private final boolean synchronizedAccess;
	private volatile boolean built;
	private T value;

	protected ParameterizedLazy(Builder<T, P> builder, boolean synchronizedAccess) {
		this.builder = builder;
		this.synchronizedAccess = synchronizedAccess;
	}

	public static <T, P> ParameterizedLazy<T, P> newInstance(Builder<T, P> builder) {
		return new ParameterizedLazy<>(builder, false);
	}

	public static <T, P> ParameterizedLazy<T, P> create(Builder<T, P> builder) {
		return newInstance(builder);
	}

	public static <T, P> ParameterizedLazy<T, P> newSynchronizedInstance(Builder<T, P> builder) {
		return new ParameterizedLazy<>(builder, true);
	}

	public T get(P parameter) {
		if (this.synchronizedAccess) {
			synchronized (this) {
				return build(parameter);
			}
		}
		return build(parameter);
	}

	private T build(P parameter) {
		if (!this.built) {
			this.value = this.builder.j(parameter);
			this.built = true;
		}
		return this.value;
	}
}
