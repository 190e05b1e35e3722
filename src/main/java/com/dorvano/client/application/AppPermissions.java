/*
 * Checks and requests Android runtime permissions through static helpers. Checks go through the
 * shared context and treat every permission as granted below Android M. A request marks already
 * granted permissions true. For the rest it builds a chain of queued operations: one rationale
 * dialog per permission that needs it, then a RequestOperation that asks the system. Chains are
 * serialized through a shared FIFO list of RequestOperations, and the host activity must forward
 * its onRequestPermissionsResult here so the head of that list can finish and hand its grants to
 * the caller's completion.
 */
package com.dorvano.client.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AppPermissions extends AppObject
{
    /**
     * Stops at the first denied permission; an empty collection yields true.
     */
    public static boolean areAllPermissionsGranted(Collection<String> permissions)
    {
        Context context = AppRoot.getSharedContext();

        for (String permission : permissions)
        {
            boolean permissionGranted = isPermissionGranted(context, permission);

            if (!permissionGranted)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Duplicate names in the input collapse into one map key.
     */
    public static Map<String, Boolean> arePermissionsGranted(Collection<String> permissions)
    {
        Context context = AppRoot.getSharedContext();

        Map<String, Boolean> result = new HashMap<>(permissions.size());

        for (String permission : permissions)
        {
            boolean permissionGranted = isPermissionGranted(context, permission);

            result.put(permission, permissionGranted);
        }

        return result;
    }

    public static boolean isPermissionGranted(String permission)
    {
        Context context = AppRoot.getSharedContext();
        boolean permissionGranted = isPermissionGranted(context, permission);

        return permissionGranted;
    }

    /**
     * Below Android M permissions are granted at install time, so every one counts as granted.
     */
    private static boolean isPermissionGranted(Context context, String permission)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    //
    // Variables
    //

    private static final int REQUEST_CODE = 1000;
    /**
     * Holds RequestOperations from oldest to newest and is guarded by synchronizing on the list
     * itself. An entry is added when its chain is queued and removed in its completion.
     */
    private static final List<RequestOperation> REQUEST_OPERATIONS = new LinkedList<>();

    //
    // Public accessors
    //

    public interface RequestPermissionRationaleDialogPresenter
    {
        void presentPermissionRationaleDialog(String permission, Blocks.Block completion);
    }

    /**
     * Calls with another request code are ignored, as is a result that arrives when nothing is
     * queued. Results are paired by index up to the shorter array; the empty arrays Android sends
     * for an interrupted request leave every permission of the operation false.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != REQUEST_CODE)
        {
            return;
        }

        // The oldest queued operation is taken as the one awaiting this result, since each new
        // chain starts only after the previous request operation has finished.
        RequestOperation operation = getFirstQueuedRequestOperation();

        if (operation == null)
        {
            return;
        }

        Map<String, Boolean> result = new HashMap<>();
        int resultCount = Math.min(permissions.length, grantResults.length);

        for (int i = 0; i < resultCount; i++)
        {
            String permission = permissions[i];
            boolean permissionGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

            result.put(permission, permissionGranted);
        }

        operation.finishWithResult(result);
    }

    public static void requestPermissionIfNotGrantedYet(Activity activity, RequestPermissionRationaleDialogPresenter permissionRationaleDialogPresenter, String permission, Blocks.BlockWithBoolean completion)
    {
        Collection<String> permissions = Collections.singleton(permission);

        Blocks.BlockWithObject<Map<String, Boolean>> requestCompletion = (result ->
        {
            // A missing entry counts as denied.
            boolean permissionGranted = Utilities.replaceIfNull(result.get(permission), Boolean.FALSE);
            completion.execute(permissionGranted);
        });

        requestPermissionsIfNotGrantedYet(activity, permissionRationaleDialogPresenter, permissions, requestCompletion);
    }

    public static void requestPermissionsIfNotGrantedYet(Activity activity, RequestPermissionRationaleDialogPresenter permissionRationaleDialogPresenter, Collection<String> permissions, Blocks.BlockWithObject<Map<String, Boolean>> completion)
    {
        // Starts with every permission true and flips only the ones found not granted, so the
        // caller gets one entry per requested permission. E.g. asking for CAMERA and RECORD_AUDIO
        // with CAMERA already granted gives {CAMERA=true, RECORD_AUDIO=false} before the system
        // prompt; RECORD_AUDIO becomes true only if the user grants it.
        Map<String, Boolean> result = Utilities.newMapWithDefaultValues(permissions, Boolean.TRUE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // Even this shortcut delivers the completion through the background queue rather than
            // inline.
            OperationQueue.getBackgroundQueue().addOperation(() -> completion.execute(result));
            return;
        }

        Collection<String> notGrantedPermissions = filterByNotGrantedPermissions(permissions);

        if (notGrantedPermissions.size() == 0)
        {
            OperationQueue.getBackgroundQueue().addOperation(() -> completion.execute(result));
            return;
        }

        for (String permission : notGrantedPermissions)
        {
            result.put(permission, Boolean.FALSE);
        }

        List<Operation> operations = preparePermissionRationaleDialogOperations(activity, permissionRationaleDialogPresenter, notGrantedPermissions);

        // The block posts the system request to the UI thread; the operation stays unfinished
        // until onRequestPermissionsResult calls finishWithResult.
        Blocks.Block requestPermissionsBlock = (() -> activity.runOnUiThread(() -> activity.requestPermissions(notGrantedPermissions.toArray(new String[0]), REQUEST_CODE)));
        RequestOperation requestPermissionsOperation = new RequestOperation(notGrantedPermissions, requestPermissionsBlock);

        Hook<RequestOperation> hookedRequestPermissionsOperation = new Hook<>(requestPermissionsOperation);

        // The hook is cleared on the first run, so a repeated completion call skips the list
        // removal and merge and only hands back the current result.
        requestPermissionsOperation.setCompletion(() ->
        {
            RequestOperation completedRequestPermissionsOperation = hookedRequestPermissionsOperation.get();

            if (completedRequestPermissionsOperation == null)
            {
                completion.execute(result);
                return;
            }

            synchronized (REQUEST_OPERATIONS)
            {
                REQUEST_OPERATIONS.remove(completedRequestPermissionsOperation);
            }

            hookedRequestPermissionsOperation.set(null);

            Map<String, Boolean> operationResult = completedRequestPermissionsOperation.getResult();

            // The merge overwrites the false marks with what the system reported; already granted
            // permissions stay true because they are not keys of the operation's map.
            result.putAll(operationResult);
            completion.execute(result);
        });

        operations.add(requestPermissionsOperation);

        // Starts at 1 because each operation from index 1 on depends on the one before it.
        int operationIndex = 1;

        // Requests run one at a time: the new chain waits for the previously queued request.
        synchronized (REQUEST_OPERATIONS)
        {
            // The list holds only RequestOperations, so the new chain's first step, a dialog or
            // the request itself, waits until the previous request has finished. Adding to the
            // list under the same lock keeps list order and dependency order the same.
            RequestOperation lastRequestOperation = Utilities.getLastListItem(REQUEST_OPERATIONS);

            if (lastRequestOperation != null)
            {
                Operation firstQueuedOperation = operations.get(0);
                firstQueuedOperation.addDependency(lastRequestOperation);
            }

            REQUEST_OPERATIONS.add(requestPermissionsOperation);
        }

        while (operationIndex < operations.size())
        {
            Operation previousOperation = operations.get(operationIndex - 1);
            Operation currentOperation = operations.get(operationIndex);

            currentOperation.addDependency(previousOperation);
            operationIndex++;
        }

        OperationQueue.getBackgroundQueue().addOperations(operations);
    }

    //
    // Private accessors
    //

    private static Collection<String> filterByNotGrantedPermissions(Collection<String> permissions)
    {
        // A HashSet drops duplicate names, so each permission is requested once, in the set's
        // iteration order.
        Collection<String> notGrantedPermissions = new HashSet<>(permissions.size());
        Map<String, Boolean> result = arePermissionsGranted(permissions);

        for (String permission : result.keySet())
        {
            boolean permissionGranted = Utilities.replaceIfNull(result.get(permission), Boolean.FALSE);

            if (!permissionGranted)
            {
                notGrantedPermissions.add(permission);
            }
        }

        return notGrantedPermissions;
    }

    private static RequestOperation getFirstQueuedRequestOperation()
    {
        RequestOperation firstRequestOperation;

        synchronized (REQUEST_OPERATIONS)
        {
            firstRequestOperation = Utilities.getFirstListItem(REQUEST_OPERATIONS);
        }

        return firstRequestOperation;
    }

    /**
     * A null presenter means no dialogs, so the chain is only the system request.
     */
    private static List<Operation> preparePermissionRationaleDialogOperations(Activity activity, RequestPermissionRationaleDialogPresenter presenter, Collection<String> permissions)
    {
        List<Operation> dialogOperations = new LinkedList<>();

        if (presenter == null)
        {
            return dialogOperations;
        }

        for (String permission : permissions)
        {
            boolean shouldShowRequestPermissionRationale = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Only permissions the system says warrant a rationale get a dialog.
                shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
            }

            if (!shouldShowRequestPermissionRationale)
            {
                continue;
            }

            Hook<AsynchronousBlockOperation> hookedDialogOperation = new Hook<>();

            // The dialog step finishes only when the presenter invokes the completion it was
            // given, so the rest of the chain, including the system request, waits for that call.
            AsynchronousBlockOperation dialogOperation = new AsynchronousBlockOperation(() -> activity.runOnUiThread(() -> presenter.presentPermissionRationaleDialog(permission, () ->
            {
                AsynchronousBlockOperation completedDialogOperation = hookedDialogOperation.get();

                if (completedDialogOperation != null)
                {
                    completedDialogOperation.finish();
                }
            })));

            // Clearing the hook on completion makes any later presenter callback do nothing.
            dialogOperation.setCompletion(() -> hookedDialogOperation.set(null));

            hookedDialogOperation.set(dialogOperation);

            dialogOperations.add(dialogOperation);
        }

        return dialogOperations;
    }

    //
    // Nested types
    //

    private static class RequestOperation extends AsynchronousBlockOperation
    {
        /**
         * Keyed by exactly the permissions this operation asked for, each starting false.
         */
        private final Map<String, Boolean> _result;

        //
        // Public accessors
        //

        public synchronized Map<String, Boolean> getResult()
        {
            // Returns the map itself, which the request completion merges into the caller's
            // result.
            return _result;
        }

        //
        // Initialization and destruction
        //

        public RequestOperation(Collection<String> permissions)
        {
            _result = Utilities.newMapWithDefaultValues(permissions, Boolean.FALSE);
        }

        public RequestOperation(Collection<String> permissions, Blocks.Block executionBlock)
        {
            super(executionBlock);

            _result = Utilities.newMapWithDefaultValues(permissions, Boolean.FALSE);
        }

        public RequestOperation(Collection<String> permissions, List<Blocks.Block> executionBlocks)
        {
            super(executionBlocks);

            _result = Utilities.newMapWithDefaultValues(permissions, Boolean.FALSE);
        }

        //
        // Public accessors
        //

        public synchronized void finishWithResult(Map<String, Boolean> result)
        {
            // Only the first result counts; calls after the operation has finished are ignored.
            if (isFinished())
            {
                return;
            }

            updateResult(result);
            super.finish();
        }

        //
        // Private accessors
        //

        private void updateResult(Map<String, Boolean> result)
        {
            // Only keys this operation already holds are updated, so extra permissions in the
            // reported result are ignored and missing or null ones stay false.
            for (String permission : _result.keySet())
            {
                Boolean permissionGranted = result.get(permission);

                if (permissionGranted != null)
                {
                    _result.put(permission, permissionGranted);
                }
            }
        }
    }
}
