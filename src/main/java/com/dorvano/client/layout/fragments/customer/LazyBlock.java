/*
 * A callback that routes its stored Lazy by switchingOn, using the object passed to a_5. Depending
 * on the mode, it shows companies, defers work to the home fragment, sets accounts, or forwards
 * the Lazy to a PersistenceTarget. The object must have the type its mode casts to, or a_5 throws
 * ClassCastException.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.PersistenceTarget;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;

import java.util.List;

public final class LazyBlock implements BaseObserver.ExecutionBlock, Observers.NotificationBlock {
    public final int switchingOn;
    public final Lazy lazy;

    public LazyBlock(final Lazy ptr, final int switchingOn) {
        this.switchingOn = switchingOn;

        this.lazy = ptr;
    }

    @Override
    public final void a_5(final Object ptr) {
        switch (switchingOn) {
            case 0: {
                final CustomerCompanySelectionFragment me = (CustomerCompanySelectionFragment) ptr;

                // lazy.get() is called only when the view is loaded and favorites mode is on;
                // otherwise nothing happens.
                final boolean shouldDisplay = me.isViewLoaded() && me.isFavoritesMode();
                if (shouldDisplay) {
                    final List displayedCompanies = (List) lazy.get();
                    me.showCompanies(displayedCompanies);
                }
                break;
            }
            case 1: {
                final CustomerHomeFragment me = (CustomerHomeFragment) ptr;

                // Modes 1 and 2 differ only in the mode given to LazyDispatchRunnable, 0 or 1, and
                // both pass the work through runWhenReady.
                me.runWhenReady(new LazyDispatchRunnable(me, lazy, 0));
                break;
            }
            case 2: {
                final CustomerHomeFragment me = (CustomerHomeFragment) ptr;

                me.runWhenReady(new LazyDispatchRunnable(me, lazy, 1));
                break;
            }
            case 3: {
                final CustomerIdentitySelectionFragment me = (CustomerIdentitySelectionFragment) ptr;

                // The Lazy's value is cast to a raw List, with no check of its element type.
                me.setAccounts((List) lazy.get());
                break;
            }
            case 4: {
                // Modes 4 and 5, and any value outside 0 to 7, call fetchData; modes 6 and 7 call
                // updateData.
                final PersistenceTarget me = (PersistenceTarget) ptr;
                final Lazy ptr2 = lazy;

                me.fetchData(ptr2);
                break;
            }
            case 5: {
                final PersistenceTarget me = (PersistenceTarget) ptr;
                final Lazy ptr2 = lazy;

                me.fetchData(ptr2);
                break;
            }
            case 6: {
                final PersistenceTarget me = (PersistenceTarget) ptr;
                final Lazy ptr2 = lazy;

                me.updateData(ptr2);
                break;
            }
            case 7: {
                final PersistenceTarget me = (PersistenceTarget) ptr;
                final Lazy ptr2 = lazy;

                me.updateData(ptr2);
                break;
            }
            default: {
                final PersistenceTarget me = (PersistenceTarget) ptr;
                final Lazy ptr2 = lazy;

                me.fetchData(ptr2);
                break;
            }
        }
    }

    public LazyBlock(final Lazy ptr, final Lazy other, final int switchingOn) {
        this.switchingOn = switchingOn;

        this.lazy = ptr;
    }

}
