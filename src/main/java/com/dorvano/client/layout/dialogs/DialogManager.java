package com.dorvano.client.layout.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.dorvano.client.layout.dialogs.contents.DialogAlertContent;
import com.dorvano.client.layout.dialogs.contents.DialogContent;
import com.dorvano.client.layout.dialogs.contents.DialogErrorContent;
import com.dorvano.client.layout.dialogs.contents.DialogFormContent;
import com.dorvano.client.layout.dialogs.contents.DialogSheetContent;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppActivity;
import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Pairs;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DialogManager is responsible for queueing and presenting different dialogs.
 */
@SuppressWarnings("unused")
public abstract class DialogManager extends AppObject {

    /**
     * Reference to the activity which is currently presenting the dialog.
     */
    private static WeakReference<AppActivity> _presentingActivity = null;

    /**
     * Default queue priority that will be assigned to alert operations.
     */
    public static final Operation.QueuePriority DEFAULT_ALERT_PRIORITY = Operation.QueuePriority.NORMAL;

    /**
     * Default queue priority that will be assigned to error operations.
     */
    public static final Operation.QueuePriority DEFAULT_ERROR_PRIORITY = Operation.QueuePriority.HIGH;

    /**
     * Default queue priority that will be assigned to form operations.
     */
    public static final Operation.QueuePriority DEFAULT_FORM_PRIORITY = Operation.QueuePriority.NORMAL;

    /**
     * Default queue priority that will be assigned to sheet operations.
     */
    public static final Operation.QueuePriority DEFAULT_SHEET_PRIORITY = Operation.QueuePriority.NORMAL;

    /**
     * Default queue priority that will be assigned to content-related operations.
     */
    public static final Operation.QueuePriority DEFAULT_CONTENT_OPERATION_PRIORITY = Operation.QueuePriority.VERY_HIGH;

    /**
     * Operation queue that will be used for enqueueing dialogs and content.
     */
    private static final OperationQueue QUEUE;

    static {
        // One serial queue shows dialogs one at a time. Each dialog operation stays running until
        // it is explicitly finished.
        QUEUE = OperationQueue.newSerialQueue(DialogManager.class.getSimpleName());
        // The queue starts suspended, so dialogs requested before any activity is set are held,
        // not lost.
        QUEUE.setSuspended(true);
    }

    /**
     * Returns the presenting activity. The returned activity can be null.
     *
     * @return the current presenting activity
     */
    public static AppActivity getPresentingActivity() {
        // Synchronized on the class so reading the weak reference cannot interleave with
        // setPresentingActivity.
        synchronized (DialogManager.class) {
            return Utilities.unwrapObject(_presentingActivity);
        }
    }

    /**
     * Sets the presenting activity. The queue stays suspended while no activity is set.
     *
     * @param activity presenting activity (or null if there's no activity running)
     */
    public static void setPresentingActivity(@Nullable final AppActivity activity) {
        synchronized (DialogManager.class) {
            // Setting the same activity again, or null again, returns early and leaves the
            // suspension state unchanged. The comparison is by identity.
            if (Utilities.unwrapObject(_presentingActivity) == activity) {
                return;
            }

            _presentingActivity = Utilities.weakWrapObject(activity);
            // A null activity suspends the queue. Any other activity resumes it. Running
            // operations are not cancelled.
            QUEUE.setSuspended(activity == null);
        }
    }

    /**
     * Presents alert dialog with the specified parameters and {@link #DEFAULT_ALERT_PRIORITY priority}.
     *
     * @param content alert dialog content
     */
    public static void presentAlert(@Nullable final DialogAlertContent content) {
        presentAlert(content, DEFAULT_ALERT_PRIORITY);
    }

    /**
     * Presents alert dialog with the specified parameters and {@code priority}.
     *
     * @param content  alert dialog content
     * @param priority dialog operation priority
     */
    public static void presentAlert(@Nullable final DialogAlertContent content, @NonNull final Operation.QueuePriority priority) {
        // The operation passed in is the one created in enqueueOperation. The dialog must finish
        // it, or the queue stalls.
        enqueueOperation(operation -> presentAlert(content, operation), priority);
    }

    /**
     * Presents alert dialog with the specified parameters and {@link #DEFAULT_ALERT_PRIORITY priority}.
     *
     * @param builder alert dialog content builder
     */
    public static void presentAlert(@Nullable final DialogAlertContent.Builder builder) {
        presentAlert(builder, DEFAULT_ALERT_PRIORITY);
    }

