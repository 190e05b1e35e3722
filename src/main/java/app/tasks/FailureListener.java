/*
 * Callback contract receiving the exception a failed task ended with.
 */
package app.tasks;

public interface FailureListener {
    public void onFailure(Exception e);
}
