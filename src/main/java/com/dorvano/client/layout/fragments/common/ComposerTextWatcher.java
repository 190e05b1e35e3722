/*
 * Watches the composer text. Every change is handed, with the full text, to a FocusListener of
 * kind 1 on the BackgroundExecutor, and a text ending in a newline is treated as a submission. The
 * fragment is reached through the weak reference passed in.
 */
package com.dorvano.client.layout.fragments.common;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvano.client.databinding.ChatComposerBinding;

import utils.BackgroundExecutor;

import java.lang.ref.WeakReference;

public final class ComposerTextWatcher
        implements TextWatcher
{
    final ChatRoomFragment  chat;

    final WeakReference   chatRef;

    public ComposerTextWatcher(ChatRoomFragment fragment, WeakReference weakFragment)
    {
        this.chat   = fragment;
        this.chatRef    = weakFragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        ChatRoomFragment fragment = (ChatRoomFragment) chatRef.get();
        // Once the fragment is collected, changes are ignored.
        if (fragment == null)
        {
            return;
        }
        final String text = editable.toString();
        BackgroundExecutor.execute(new FocusListener(
                fragment,
                1,
                text
        ));
        // A trailing newline submits the composed text.
        if (text.endsWith("\n"))
        {
            ChatComposerBinding binding = fragment.binding;
            if (binding != null)
            {
                // The field is cleared before the text is passed on; trim drops the newline and
                // surrounding spaces, so "hello \n" becomes "hello".
                binding.textField.setText(null);
            }
            fragment.setComposerText(text.trim());
        }
    }
}
