package providers;

import java.util.ArrayList;
import java.util.List;

import valuecallbacks.ValueResult;

/**
 * Gathers provided values; until values is set they wait in pending.
 */
public final class MultiValueProvider {
    public List<Object> values;
    public final List<ValueResult> pending = new ArrayList<>();
}
