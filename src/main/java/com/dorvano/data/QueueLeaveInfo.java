package com.dorvano.data;

/**
 * The assistance queue that the customer is asked to confirm leaving.
 */
public final class QueueLeaveInfo
{
	public final String queueCode;

	public QueueLeaveInfo(String queueCode)
	{
		this.queueCode = queueCode;
	}
}
