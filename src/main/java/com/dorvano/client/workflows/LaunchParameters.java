package com.dorvano.client.workflows;

/**
 * What a workflow screen is opened with: the workflow and, when one is resumed, its execution
 * (null for a new one).
 */
public final class LaunchParameters
{
    public final String workflowId;
    public final String executionId;

    public LaunchParameters(String workflowId, String executionId)
    {
        this.workflowId = workflowId;
        this.executionId = executionId;
    }
}
