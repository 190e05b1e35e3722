/*
 * Base for adapter rows, holding the fixed view type that diffing compares first.
 */
package com.dorvano.client.layout.adapters;

public abstract class AdapterItem {

	public final int viewType;

	public AdapterItem(int viewType) {
		this.viewType = viewType;
	}
}
