package com.dorvano.client.layout.fragments.common;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Click listener of an agreement row that keeps the row only weakly; once the row is gone a click
 * does nothing. Action 3 toggles the row's check box.
 */
public final class WeakViewClickListener implements View.OnClickListener
{
    public final WeakReference<AgreementRowHolder> holderRef;

    public final int action;

    public WeakViewClickListener(WeakReference<AgreementRowHolder> holderRef, int action)
    {
        this.holderRef = holderRef;
        this.action = action;
    }

    @Override
    public final void onClick(View view)
    {
        AgreementRowHolder holder = this.holderRef.get();
        if (holder != null && this.action == 3)
        {
            AgreementRowHolder.toggleChecked(view, holder);
        }
    }
}
