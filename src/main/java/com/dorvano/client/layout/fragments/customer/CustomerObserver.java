/*
 * A BaseObserver wrapping a target, which the fragment sets as the adapter's RowMarker host.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.adapters.RowMarker;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class CustomerObserver extends BaseObserver implements RowMarker {

	public CustomerObserver(final Object target) {
		super(target);
	}

}
