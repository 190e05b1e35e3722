// Stands in for a class that the code names under a short library name: o0 is a monitor of
// requests; c holds the listeners of the requests still running.
package androidx.appcompat.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class o0 {
    public final List<Object> c = Collections.synchronizedList(new ArrayList<>());
}
