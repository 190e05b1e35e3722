/*
 * Puts margins back to their base spacing and drops any inset space MarginConsumer added, since
 * that class only lets margins grow. Kinds 0 and 1 set the start and end of a LinearLayout or
 * TextView to ChatRoomFragment's horizontal margin; any other kind sets all four margins of a
 * ConstraintLayout to IndicatorFragment's content padding. The view must match its kind, and the
 * argument must be a ViewGroup.MarginLayoutParams, as both are cast without checks.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.expert.IndicatorFragment;

import java.util.function.Consumer;

public final class MarginResetConsumer implements Consumer {

    public final int kind;
    public final IndicatorFragment fragment;
    public final View view;

    public MarginResetConsumer(final IndicatorFragment fragment, final View view, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void accept(final Object ignored) {
        switch ( this.kind ) {
            case 0: {
                final LinearLayout layout = (LinearLayout) this.view;
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ignored;
                final Context context = layout.getContext();
                final int padding = ChatRoomFragment.getHorizontalMargin(context);
                // Only the horizontal pair is reset; top and bottom margins keep whatever they
                // had.
                params.setMarginEnd(padding);
                params.setMarginStart(padding);
                break;
            }

            case 1: {
                final TextView view = (TextView) this.view;
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ignored;
                final Context context = view.getContext();
                final int padding = ChatRoomFragment.getHorizontalMargin(context);
                params.setMarginEnd(padding);
                params.setMarginStart(padding);
                break;
            }

            default:{
                final ConstraintLayout layout = (ConstraintLayout) this.view;
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ignored;
                final Context context = layout.getContext();
                final int padding = IndicatorFragment.getContentPadding(context);
                // Unlike MarginConsumer's matching case, this also sets the top margin, which that
                // case never changes.
                params.setMargins(padding, padding, padding, padding);
            }
        }
    }
}
