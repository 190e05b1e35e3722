package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.jackfelle.jfkit.utilities.BaseObserver;

/**
 * The host of the web home: the page's calls (chat, queue, settings, GPS, work instructions) reach
 * the customer activity through it. It holds the activity weakly, as every BaseObserver does, so
 * the fragment that keeps it does not keep a closed activity alive.
 */
public final class CustomerWebHost extends BaseObserver<CustomerActivity>
{
    public CustomerWebHost(CustomerActivity activity)
    {
        super(activity);
    }
}
