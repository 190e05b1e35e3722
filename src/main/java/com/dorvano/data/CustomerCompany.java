package com.dorvano.data;

/**
 * The company a customer's chat runs with, as the chat list names it.
 */
public final class CustomerCompany
{
	private String name;

	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
}
