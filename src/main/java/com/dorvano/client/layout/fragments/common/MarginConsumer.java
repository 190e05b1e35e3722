/*
 * Widens a view's margins so its content clears the given insets plus a base spacing. Kinds 0 and
 * 1 add ChatRoomFragment's horizontal margin on the start and end of a LinearLayout or TextView;
 * any other kind adds IndicatorFragment's content padding on the bottom, left and right of a
 * ConstraintLayout. The view must have the type its kind expects, and accept must receive a
 * ViewGroup.MarginLayoutParams, since both are cast without a check. MarginResetConsumer sets the
 * same margins back to the base spacing alone.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;

import java.util.function.Consumer;

public final class MarginConsumer implements Consumer {

    public final int kind;
    public final IndicatorFragment fragment;
    public final View view;
    public final Insets insets;

    public MarginConsumer(final IndicatorFragment fragment, final View view, final Insets insets, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
        this.insets = insets;
    }

    @Override
    public void accept(final Object ignored) {
        switch ( this.kind ) {
            case 0: {
                final LinearLayout layout = (LinearLayout) this.view;
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ignored;
                final Context context = layout.getContext();
                final int padding = ChatRoomFragment.getHorizontalMargin(context);
                // Math.max only ever grows a margin: with marginEnd 16, insets.right 24 and
                // padding 16 the result is 40, and a later call with insets.right 0 leaves 40 in
                // place.
                params.setMarginEnd(Math.max(params.getMarginEnd(), insets.right + padding));
                params.setMarginStart(Math.max(params.getMarginStart(), padding + insets.left));
                break;
            }

            case 1: {
                final TextView view = (TextView) this.view;
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ignored;
                final Context context = view.getContext();
                final int padding = ChatRoomFragment.getHorizontalMargin(context);
                params.setMarginEnd(Math.max(params.getMarginEnd(), insets.right + padding));
                params.setMarginStart(Math.max(params.getMarginStart(), padding + insets.left));
                break;
            }

            default:{
                final ConstraintLayout layout = (ConstraintLayout) this.view;
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ignored;
                final Context context = layout.getContext();
                final int padding = IndicatorFragment.getContentPadding(context);
                // The top margin is left alone. Unlike kinds 0 and 1, this case sets absolute left
                // and right margins rather than start and end, so they do not swap in
                // right-to-left layouts.
                params.bottomMargin = Math.max(params.bottomMargin, insets.bottom + padding);
                params.leftMargin = Math.max(params.leftMargin, insets.left + padding);
                params.rightMargin = Math.max(params.rightMargin, padding + insets.right);
            }
        }
    }
}
