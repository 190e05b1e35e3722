package com.dorvano.data;

/**
 * Reply of the server when a customer enters a company's queue: the company and group names, the
 * operator who will take the call (when known) and how many operators are on duty.
 */
public final class CompanyInfo
{
	private final String companyName;
	private final String groupName;
	private final String operatorFirstName;
	private final String operatorLastName;
	private final Integer operatorsCount;

	public CompanyInfo(String companyName, String groupName, String operatorFirstName, String operatorLastName, Integer operatorsCount)
	{
		this.companyName = companyName;
		this.groupName = groupName;
		this.operatorFirstName = operatorFirstName;
		this.operatorLastName = operatorLastName;
		this.operatorsCount = operatorsCount;
	}
}