    /**
     * Presents alert dialog with the specified parameters and {@code priority}.
     *
     * @param builder  alert dialog content builder
     * @param priority dialog operation priority
     */
    public static void presentAlert(@Nullable final DialogAlertContent.Builder builder, @NonNull final Operation.QueuePriority priority) {
        // build() is deferred until the operation runs, so later changes to the builder before
        // then are included.
        enqueueOperation(operation -> presentAlert(builder.build(), operation), priority);
    }

    /**
     * Presents alert dialog with the specified parameters and {@link #DEFAULT_ALERT_PRIORITY priority}.
     *
     * @param title          title
     * @param message        message
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     */
    public static void presentAlert(final String title, final String message, @Nullable final Dialogs.Button positiveButton, @Nullable final Dialogs.Button neutralButton, @Nullable final Dialogs.Button negativeButton) {
        // Without a timeout argument, the alert is shown with TIMEOUT_DISABLED.
        presentAlert(title, message, positiveButton, neutralButton, negativeButton, Dialogs.TIMEOUT_DISABLED);
    }

    /**
     * Presents alert dialog with the specified parameters and {@link #DEFAULT_ALERT_PRIORITY priority}.
     *
     * @param title          title
     * @param message        message
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     * @param timeout        dismiss timeout in seconds
     */
    public static void presentAlert(final String title, final String message, @Nullable final Dialogs.Button positiveButton, @Nullable final Dialogs.Button neutralButton, @Nullable final Dialogs.Button negativeButton, final int timeout) {
        presentAlert(title, message, positiveButton, neutralButton, negativeButton, timeout, DEFAULT_ALERT_PRIORITY);
    }

    /**
     * Presents alert dialog with the specified parameters and {@code priority}.
     *
     * @param title          title
     * @param message        message
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     * @param timeout        dismiss timeout in seconds
     * @param priority       dialog operation priority
     */
    public static void presentAlert(final String title, final String message, @Nullable final Dialogs.Button positiveButton, @Nullable final Dialogs.Button neutralButton, @Nullable final Dialogs.Button negativeButton, final int timeout, @NonNull final Operation.QueuePriority priority) {
        final DialogAlertContent content = new DialogAlertContent();
        content.setMessage(message);
        content.setNegativeButton(negativeButton);
        content.setNeutralButton(neutralButton);
        content.setPositiveButton(positiveButton);
        content.setTimeout(timeout);
        content.setTitle(title);

        presentAlert(content, priority);
    }

    /**
     * Presents error dialog with the specified parameters and {@link #DEFAULT_ERROR_PRIORITY priority}.
     *
     * @param content error dialog content
     */
    public static void presentError(@Nullable final DialogErrorContent content) {
        // Errors default to HIGH, so they are shown before NORMAL alerts, forms and sheets that
        // are already waiting.
        presentError(content, DEFAULT_ERROR_PRIORITY);
    }

    /**
     * Presents error dialog with the specified parameters and {@code priority}.
     *
     * @param content  error dialog content
     * @param priority dialog operation priority
     */
    public static void presentError(@Nullable final DialogErrorContent content, @NonNull final Operation.QueuePriority priority) {
        enqueueOperation(operation -> presentError(content, operation), priority);
    }

    /**
     * Presents error dialog with the specified parameters and {@link #DEFAULT_ERROR_PRIORITY priority}.
     *
     * @param builder error dialog content builder
     */
    public static void presentError(@Nullable final DialogErrorContent.Builder builder) {
        presentError(builder, DEFAULT_ERROR_PRIORITY);
    }

    /**
     * Presents error dialog with the specified parameters and {@code priority}.
     *
     * @param builder  error dialog content builder
     * @param priority dialog operation priority
     */
    public static void presentError(@Nullable final DialogErrorContent.Builder builder, @NonNull final Operation.QueuePriority priority) {
        // build() is deferred until the operation runs, so the content reflects the builder at
        // that time.
        enqueueOperation(operation -> presentError(builder.build(), operation), priority);
    }

    /**
     * Presents error dialog with the specified parameters and {@link #DEFAULT_ERROR_PRIORITY priority}.
     *
     * @param error          error
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     */
    public static void presentError(final Throwable error, @Nullable final Dialogs.Button positiveButton, @Nullable final Dialogs.Button neutralButton, @Nullable final Dialogs.Button negativeButton) {
        // Without a timeout argument, the error is shown with TIMEOUT_DISABLED.
        presentError(error, positiveButton, neutralButton, negativeButton, Dialogs.TIMEOUT_DISABLED);
    }

