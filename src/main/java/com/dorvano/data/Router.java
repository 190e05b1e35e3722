package com.dorvano.data;

/**
 * Where a company's waiting chat rooms stand: the position reached and the number waiting, fetched
 * once per company and copied onto each of its sessions' Positioning.
 */
public final class Router
{
	private final int position;
	private final int count;

	public Router(int position, int count)
	{
		this.position = position;
		this.count = count;
	}

	public int getPosition() { return this.position; }

	public int getCount() { return this.count; }
}
