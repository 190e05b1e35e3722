/*
 * Routes focus changes to one of four handlers picked by kind, casting target to the type that
 * kind needs, so kind and target must be passed as a matching pair.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import textfield.TextFieldIconDelegate;
import textfield.TextFieldMenuDelegate;

import java.lang.ref.WeakReference;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Kinds 0 and 1 hand off to static handlers; kind 1 expects target to be a WeakReference,
        // not the fragment itself.
        switch (this.kind) {
            case 0:
                ExpertChatChannelFragment.onInputFocusChanged((ExpertChatChannelFragment)this.target, view, hasFocus);
                break;
            case 1:
                ExpertCustomerInvitationFragment.onFocusChanged((WeakReference)this.target, view, hasFocus);
                break;
            case 2:
                TextFieldIconDelegate iconDelegate = (TextFieldIconDelegate)this.target;
                // Recomputes the icon from shouldShowIcon and ignores hasFocus.
                iconDelegate.setIconVisible(iconDelegate.shouldShowIcon());
                break;
            // Every kind other than 0, 1 and 2 lands here.
            default:
                TextFieldMenuDelegate menuDelegate = (TextFieldMenuDelegate)this.target;
                menuDelegate.hasFocus = hasFocus;
                menuDelegate.refreshIconState();
                // Losing focus also unchecks the icon and clears menuDirty.
                if (!hasFocus) {
                    menuDelegate.setIconChecked(false);
                    menuDelegate.menuDirty = false;
                }
        }

    }
}
