/*
 * Consumer passed to ViewUtils.updateLayoutParams that sets all four margins of a
 * ViewGroup.MarginLayoutParams to IndicatorFragment.getContentPadding for the stored layout's
 * context. Every kind, the default branch included, runs the same statement, so kind does not
 * change the result. CustomerIdentitySharingFragment uses kind 0 from applyComposerPadding.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.expert.IndicatorFragment;

import java.util.function.Consumer;

public final class MarginConsumer implements Consumer {

    /**
     * Picks a switch branch; any int is accepted, since unknown values fall to the default.
     */
    public final int kind;
    public final IndicatorFragment fragment;
    /**
     * Only its context is used, to look up the content padding.
     */
    public final ConstraintLayout layout;

    @Override
    public final void accept(Object obj) {
        // The argument must be a ViewGroup.MarginLayoutParams, or the cast throws
        // ClassCastException.
        switch (this.kind) {
            // getContentPadding is called once per side with the same context, so all four margins
            // get the same value. For example, a padding of 16 gives margins of 16, 16, 16, 16.
            case 0:
                ((ViewGroup.MarginLayoutParams) obj).setMargins(IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()));
                return;
            case 1:
                ((ViewGroup.MarginLayoutParams) obj).setMargins(IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()));
                return;
            case 2:
                ((ViewGroup.MarginLayoutParams) obj).setMargins(IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()));
                return;
            case 3:
                ((ViewGroup.MarginLayoutParams) obj).setMargins(IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()));
                return;
            default:
                ((ViewGroup.MarginLayoutParams) obj).setMargins(IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()), IndicatorFragment.getContentPadding(this.layout.getContext()));
                return;
        }
    }

    public MarginConsumer(IndicatorFragment customerIdentitySharingFragment, ConstraintLayout constraintLayout, int kind) {
        this.kind = kind;
        this.fragment = customerIdentitySharingFragment;
        this.layout = constraintLayout;
    }
}
