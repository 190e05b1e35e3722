/*
 * Exposes the views of a chat message row, including three nested bindings (two for metadata
 * blocks and one for a quote block), so callers reach them without id lookups.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ChatMessageBinding extends ViewDataBinding {

    /**
     * These three are bindings of included layouts, so the concrete class has to register them as
     * contained and forward invalidation and execution to them.
     */
    @NonNull
    public final MessageMetadataBinding contentOriginal;
    @NonNull
    public final MessageMetadataBinding contentTranslated;
    @NonNull
    public final ComposerQuoteBinding contentQuote;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView image;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final TextView textLabel;

    public ChatMessageBinding(DataBindingComponent _bindingComponent, View _root, ConstraintLayout rootLayout, View divider, ImageView image, MessageMetadataBinding contentOriginal, MessageMetadataBinding contentTranslated, ComposerQuoteBinding contentQuote, TextView textLabel, TextView titleLabel) {
        // Passes 3 as the number of observable local fields the base class tracks; the parameters
        // come in a different order from the fields, so a subclass must pass each slot by
        // position.
        super(_bindingComponent, _root, 3);
        this.contentOriginal = contentOriginal;
        this.contentTranslated = contentTranslated;
        this.rootLayout = rootLayout;
        this.contentQuote = contentQuote;
        this.divider = divider;
        this.image = image;
        this.titleLabel = titleLabel;
        this.textLabel = textLabel;
    }
}