    /**
     * Presents error dialog with the specified parameters and {@link #DEFAULT_ERROR_PRIORITY priority}.
     *
     * @param error          error
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     * @param timeout        dismiss timeout in seconds
     */
    public static void presentError(final Throwable error, @Nullable final Dialogs.Button positiveButton, @Nullable final Dialogs.Button neutralButton, @Nullable final Dialogs.Button negativeButton, final int timeout) {
        presentError(error, positiveButton, neutralButton, negativeButton, timeout, DEFAULT_ERROR_PRIORITY);
    }

    /**
     * Presents error dialog with the specified parameters and {@code priority}.
     *
     * @param error          error
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     * @param timeout        dismiss timeout in seconds
     * @param priority       dialog operation priority
     */
    public static void presentError(final Throwable error, @Nullable final Dialogs.Button positiveButton, @Nullable final Dialogs.Button neutralButton, @Nullable final Dialogs.Button negativeButton, final int timeout, @NonNull final Operation.QueuePriority priority) {
        final DialogErrorContent content = new DialogErrorContent(error);
        content.setNegativeButton(negativeButton);
        content.setNeutralButton(neutralButton);
        content.setPositiveButton(positiveButton);
        content.setTimeout(timeout);

        presentError(content, priority);
    }

    /**
     * Presents form dialog with the specified parameters and {@link #DEFAULT_FORM_PRIORITY priority}.
     *
     * @param content form dialog contents
     */
    public static void presentForm(@Nullable final DialogFormContent content) {
        presentForm(content, DEFAULT_FORM_PRIORITY);
    }

    /**
     * Presents form dialog with the specified parameters and {@code priority}.
     *
     * @param content  form dialog contents
     * @param priority dialog operation priority
     */
    public static void presentForm(@Nullable final DialogFormContent content, @NonNull final Operation.QueuePriority priority) {
        enqueueOperation(operation -> presentForm(content, operation), priority);
    }

    /**
     * Presents form dialog with the specified parameters and {@link #DEFAULT_FORM_PRIORITY priority}.
     *
     * @param builder form dialog content builder
     */
    public static void presentForm(@Nullable final DialogFormContent.Builder builder) {
        presentForm(builder, DEFAULT_FORM_PRIORITY);
    }

    /**
     * Presents form dialog with the specified parameters and {@code priority}.
     *
     * @param builder  form dialog content builder
     * @param priority dialog operation priority
     */
    public static void presentForm(@Nullable final DialogFormContent.Builder builder, @NonNull final Operation.QueuePriority priority) {
        // build() is deferred until the operation runs, so the content reflects the builder at
        // that time.
        enqueueOperation(operation -> presentForm(builder.build(), operation), priority);
    }

    /**
     * Presents form dialog with the specified parameters and {@link #DEFAULT_FORM_PRIORITY priority}.
     *
     * @param title          title
     * @param message        message
     * @param fields         fields
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     */
    public static void presentForm(final String title, final String message, final List<Dialogs.FormFieldConfigurator> fields, @Nullable final Dialogs.FormButton positiveButton, @Nullable final Dialogs.FormButton neutralButton, @Nullable final Dialogs.FormButton negativeButton) {
        // Without a timeout argument, the form is shown with TIMEOUT_DISABLED.
        presentForm(title, message, fields, positiveButton, neutralButton, negativeButton, Dialogs.TIMEOUT_DISABLED);
    }

    /**
     * Presents form dialog with the specified parameters and {@link #DEFAULT_FORM_PRIORITY priority}.
     *
     * @param title          title
     * @param message        message
     * @param fields         fields
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     * @param timeout        dismiss timeout in seconds
     */
    public static void presentForm(final String title, final String message, final List<Dialogs.FormFieldConfigurator> fields, @Nullable final Dialogs.FormButton positiveButton, @Nullable final Dialogs.FormButton neutralButton, @Nullable final Dialogs.FormButton negativeButton, final int timeout) {
        presentForm(title, message, fields, positiveButton, neutralButton, negativeButton, timeout, DEFAULT_FORM_PRIORITY);
    }

