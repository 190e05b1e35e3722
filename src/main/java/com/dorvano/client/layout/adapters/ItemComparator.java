/*
 * Orders list items of three kinds chosen by sortMode: participant items by department and then
 * expert name, session items by session name, and, for any other mode, Company objects by name and
 * then code. Every comparison goes through the given Collator, so its strength decides whether
 * case or accent differences count. The items are cast without checks, so each list must hold only
 * the kind matching the mode.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.Company;

import java.text.Collator;
import java.util.Comparator;

public final class ItemComparator implements Comparator
{
	public final Collator collator;
	/**
	 * 1 if sort {@link SessionItem SessionItems} by name, 0 if {@link ParticipantItem ParticipantItems} by department and name
	 */
	public final int sortMode;

	public ItemComparator(Collator collator, int sortMode)
	{
		this.sortMode = sortMode;
		this.collator = collator;
	}

	@Override
	public final int compare(Object o1, Object o2)
	{
		switch (sortMode)
		{
			case 0:
				ParticipantItem i1 = (ParticipantItem) o1;
				ParticipantItem i2 = (ParticipantItem) o2;
				AssistanceQueueExpert p1 = i1.participant;
				AssistanceQueueExpert p2 = i2.participant;
				String groupLabel1 = p1.department;
				String groupLabel2 = p2.department;
				int result = collator.compare(groupLabel1, groupLabel2);
				// Expert names only break ties between equal departments.
				return result == 0 ? collator.compare(p1.expertName, p2.expertName) : result;
			case 1:
				SessionItem si1 = (SessionItem) o1;
				SessionItem si2 = (SessionItem) o2;
				String name1 = si1.session.name;
				String name2 = si2.session.name;
				return collator.compare(name1, name2);
			default:
				Company co1 = (Company) o1;
				Company co2 = (Company) o2;
				String sortName1 = co1.name;
				String sortName2 = co2.name;
				// Null company names become empty strings before collation, so two unnamed
				// companies compare equal and are ordered by code.
				sortName1 = sortName1 == null ? "" : sortName1;
				sortName2 = sortName2 == null ? "" : sortName2;
				result = collator.compare(sortName1, sortName2);
				return result == 0 ? collator.compare(co1.code, co2.code) : result;
		}
	}
}
