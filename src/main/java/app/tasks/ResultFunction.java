/*
 * Computes a result from a connection event, possibly failing with IOException.
 */
package app.tasks;

import java.io.IOException;

public interface ResultFunction {
    public Object compute(ConnectionEvent event) throws IOException;
}
