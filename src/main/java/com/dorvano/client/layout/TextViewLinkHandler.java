/*
 * Turns a finger lift on a TextView into a callback carrying the URL of the link under it, instead
 * of the default link handling.
 */
package com.dorvano.client.layout;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class TextViewLinkHandler extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only the lift is intercepted; down and move events keep the default LinkMovementMethod
        // behaviour.
        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        final int eventX = (int) event.getX();
        final int eventY = (int) event.getY();
        // Touch coordinates are moved into the text layout's own space by removing padding and
        // adding scroll, so the right line and character offset are found.
        final int x = eventX - widget.getTotalPaddingLeft();
        final int y = eventY - widget.getTotalPaddingTop();
        final int viewScrollX = x + widget.getScrollX();
        final int viewScrollY = y + widget.getScrollY();

        final Layout layout = widget.getLayout();
        final int line = layout.getLineForVertical(viewScrollY);
        final int off = layout.getOffsetForHorizontal(line, viewScrollX);
        URLSpan[] urlSpans = buffer.getSpans(off, off, URLSpan.class);
        if (urlSpans.length != 0) {
            String url = urlSpans[0].getURL();
            if (url != null) {
                onLinkClick(url);
            }
        }

        // The lift is reported as consumed even when no link was hit.
        return true;
    }

    public abstract void onLinkClick(String url);
}
