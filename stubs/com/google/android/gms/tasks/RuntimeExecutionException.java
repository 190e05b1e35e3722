/*
 * Stand-in for Play services' com.google.android.gms.tasks.RuntimeExecutionException (not served by
 * any registry): the unchecked wrapper of a failed task's exception.
 */
package com.google.android.gms.tasks;

public final class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
