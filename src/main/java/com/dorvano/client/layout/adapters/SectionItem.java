/*
 * Collapsible section row with view type 1; the label identifies it and the collapsed flag marks
 * changes.
 */
package com.dorvano.client.layout.adapters;

public final class SectionItem
		extends AdapterItem
{
	public final boolean collapsed;
	public final String label;

	public SectionItem(String label, boolean collapsed) {
		super(1);
		this.collapsed = collapsed;
		this.label = label;
	}
}
