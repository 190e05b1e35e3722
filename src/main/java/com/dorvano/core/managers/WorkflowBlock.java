/*
 * Routes workflow token and count results between CustomerCoreManager and its listeners. On
 * success, a_5 passes a JWT token or a count to static manager handlers, asks the manager to fetch
 * counts for a staff ID, or calls onClosed or onReset on a ManagerListener. On failure, i logs and
 * fails the pending token completions, reports a count error, or notifies the count completions
 * with a ResultBlock of kind 7 that carries the error.
 */
package com.dorvano.core.managers;

import com.dorvano.data.Customer;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;

import app.dispatch.Logger2;

public final class WorkflowBlock
        implements Blocks.SuccessBlock,
                Blocks.FailureBlock,
                Observers.NotificationBlock
{
    public final int kind;
    public final CustomerCoreManager manager;

    public WorkflowBlock(CustomerCoreManager manager, int kind)
    {
        this.kind = kind;
        this.manager = manager;
    }

    /**
     * Only the manager is kept. The customer argument is ignored and the kind is fixed at 2.
     */
    public WorkflowBlock(CustomerCoreManager manager, Customer customer)
    {
        this.kind = 2;
        this.manager = manager;
    }

    /**
     * Only the manager is kept. The name and id arguments are ignored and the kind is fixed at 3.
     */
    public WorkflowBlock(CustomerCoreManager manager, String name, String id)
    {
        this.kind = 3;
        this.manager = manager;
    }

    /**
     * Only the manager is kept, and kind 9 has no branch of its own, so it takes the default in
     * both a_5 and i.
     */
    public WorkflowBlock(CustomerCoreManager customerCoreManager, int orgID, int engID)
    {
        this.kind = 9;
        this.manager = customerCoreManager;
    }

    /**
     * Each cast must match what the caller passes for that kind, otherwise a ClassCastException is
     * thrown. Kinds 1, 5, 7 and any unlisted value fall to the default and expect a
     * ManagerListener.
     */
    @Override public void a_5(Object value)
    {
        switch (this.kind) {
            case 0:
                String token = (String)value;
                CustomerCoreManager.onWorkflowsJwtTokenUpdated(this.manager, token);
                break;

            case 2:
                ManagerListener l = (ManagerListener)value;
                l.onClosed();
                break;

            case 3:
                ManagerListener listener = (ManagerListener) value;
                break;

            case 4:
                String staffID = (String) value;
                // The staff ID arrives as the success value and starts a new count fetch on the
                // same manager.
                this.manager.fetchWorkflowsCount(staffID);
                break;

            case 6:
                Integer count = (Integer)value;
                CustomerCoreManager.onWorkflowsCountUpdated(this.manager, count);
                break;

            case 1:
            case 5:
            case 7:
            default:
                ManagerListener listener_2 = (ManagerListener)value;
                listener_2.onReset();
                break;
        }
    }

    @Override public void i(Throwable error)
    {
        Throwable error_2;

        switch (this.kind) {
            case 1:
                error_2 = error;
                CustomerCoreManager coreManager = this.manager;
                Logger2.logError(coreManager,
                        "Failed to update workflows JWT token.");
                coreManager.failWorkflowsTokenCompletions(error_2);
                break;

            // Kind 5 reports the count error without logging, unlike kind 7.
            case 5:
                this.manager.onWorkflowsCountError(error);
                break;

            case 7:
                error_2 = error;
                CustomerCoreManager manager = this.manager;
                Logger2.logError(manager,
                        "Failed to update workflows count.");
                manager.onWorkflowsCountError(error_2);
                break;

            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
            default:
                // Every kind without its own failure branch, including 9 from the int constructor,
                // ends here.
                ResultBlock result = new ResultBlock(7, error);
                this.manager.notifyWorkflowsCountCompletions(result);
                break;
        }
    }

}
