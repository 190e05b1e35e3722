package transformers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns one value into another.
 */
public interface Transformer {
    @NonNull
    Object apply(@Nullable Object input);
}