    /**
     * Presents form dialog with the specified parameters and {@code priority}.
     *
     * @param title          title
     * @param message        message
     * @param fields         fields
     * @param positiveButton positive button
     * @param neutralButton  neutral button
     * @param negativeButton negative button
     * @param timeout        dismiss timeout in seconds
     * @param priority       dialog operation priority
     */
    public static void presentForm(final String title, final String message, final List<Dialogs.FormFieldConfigurator> fields, @Nullable final Dialogs.FormButton positiveButton, @Nullable final Dialogs.FormButton neutralButton, @Nullable final Dialogs.FormButton negativeButton, final int timeout, @NonNull final Operation.QueuePriority priority) {
        final DialogFormContent content = new DialogFormContent(fields);
        content.setMessage(message);
        content.setNegativeButton(negativeButton);
        content.setNeutralButton(neutralButton);
        content.setPositiveButton(positiveButton);
        content.setTimeout(timeout);
        content.setTitle(title);

        presentForm(content, priority);
    }

    /**
     * Presents sheet dialog with the specified parameters and {@link #DEFAULT_SHEET_PRIORITY priority}.
     *
     * @param content sheet dialog content
     */
    public static void presentSheet(@Nullable final DialogSheetContent content) {
        presentSheet(content, DEFAULT_SHEET_PRIORITY);
    }

    /**
     * Presents sheet dialog with the specified parameters and {@code priority}.
     *
     * @param content  sheet dialog content
     * @param priority dialog operation priority
     */
    public static void presentSheet(@Nullable final DialogSheetContent content, @NonNull final Operation.QueuePriority priority) {
        enqueueOperation(operation -> presentSheet(content, operation), priority);
    }

    /**
     * Presents sheet dialog with the specified parameters and {@link #DEFAULT_SHEET_PRIORITY priority}.
     *
     * @param builder sheet dialog content builder
     */
    public static void presentSheet(@Nullable final DialogSheetContent.Builder builder) {
        presentSheet(builder, DEFAULT_SHEET_PRIORITY);
    }

    /**
     * Presents sheet dialog with the specified parameters and {@code priority}.
     *
     * @param builder  sheet dialog content builder
     * @param priority dialog operation priority
     */
    public static void presentSheet(@Nullable final DialogSheetContent.Builder builder, @NonNull final Operation.QueuePriority priority) {
        // build() is deferred until the operation runs, so the content reflects the builder at
        // that time.
        enqueueOperation(operation -> presentSheet(builder.build(), operation), priority);
    }

    /**
     * Presents sheet dialog with the specified parameters and {@link #DEFAULT_SHEET_PRIORITY priority}.
     *
     * @param title             title
     * @param cancelButton      cancel button
     * @param destructiveButton destructive button
     * @param otherButtons      list of other buttons
     */
    public static void presentSheet(@Nullable final String title, final Dialogs.Button cancelButton, final Dialogs.Button destructiveButton, @Nullable final List<Dialogs.Button> otherButtons) {
        // Without a timeout argument, the sheet is shown with TIMEOUT_DISABLED.
        presentSheet(title, cancelButton, destructiveButton, otherButtons, Dialogs.TIMEOUT_DISABLED);
    }

    /**
     * Presents sheet dialog with the specified parameters and {@link #DEFAULT_SHEET_PRIORITY priority}.
     *
     * @param title             title
     * @param cancelButton      cancel button
     * @param destructiveButton destructive button
     * @param otherButtons      list of other buttons
     * @param timeout           timeout in seconds
     */
    public static void presentSheet(@Nullable final String title, final Dialogs.Button cancelButton, final Dialogs.Button destructiveButton, @Nullable final List<Dialogs.Button> otherButtons, final int timeout) {
        presentSheet(title, cancelButton, destructiveButton, otherButtons, timeout, DEFAULT_SHEET_PRIORITY);
    }

    /**
     * Presents sheet dialog with the specified parameters and {@code priority}.
     *
     * @param title             title
     * @param cancelButton      cancel button
     * @param destructiveButton destructive button
     * @param otherButtons      list of other buttons
     * @param timeout           timeout in seconds
     * @param priority          dialog operation priority
     */
    public static void presentSheet(@Nullable final String title, final Dialogs.Button cancelButton, final Dialogs.Button destructiveButton, @Nullable final List<Dialogs.Button> otherButtons, final int timeout, @NonNull final Operation.QueuePriority priority) {
        final DialogSheetContent content = new DialogSheetContent();
        content.setCancelButton(cancelButton);
        content.setDestructiveButton(destructiveButton);
        content.setOtherButtons(otherButtons);
        content.setTimeout(timeout);
        content.setTitle(title);

        presentSheet(content, priority);
    }

