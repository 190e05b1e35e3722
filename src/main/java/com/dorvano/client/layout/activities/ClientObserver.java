/*
 * Reacts to persistence-store events as a BaseObserver. Clearing and loading only touch the
 * AppConstantsProvider singleton. An update builds an ActivityDispatchBlock of kind 15 and hands
 * it to the inherited v method with a null second argument.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.persistence.PersistenceTarget;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Lazy;

public final class ClientObserver extends BaseObserver implements PersistenceTarget
{
    @Override
    public final void onStoreCleared()
    {
        // Only makes sure the provider instance exists.
        AppConstantsProvider.getInstance();
    }


    @Override
    public final void onStoreUpdated(Lazy onDataRetrieved, Lazy onUpdateDetected)
    {
        // A fresh block is built for each update, so no dispatch state carries over between
        // updates.
        ActivityDispatchBlock setDataActionDispatchBlock = new ActivityDispatchBlock(15);
        v(setDataActionDispatchBlock, null);
    }


    @Override
    public final void onStoreLoaded(Lazy lazyBlock)
    {
        // Only makes sure the provider instance exists.
        AppConstantsProvider.getInstance();
    }


    /**
     * The observed object goes straight to BaseObserver, and no other state is kept here.
     */
    public ClientObserver(Object observedObject)
    {
        super(observedObject);
    }
}
