package com.dorvano.client.layout.fragments.common;

import android.graphics.Rect;
import android.view.View;

/**
 * With focus navigation on, a check box that gains focus is scrolled into view, so the row being
 * read is the one on screen.
 */
public final class CheckboxFocusListener implements View.OnFocusChangeListener
{
    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
        {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), false);
        }
    }
}
