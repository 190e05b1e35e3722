package com.dorvano.client.layout.fragments.common;

import android.text.method.LinkMovementMethod;

import java.lang.ref.WeakReference;

/**
 * Lets the links of an agreement row's text be tapped (each is a ClickableUrlSpan); the row is
 * kept only weakly.
 */
public final class LinkMovementHandler extends LinkMovementMethod
{
    public final WeakReference<AgreementRowHolder> holderRef;

    public LinkMovementHandler(AgreementRowHolder holder, WeakReference<AgreementRowHolder> holderRef)
    {
        this.holderRef = holderRef;
    }
}
