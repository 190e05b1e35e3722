/*
 * Holds a header row with a title and a text line, each hidden when empty and coloured from
 * LayoutResourcesFactory once at creation. The setters touch views only on change, and
 * onStateChanged turns an Insets state into horizontal padding.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.TitleTextBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;

import java.util.Objects;
import java.util.Optional;

import androidx.core.graphics.Insets;
import utils.ResourceUtils;
import utils.ViewUtils;

public final class QueueHeaderViewHolder extends StatefulViewHolder {

    private final TitleTextBinding binding;
    /**
     * Both texts start empty, not null, because bindText calls isEmpty and needs a non-null
     * string; the setters pass their argument straight through, so null must not be set either.
     */
    private String subtitle = "";
    private String title = "";
    public QueueHeaderViewHolder(final TitleTextBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        bindText(binding.title, title);
        bindText(binding.text, subtitle);
        final Context context = itemView.getContext();
        final Integer textColor = LayoutResourcesFactory.getTextColor(context);
        final Integer titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
        ViewUtils.setTextColor(binding.text, textColor);
        ViewUtils.setTextColor(binding.title, titleTextColor);
    }

    /**
     * Empty text is GONE rather than INVISIBLE, so an absent line takes no space.
     */
    public static void bindText(final TextView textView,
                                final String text) {
        textView.setText(text);
        textView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStateChanged(final Insets state) {
        final View view = binding.getRoot();
        final int margin =
                Optional.ofNullable(ResourceUtils.getDimension(itemView.getContext(),
                                                                      R.dimen.customer_assistance_queue_selection_row_header_padding))
                                              .map(Math::round)
                .orElse(0);
        // Padding is set to inset plus margin without comparing to the current value: insets.left
        // 24 with margin 16 gives 40, and a later inset of 0 gives 16.
        final int newPaddingStart = state.left + margin;
        final int newPaddingEnd = margin + state.right;
        view.setPadding(newPaddingStart, view.getPaddingTop(), newPaddingEnd,
                        view.getPaddingBottom());
    }

    public void setSubtitle(final String subtitle) {
        if (!Objects.equals(this.subtitle, subtitle)) {
            this.subtitle = subtitle;
            bindText(binding.text, subtitle);
        }
    }

    public void setTitle(final String title) {
        if (!Objects.equals(this.title, title)) {
            this.title = title;
            bindText(binding.title, title);
        }
    }
}
