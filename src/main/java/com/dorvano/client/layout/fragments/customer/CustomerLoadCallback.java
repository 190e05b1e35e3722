/*
 * Handles the outcome of a customer search and hands the follow-up work to the background
 * executor. On success it schedules JobRunnable 13 with the fragment, the loaded
 * AssistanceQueueLists and the filter; on failure it schedules TaskRunnable 22 with the error
 * instead. The filter captured when the callback was built travels with both outcomes.
 */
package com.dorvano.client.layout.fragments.customer;

import jobs.JobRunnable;
import runtime.TaskRunnable;
import utils.BackgroundExecutor;

import com.dorvano.data.AssistanceQueueLists;
import com.jackfelle.jfkit.data.Blocks;

public final class CustomerLoadCallback
    implements Blocks.SuccessBlock,
               Blocks.FailureBlock
{
    public final CustomerSearchFragment                     holder;
    public final String                                     filter;

    public CustomerLoadCallback(final CustomerSearchFragment holder, final String filter)
    {
        this.holder = holder;
        this.filter = filter;
    }

    @Override
    public void a_5(final Object value)
    {
        BackgroundExecutor.execute(new JobRunnable(13, holder, (AssistanceQueueLists)value, filter));
    }

    @Override
    public void i(final Throwable error)
    {
        BackgroundExecutor.execute(new TaskRunnable(holder, error, filter, 22));
    }
}
