package com.dorvano.client.layout;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method of a text with links: a tap on a link hands its URL to openUrl instead of
 * letting the link open it.
 */
public abstract class StartAssistanceBlock extends LinkMovementMethod {

    public abstract void openUrl(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final Layout layout = widget.getLayout();
            if (layout != null) {
                final int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                final int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                final int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                final URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length > 0) {
                    openUrl(links[0].getURL());
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
