/*
 * Reacts to a connection change and to a reset in the same way, passing a type-0
 * CustomerActionBlock to v. That block's a_5 queues a DelayedRefreshTask on a
 * CustomerHomeFragment. The connected flag is ignored.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ManagerListener;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class CustomerStateObserver
    extends BaseObserver
    implements ManagerListener
{
    public CustomerStateObserver(final Object observable)
    {
        super(observable);
    }

    @Override
    public void onConnectionChanged(final AppLifecycleManager manager, final boolean connected)
    {
        v(new CustomerActionBlock(0), null);
    }

    @Override
    public void onReset()
    {
        v(new CustomerActionBlock(0), null);
    }
}
