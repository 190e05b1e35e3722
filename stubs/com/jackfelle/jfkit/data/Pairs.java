// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import androidx.core.util.Pair;

public final class Pairs
{
	private Pairs() {}

	public static <F> F getFirst(Pair<F, ?> pair) {
		return (pair == null) ? null : pair.first;
	}

	public static <S> S getSecond(Pair<?, S> pair) {
		return (pair == null) ? null : pair.second;
	}
}
