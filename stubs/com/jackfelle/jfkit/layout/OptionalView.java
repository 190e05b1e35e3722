// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.layout;

import android.content.Context;
import android.view.View;

/** A view built by its builder the first time it is asked for with a context, then kept. */
public class OptionalView<V extends View>
{
	public interface Builder<V extends View>
	{
		V k(Context context);

		default V build(Context context) {
			return k(context);
		}
	}

	private final Builder<V> builder;
	private final int viewID;
	private V view;

	public OptionalView(Builder<V> builder, int viewID) {
		this.builder = builder;
		this.viewID = viewID;
	}

	public static <V extends View> OptionalView<V> newInstance(Builder<V> builder) {
		return new OptionalView<>(builder, View.NO_ID);
	}

	public static <V extends View> OptionalView<V> newInstance(Builder<V> builder, int viewID) {
		return new OptionalView<>(builder, viewID);
	}

	/** The view, built now if needed (it gets the view id, if one was given). */
	public synchronized V get(Context context) {
		if (this.view == null) {
			this.view = this.builder.k(context);
			if (this.view != null && this.viewID != View.NO_ID)
				this.view.setId(this.viewID);
		}
		return this.view;
	}

	/** The view if it has been built, else null. */
	public synchronized V opt() {
		return this.view;
	}
}
