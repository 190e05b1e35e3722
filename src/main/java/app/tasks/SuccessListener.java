/*
 * Callback receiving the result of a task that succeeded.
 */
package app.tasks;

public interface SuccessListener {
    public void onSuccess(Object result);
}