    //region Operations
    /**
     * Enqueue content related operations with the specified parameters and {@link Operation.QueuePriority#VERY_HIGH
     * priority}.
     *
     * @param operations list of operations to queue
     */
    private static void enqueueContentOperations(final List<Operation> operations) {
        // A null or empty list queues nothing.
        if (operations == null || operations.size() == 0) {
            return;
        }

        for (final Operation operation : operations) {
            // This overrides any priority the caller set on these operations, so every content
            // operation runs ahead of NORMAL and HIGH dialogs.
            operation.setQueuePriority(DEFAULT_CONTENT_OPERATION_PRIORITY);
        }

        // The caller returns without waiting for the operations. presentDialog calls this on the
        // UI thread.
        enqueueOperations(operations, false);
    }

    /**
     * Enqueue wrapped {@code block} as {@link AsynchronousBlockOperation operation} and {@code priority} priority.
     *
     * @param block    async block
     * @param priority priority
     */
    private static void enqueueOperation(@NonNull final Blocks.BlockWithOptionalObject<AsynchronousBlockOperation> block, @NonNull final Operation.QueuePriority priority) {
        // The block needs the operation that is being built from it, so the hook carries the
        // reference. The hook is filled before the operation is added to the queue, so the block
        // always sees a non-null operation when it runs.
        final Hook<AsynchronousBlockOperation> hook = new Hook<>();

        final AsynchronousBlockOperation operation = new AsynchronousBlockOperation(() -> block.execute(hook.get()));
        // Clearing the hook on completion releases the reference between the hook and the
        // operation once the dialog has finished.
        operation.setCompletion(() -> hook.set(null));
        operation.setQueuePriority(priority);

        // This must happen before addOperation, because the queue may start the block as soon as
        // it is added.
        hook.set(operation);
        QUEUE.addOperation(operation);
    }

    /**
     * Enqueue specified {@code operation}.
     *
     * @param operation operation to queue
     */
    public static void enqueueOperation(final Operation operation) {
        // Operations added here share the serial queue with dialogs. They run only while an
        // activity is set and no dialog is still open.
        QUEUE.addOperation(operation);
    }

    /**
     * Enqueue specified {@code operations}.
     *
     * @param operations      operations to queue
     * @param waitUntilFinish whether the method should wait for the queued operations to finish or not
     */
    public static void enqueueOperations(final List<Operation> operations, final boolean waitUntilFinish) {
        // Passing true blocks the calling thread until every operation finishes, including while
        // the queue is suspended.
        QUEUE.addOperations(operations, waitUntilFinish);
    }
    //endregion

    //region Presenters
    /**
     * Presents an alert dialog with the specified {@code dialogContent} and {@code operation}.
     *
     * @param dialogContent dialog contents
     * @param operation     alert operation
     */
    private static void presentAlert(final DialogAlertContent dialogContent, final AsynchronousBlockOperation operation) {
        // Null content finishes the operation at once. Otherwise the serial queue would stay
        // blocked behind it.
        if (dialogContent == null) {
            finishOperation(operation);
            return;
        }

        presentDialog(dialogContent, (activity, content) -> {
            // The serial queue holds every later dialog until this block runs. It runs from a
            // button tap, a dismiss or a timeout, as decided below.
            final Blocks.Block onCompletion = () -> finishOperation(operation);

            final Dialogs.Button negativeButton = attachCompletionBlock(onCompletion, content.getNegativeButton());
            final Dialogs.Button neutralButton = attachCompletionBlock(onCompletion, content.getNeutralButton());
            final Dialogs.Button positiveButton = attachCompletionBlock(onCompletion, content.getPositiveButton());

            final boolean hasButtons = negativeButton != null || neutralButton != null || positiveButton != null;
            final int timeout = content.getTimeout();

            // Which of dismiss and timeout finishes the operation depends on whether any button is
            // left after wrapping. See prepareOnDismissAndOnTimeoutBlocks.
            final Pair<Blocks.Block, Blocks.Block> onDismissAndOnTimeout = prepareOnDismissAndOnTimeoutBlocks(hasButtons, timeout, onCompletion);

            Dialogs.presentAlert(
                    activity,
                    content.getTitle(),
                    content.getMessage(),
                    positiveButton,
                    neutralButton,
                    negativeButton,
                    Pairs.getFirst(onDismissAndOnTimeout),
                    timeout,
                    Pairs.getSecond(onDismissAndOnTimeout));
        }, () -> {
            // The retry is queued at VERY_HIGH before the current operation finishes, so it is
            // already waiting when the serial queue moves on. It stays ahead of the NORMAL and
            // HIGH dialogs queued after it. Finishing the current operation is required; otherwise
            // the serial queue stays blocked forever.
            enqueueOperation(operation1 -> presentAlert(dialogContent, operation1), Operation.QueuePriority.VERY_HIGH);
            finishOperation(operation);
        });
    }

