/*
 * Wraps an observed object in a BaseObserver that also serves as an IdentityHost, adding no
 * members of its own.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.customer.IdentityHost;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ActivityObserver extends BaseObserver implements IdentityHost
{

    public ActivityObserver(Object observedObject)
    {
        super(observedObject);
    }
}
