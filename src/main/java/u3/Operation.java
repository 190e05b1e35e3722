package u3;

import androidx.annotation.NonNull;

/**
 * One notification sent to each listener of a set; the listener's type depends on the set.
 */
public interface Operation {
    void invoke(@NonNull Object listener);
}