    /**
     * Presents an error dialog with the specified {@code dialogContent} and {@code operation}.
     *
     * @param dialogContent dialog contents
     * @param operation     error operation
     */
    private static void presentError(final DialogErrorContent dialogContent, final AsynchronousBlockOperation operation) {
        // Null content finishes the operation at once so the queue can move on.
        if (dialogContent == null) {
            finishOperation(operation);
            return;
        }

        presentDialog(dialogContent, (activity, content) -> {
            final Blocks.Block onCompletion = () -> finishOperation(operation);

            final Dialogs.Button negativeButton = attachCompletionBlock(onCompletion, content.getNegativeButton());
            final Dialogs.Button neutralButton = attachCompletionBlock(onCompletion, content.getNeutralButton());
            final Dialogs.Button positiveButton = attachCompletionBlock(onCompletion, content.getPositiveButton());

            final boolean hasButtons = negativeButton != null || neutralButton != null || positiveButton != null;
            final int timeout = content.getTimeout();

            final Pair<Blocks.Block, Blocks.Block> onDismissAndOnTimeout = prepareOnDismissAndOnTimeoutBlocks(hasButtons, timeout, onCompletion);

            Dialogs.presentError(
                    activity,
                    content.getError(),
                    positiveButton,
                    neutralButton,
                    negativeButton,
                    Pairs.getFirst(onDismissAndOnTimeout),
                    timeout,
                    Pairs.getSecond(onDismissAndOnTimeout));
        }, () -> {
            // Same retry order as for alerts: queue the copy at VERY_HIGH first, then finish the
            // current operation so the queue can advance.
            enqueueOperation(operation1 -> presentError(dialogContent, operation1), Operation.QueuePriority.VERY_HIGH);
            finishOperation(operation);
        });
    }

    /**
     * Presents a form dialog with the specified {@code dialogContent} and {@code operation}.
     *
     * @param dialogContent dialog contents
     * @param operation     form operation
     */
    private static void presentForm(final DialogFormContent dialogContent, final AsynchronousBlockOperation operation) {
        // Null content finishes the operation at once so the queue can move on.
        if (dialogContent == null) {
            finishOperation(operation);
            return;
        }

        presentDialog(dialogContent, (activity, content) -> {
            final Blocks.Block onCompletion = () -> finishOperation(operation);

            final Dialogs.FormButton negativeButton = attachCompletionBlock(onCompletion, content.getNegativeButton());
            final Dialogs.FormButton neutralButton = attachCompletionBlock(onCompletion, content.getNeutralButton());
            final Dialogs.FormButton positiveButton = attachCompletionBlock(onCompletion, content.getPositiveButton());

            final boolean hasButtons = negativeButton != null || neutralButton != null || positiveButton != null;
            final int timeout = content.getTimeout();

            final Pair<Blocks.Block, Blocks.Block> onDismissAndOnTimeout = prepareOnDismissAndOnTimeoutBlocks(hasButtons, timeout, onCompletion);

            Dialogs.presentForm(
                    activity,
                    content.getTitle(),
                    content.getMessage(),
                    content.getFields(),
                    positiveButton,
                    neutralButton,
                    negativeButton,
                    Pairs.getFirst(onDismissAndOnTimeout),
                    timeout,
                    Pairs.getSecond(onDismissAndOnTimeout));
        }, () -> {
            // Same retry order as for alerts: queue the copy at VERY_HIGH first, then finish the
            // current operation so the queue can advance.
            enqueueOperation(operation1 -> presentForm(dialogContent, operation1), Operation.QueuePriority.VERY_HIGH);
            finishOperation(operation);
        });
    }

