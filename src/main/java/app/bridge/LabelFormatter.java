/*
 * Pairs a string resource id with a count. invoke reports both to a view target, and j builds
 * display text from the resolver context's string followed by the count, formatted with the
 * default locale.
 */
package app.bridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import java.util.Locale;

import r3.ViewTarget;
import u3.Operation;

public final class LabelFormatter implements Operation, ParameterizedLazy.Builder {

	public final int labelRes;
	public final int count;

	public LabelFormatter(int labelRes, int count) {
		this.labelRes = labelRes;
		this.count = count;
	}

	@Override
	public void invoke(@NonNull Object label) {
		((ViewTarget) label).onValuesChanged(labelRes, count);
	}

	@Override
	public Object j(@NonNull Object resolver) {
		// With a label resource resolving to "Photos" and a count of 12, this returns "Photos:
		// 12". The resolver must be a Context, or the cast throws.
		return String.format(
				Locale.getDefault(),
				"%s: %d", ((Context) resolver).getString(labelRes), count);
	}
}
