/*
 * Receives the result of a request for Company data and hands it back to the fragment after a
 * delay. Both outcomes are scheduled with BackgroundExecutor.runDelayed, using the interval
 * converted to milliseconds. Success passes the Company array and the tag. Failure passes only the
 * tag; the error object itself is not forwarded. The fragment is held strongly until the delayed
 * task runs.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.Company;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.TimeInterval;

import media.codec.TaskRunnable;
import utils.BackgroundExecutor;

public final class RetryCallback implements Blocks.SuccessBlock, Blocks.FailureBlock
{
	public final CustomerCompanySelectionFragment fragment;
	public final TimeInterval interval;
	public final String tag;

	public RetryCallback(CustomerCompanySelectionFragment fragment, String tag, TimeInterval interval)
	{
		this.fragment = fragment;
		this.tag = tag;
		this.interval = interval;
	}

	// Both outcomes are handed back to the fragment after the configured delay.
	@Override
	public void i(Throwable error)
	{
		// Uses app.runtime.TaskRunnable with code 23, not the media.codec TaskRunnable imported
		// for the success path.
		BackgroundExecutor.runDelayed(new app.runtime.TaskRunnable(this.fragment, 23, this.tag), this.interval.toMilliseconds());
	}

	@Override
	public void a_5(Object value)
	{
		// The value must be a Company[]; any other type throws ClassCastException here, before
		// anything is scheduled.
		Company[] data = (Company[]) value;

		BackgroundExecutor.runDelayed(new TaskRunnable(14, this.fragment, data, this.tag), this.interval.toMilliseconds());
	}
}