    /**
     * Presents a sheet dialog with the specified {@code dialogContent} and {@code operation}.
     *
     * @param dialogContent dialog contents
     * @param operation     sheet operation
     */
    private static void presentSheet(final DialogSheetContent dialogContent, final AsynchronousBlockOperation operation) {
        // Null content finishes the operation at once so the queue can move on.
        if (dialogContent == null) {
            finishOperation(operation);
            return;
        }

        presentDialog(dialogContent, (activity, content) -> {
            final Blocks.Block onCompletion = () -> finishOperation(operation);

            final Dialogs.Button cancelButton = attachCompletionBlock(onCompletion, content.getCancelButton());
            final Dialogs.Button destructiveButton = attachCompletionBlock(onCompletion, content.getDestructiveButton());

            // Null entries are dropped, so this list can be shorter than the content's list.
            final List<Dialogs.Button> otherButtons = attachCompletionBlock(onCompletion, content.getOtherButtons());

            // && binds tighter than ||. An empty or null other-buttons list counts as no buttons,
            // so the sheet is then finished by dismissal.
            final boolean hasButtons = cancelButton != null || destructiveButton != null || otherButtons != null && otherButtons.size() > 0;
            final int timeout = content.getTimeout();

            final Pair<Blocks.Block, Blocks.Block> onDismissAndOnTimeout = prepareOnDismissAndOnTimeoutBlocks(hasButtons, timeout, onCompletion);

            Dialogs.presentSheet(
                    activity,
                    content.getTitle(),
                    cancelButton,
                    destructiveButton,
                    otherButtons,
                    Pairs.getFirst(onDismissAndOnTimeout),
                    timeout,
                    Pairs.getSecond(onDismissAndOnTimeout));
        }, () -> {
            // Same retry order as for alerts: queue the copy at VERY_HIGH first, then finish the
            // current operation so the queue can advance.
            enqueueOperation(operation1 -> presentSheet(dialogContent, operation1), Operation.QueuePriority.VERY_HIGH);
            finishOperation(operation);
        });
    }

    /**
     * Presents the given dialog {@code content} on the UI thread of the presenting activity through the provided
     * {@code presentationBlock}, which contains the actual presentation code. If there is no presenting activity,
     * or it is not resumed or is finishing, a warning is logged and the {@code retryingBlock} is executed instead.
     *
     * @param content           dialog content needed for presentation
     * @param presentationBlock block with the actual presentation code
     * @param retryingBlock     block executed when the presentation has to be postponed
     * @param <T>               dialog content type
     */
    private static <T extends DialogContent> void presentDialog(final T content, final PresentationBlock<T> presentationBlock, final Blocks.Block retryingBlock) {
        // Every postponed presentation is logged with its reason before the retrying block runs.
        final Blocks.BlockWithObject<String> retry = reason -> {
            Logger.logWarning(DialogManager.class, String.format(Locale.US, "Cannot present dialog: %s. Postponing " + "presentation.", reason));
            retryingBlock.execute();
        };

        final AppActivity activity = getPresentingActivity();

        // A null activity means the queue is being suspended or already is. A retry queued now
        // waits until a new activity is set.
        if (activity == null) {
            retry.execute("null activity");
            return;
        }

        // The resume and finishing checks run on the UI thread. The activity state seen when the
        // operation was dequeued may have changed by the time the UI thread gets to this code.
        activity.runOnUiThread(() -> {
            if (!activity.isActivityResumed()) {
                retry.execute("activity not resumed");
                return;
            }

            // A finishing activity cannot host the dialog, so the presentation is postponed
            // instead of being dropped.
            if (activity.isFinishing()) {
                retry.execute("activity finished");
                return;
            }

            // Content operations get VERY_HIGH priority and are queued without waiting, so the UI
            // thread is not blocked. The serial queue is still running this dialog's operation, so
            // they start only after the dialog completes. They still start before other pending
            // dialogs.
            enqueueContentOperations(content.getOperations());
            presentationBlock.present(activity, content);
        });
    }
    //endregion

    //region Helpers
    /**
     * Returns a button with a together chained {@code completionBlock} to be executed after the initial button's
     * action is completed.
     *
     * @param completionBlock completion block
     * @param button          button to attach the completion block
     *
     * @return button with the attached completion block
     */
    private static Dialogs.Button attachCompletionBlock(final Blocks.Block completionBlock, final Dialogs.Button button) {
        if (button == null || completionBlock == null) {
            return button;
        }

        // A new button is returned and the original is left as it is. Only the title and the
        // action are carried over to the new one.
        return new Dialogs.Button(button.getTitle(), () -> {
            // The original action is read when the button is tapped, not when it is wrapped. It
            // runs first, and the completion follows even when the action is null.
            final Blocks.Block initialButtonAction = button.getAction();

            if (initialButtonAction != null) {
                initialButtonAction.execute();
            }

            completionBlock.execute();
        });
    }

