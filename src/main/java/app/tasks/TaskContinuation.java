/*
 * Maps a prior result to a follow-on Task, possibly throwing checked exceptions.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public interface TaskContinuation {
    public Task then(Object result) throws InterruptedException, ExecutionException, JSONException;
}
