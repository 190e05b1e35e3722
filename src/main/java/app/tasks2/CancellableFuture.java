/*
 * Reports cancelled exactly when the inherited value field holds a StartAssistanceBlock.
 */
package app.tasks2;

public final class CancellableFuture extends MultiMessageUpdateTask implements PushTokenBlock {
    @Override
    public final boolean isCancelled() {
        return this.value instanceof StartAssistanceBlock;
    }
}