    /**
     * Returns a form button with a together chained {@code completionBlock} to be executed after the initial button's
     * action is completed.
     *
     * @param completionBlock completion block
     * @param button          form button to attach the completion block
     *
     * @return form button with the attached completion block
     */
    private static Dialogs.FormButton attachCompletionBlock(final Blocks.Block completionBlock, final Dialogs.FormButton button) {
        if (button == null || completionBlock == null) {
            return button;
        }

        // Same wrapping as for plain buttons. The entered texts are passed to the original action
        // before the completion runs.
        return new Dialogs.FormButton(button.getTitle(), texts -> {
            final Blocks.BlockWithArray<String> initialButtonAction = button.getAction();

            if (initialButtonAction != null) {
                initialButtonAction.execute(texts);
            }

            completionBlock.execute();
        });
    }

    /**
     * Returns a list of buttons with a together chained {@code completionBlock} to be executed after the initial
     * buttons' actions are completed.
     *
     * @param completionBlock completion block
     * @param buttons         buttons to attach the completion block
     *
     * @return list of buttons with the attached completion block
     */
    @Nullable
    private static List<Dialogs.Button> attachCompletionBlock(final Blocks.Block completionBlock, final List<Dialogs.Button> buttons) {
        if (buttons == null || completionBlock == null) {
            return buttons;
        }

        final int count = buttons.size();

        // An empty list is returned as the same instance, not a copy.
        if (count == 0) {
            return buttons;
        }

        // Each button is wrapped into a new list, so the caller's list is never modified.
        final List<Dialogs.Button> result = new ArrayList<>(count);

        for (final Dialogs.Button button : buttons) {
            final Dialogs.Button buttonWithCompletion = attachCompletionBlock(completionBlock, button);

            // attachCompletionBlock returns null only for a null button, so null entries are
            // skipped here.
            if (buttonWithCompletion != null) {
                result.add(buttonWithCompletion);
            }
        }

        return result;
    }

    /**
     * Marks operation as finished.
     *
     * @param operation operation
     */
    private static void finishOperation(final AsynchronousBlockOperation operation) {
        // The operation can be null here, and the null check prevents a NullPointerException.
        if (operation != null) {
            operation.finish();
        }
    }

    /**
     * Prepares the dialog's {@code onDismiss} and {@code onTimeout} blocks according to the {@code completionBlock},
     * the {@code hasButtons} choice and the specified {@code timeout}. If the {@code completionBlock} is {@code null}
     * the returned pair is also {@code null}. The completion block is assigned to at most one of the two blocks.
     *
     * @param hasButtons      whether the dialog contains any buttons or not
     * @param timeout         dismiss timeout in seconds
     * @param completionBlock block to be executed when the dialog completes
     *
     * @return pair with onDismiss block as first and onTimeout as second
     */
    private static Pair<Blocks.Block, Blocks.Block> prepareOnDismissAndOnTimeoutBlocks(final boolean hasButtons, final int timeout, final Blocks.Block completionBlock) {
        // The rules below give exactly one path that finishes the operation. With buttons, a tap
        // finishes it, and a timeout does too if one is enabled. Without buttons, any dismiss
        // finishes it.
        if (completionBlock == null) {
            return null;
        }

        Blocks.Block onDismiss = null;
        Blocks.Block onTimeout = null;

        // With buttons and TIMEOUT_DISABLED, both blocks stay null, so only a button tap finishes
        // the operation.
        if (hasButtons) {
            // Assigning the completion to onTimeout only when a timeout is enabled keeps the
            // dialog from waiting on a callback that would never fire.
            if (Dialogs.isTimeoutEnabled(timeout)) {
                onTimeout = completionBlock;
            }
        } else {
            // Without buttons, the timeout value does not matter here. For example, no buttons and
            // a timeout of 5 give onDismiss equal to the completion block and onTimeout null.
            onDismiss = completionBlock;
        }

        return new Pair<>(onDismiss, onTimeout);
    }
    //endregion

    private interface PresentationBlock<T extends DialogContent> {
        /**
         * The context passed here is always the presenting activity from presentDialog.
         */
        void present(final Context context, final T content);
    }

}
