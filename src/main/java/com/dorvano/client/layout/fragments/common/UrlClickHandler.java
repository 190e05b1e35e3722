package com.dorvano.client.layout.fragments.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.dispatch.Logger2;

/**
 * Opens a tapped link of an agreement in the app that shows it; with no such app the tap only
 * logs.
 */
public final class UrlClickHandler
{
    public final void onUrlClick(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException error)
        {
            Logger2.error("UrlClickHandler", "No app opens the link.");
        }
    }
}
