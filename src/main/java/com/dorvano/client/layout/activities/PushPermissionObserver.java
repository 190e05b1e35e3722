/*
 * Passes each permission change to the inherited v method as a FlagOption built from the granted
 * flag and the value 3, with null as the second argument.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.persistence.PersistenceTarget;
import app.bridge.FlagOption;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class PushPermissionObserver extends BaseObserver implements PersistenceTarget {

    public PushPermissionObserver(Object context) {
        super(context);
    }

    @Override
    public final void onPermissionChanged(boolean granted) {
        v(new FlagOption(granted, 3), null);
    }
}
