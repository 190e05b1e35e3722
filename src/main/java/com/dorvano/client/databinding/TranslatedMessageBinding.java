package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * A text message row with its original and translated texts, the included quote and the sender's
 * and receiver's metadata.
 */
public abstract class TranslatedMessageBinding extends ViewDataBinding {

    public final MessageMetadataBinding metadataSender;
    public final ImageView originalLanguageImage;
    public final TextView originalTextLabel;
    public final LinearLayout originalTextRow;
    public final MessageMetadataBinding metadataReceiver;
    public final ComposerQuoteBinding quoteBinding;
    public final ImageView translatedLanguageImage;
    public final TextView translatedTextLabel;
    public final LinearLayout translatedTextRow;

    public TranslatedMessageBinding(DataBindingComponent _bindingComponent, View _root,
            MessageMetadataBinding metadataSender, ImageView originalLanguageImage, TextView originalTextLabel,
            LinearLayout originalTextRow, MessageMetadataBinding metadataReceiver, ComposerQuoteBinding quoteBinding,
            ImageView translatedLanguageImage, TextView translatedTextLabel, LinearLayout translatedTextRow) {
        super(_bindingComponent, _root, 3);
        this.metadataSender = metadataSender;
        this.originalLanguageImage = originalLanguageImage;
        this.originalTextLabel = originalTextLabel;
        this.originalTextRow = originalTextRow;
        this.metadataReceiver = metadataReceiver;
        this.quoteBinding = quoteBinding;
        this.translatedLanguageImage = translatedLanguageImage;
        this.translatedTextLabel = translatedTextLabel;
        this.translatedTextRow = translatedTextRow;
    }
}
