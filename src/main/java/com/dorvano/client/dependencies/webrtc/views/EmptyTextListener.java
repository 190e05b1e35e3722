/*
 * Text input listener whose onText callback takes no action on the edited text.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.widget.EditText;

import dialogs.TextInputListener;

public final class EmptyTextListener implements TextInputListener
{

    @Override
    public final void onText(EditText editText)
    {
        // Local variables
        int count = BoardView.DEFAULT_VALUE;
    }
}
