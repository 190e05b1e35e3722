package com.dorvano.data;

/**
 * A chat session's place among its company's waiting sessions (see Router).
 */
public final class Positioning
{
	private int position;
	private int count;

	public int getPosition() { return this.position; }
	public void setPosition(int position) { this.position = position; }

	public int getCount() { return this.count; }
	public void setCount(int count) { this.count = count; }
}
