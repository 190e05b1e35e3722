package com.dorvano.client.layout.fragments.common;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in an agreement's text; a tap hands its URL to the handler.
 */
public final class ClickableUrlSpan extends ClickableSpan
{
    public final String url;

    public final UrlClickHandler handler;

    public ClickableUrlSpan(String url, UrlClickHandler handler)
    {
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void onClick(View widget)
    {
        this.handler.onUrlClick(widget.getContext(), this.url);
    }
}
