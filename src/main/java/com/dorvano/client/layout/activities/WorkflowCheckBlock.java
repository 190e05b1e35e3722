/*
 * Handles the success result of a workflow lookup for a CustomerActivity, with the mode fixing how
 * the result is read. Mode 0 receives a Boolean saying whether the workflow exists, and if so
 * opens it with the message as the first argument to openWorkflows. Other modes receive a
 * WorkflowExecution and open it with the message as the second argument, but only if it has not
 * been submitted. When a check fails, the block logs it and posts a priority error string instead.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.R;
import com.dorvano.data.WorkflowExecution;
import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.Logger2;

public final class WorkflowCheckBlock implements Blocks.SuccessBlock
{
    public final int mode;
    public final CustomerActivity activity;
    public final String message;

    public WorkflowCheckBlock(final CustomerActivity activity, final String message, final int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void a_5(Object value)
    {
        switch(mode)
        {
            case 0:
                int NONE = CustomerActivity.NONE;
                // Unboxing a null result here throws NullPointerException.
                final Boolean exists = (Boolean)value;
                if (exists)
                {
                    activity.openWorkflows(message, null);
                }
                else
                {
                    Logger2.logWarning(activity, "Workflow doesn't exist.");
                    activity.postWithPriority(R.string.chat_message_error_workflow_not_found);
                }
                break;
            default:
                NONE = CustomerActivity.NONE;
                final WorkflowExecution workflowExecution = (WorkflowExecution)value;
                // Only unsubmitted executions are reopened; a submitted one gets an error message
                // instead.
                if (!workflowExecution.isSubmitted)
                {
                    activity.openWorkflows(null, message);
                }
                else
                {
                    Logger2.logInfo(activity, "Workflow execution has already been submitted.");
                    activity.postWithPriority(R.string.chat_message_error_workflow_execution_already_submitted);
                }
                break;
        }
    }
}
