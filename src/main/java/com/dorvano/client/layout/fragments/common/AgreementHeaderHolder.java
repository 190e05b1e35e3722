/*
 * Holds the header row of the agreement list: a single text label that shows the title, colored
 * from LayoutResourcesFactory, with horizontal insets applied as padding.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.BaseTextLabelBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;

import androidx.core.graphics.Insets;

import utils.ViewUtils;

public final class AgreementHeaderHolder
        extends RecyclerView.ViewHolder
{
    /**
     * Last padding applied; it starts as Insets.NONE, so setting NONE again does no work.
     */
    private Insets                  padding;

    @NonNull
    private final BaseTextLabelBinding    binding;

    public AgreementHeaderHolder(@NonNull BaseTextLabelBinding binding)
    {
        super(binding.getRoot());
        this.binding = binding;
        this.padding = Insets.NONE;
    }

    /**
     * Called on each bind, so colors follow the current context.
     */
    public final void bindStyles()
    {
        View view = this.itemView;
        Context context = view.getContext();
        ViewUtils.setTextColor(
                binding.textLabel,
                LayoutResourcesFactory.getTitleTextColor(context)
        );
        ViewUtils.setBackgroundColor(
                view,
                LayoutResourcesFactory.getBackgroundColor(context)
        );
    }

    public final void setContentPadding(Insets padding)
    {
        // Only the left and right insets are used, with top and bottom padding set to 0, and
        // repeating the same insets does no layout work.
        if (!this.padding.equals(padding))
        {
            this.padding = padding;
            this.itemView.setPadding(
                    padding.left,
                    0,
                    padding.right,
                    0
            );
        }
    }

    public final void setTitle(@Nullable String title)
    {
        // A null title leaves the label empty.
        binding.textLabel.setText(title);
    }
}
