/*
 * Reacts to layout changes according to a type. Types 0 and 1 act only when the view's height
 * changed: type 0 updates the ellipsis state of the TextView it is attached to, and type 1 limits
 * its lines. Every other type re-renders the identity QR code through a type-4 CustomerActionBlock
 * on each layout pass, whatever changed.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.View;
import android.widget.TextView;

import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ViewLayoutChangeListener
    implements View.OnLayoutChangeListener
{
    public final int                                        type;
    public final WeakReference<?>                           weakRef;

    public ViewLayoutChangeListener(final WeakReference<?> weakRef, final int type)
    {
        this.type    = type;
        this.weakRef = weakRef;
    }

    @Override
    public void onLayoutChange(
        final View v,
        final int left,
        final int top,
        final int right,
        final int bottom,
        final int oldLeft,
        final int oldTop,
        final int oldRight,
        final int oldBottom)
    {
        switch (type) {
            case 0 -> {
                // Compares heights only. A move or a change of width alone, such as top going from
                // 0 to 10 and bottom from 100 to 110, keeps the height at 100 and does nothing.
                if ((bottom - top) != (oldBottom - oldTop)) {
                    final CustomerHomeFragment                   context;

                    context = (CustomerHomeFragment)Utilities.unwrapObject(weakRef);
                    if (context != null) {
                        // The listener must be attached to a TextView, because the view is cast to
                        // one.
                        context.updateEllipsisState((TextView)v);
                    }
                }

                break;
            }

            case 1 -> {
                if ((bottom - top) != (oldBottom - oldTop)) {
                    final Object                                 context;

                    // Type 1 only checks that the referent still exists; the static limitTextLines
                    // works on the view alone.
                    context = weakRef.get();
                    if (context != null) {
                        CustomerHomeFragment.limitTextLines((TextView)v);
                    }
                }

                break;
            }

            default -> {
                // Has no size check, so it runs on every layout pass. A collected fragment reaches
                // Utilities.ifLet as null.
                Utilities.ifLet(
                    (CustomerIdentitySharingFragment)weakRef.get(),
                    new CustomerActionBlock(4),
                    null);
            }
        }
    }
}
