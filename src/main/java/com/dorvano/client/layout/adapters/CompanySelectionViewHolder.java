/*
 * Drives one company row of a selection list: a title, an optional subtitle, a favourite star on
 * the left icon and an info icon on the right. The adapter pushes values in through the setters,
 * each of which touches the views only when the value changes, and assigns the public listeners.
 * Click listeners are wired once in the constructor through a weak reference to the holder. When
 * voice commands are enabled, selection moves from the whole row to the divider and each control
 * gets a spoken command numbered by row position.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.databinding.BaseFooterBinding;

import com.dorvano.client.layout.LayoutResourcesFactory;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import callbacks.ItemCallback;
import dialogs.DialogButton;
import dialogs.Dialogs;
import androidx.core.graphics.Insets;
import utils.FeatureFlags;
import utils.ResourceUtils;
import utils.ViewUtils;
import app.dispatch.Logger2;
import voice.TextFormatter;

public final class CompanySelectionViewHolder extends RecyclerView.ViewHolder {

    private final BaseFooterBinding binding;
    private boolean favorited;
    private String info;
    public ItemCallback favoriteListener;
    public ItemCallback selectListener;
    private int position;
    private String title;
    private Insets insets = Insets.NONE;

    private String subtitle;

    public CompanySelectionViewHolder(final BaseFooterBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        // The click listeners hold the holder only weakly, so the views' listeners do not keep it
        // reachable.
        final WeakReference<CompanySelectionViewHolder> holderRef = new WeakReference<>(this);

        AppConstantsProvider.getInstance().getClass();
        binding.leftIcon.setOnClickListener(new ActionClickListener(holderRef, 2));
        binding.rightIcon.setOnClickListener(new ActionClickListener(holderRef, 3));
        final ActionClickListener selectListener = new ActionClickListener(holderRef, 4);
        // With voice commands on, the divider is made visible and takes the select click;
        // otherwise the whole item view does.
        if (FeatureFlags.voiceCommandsEnabled) {
            binding.divider.setVisibility(View.VISIBLE);
            binding.divider.setOnClickListener(selectListener);
        } else itemView.setOnClickListener(selectListener);
        // Every field still has its default here, so the subtitle is hidden, the star is empty,
        // the info icon is invisible and the title is null until the adapter calls the setters.
        ViewUtils.setText(binding.subtitleLabel, subtitle);
        ViewUtils.setVisibility(binding.subtitleLabel,
                               TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        final ImageView favoriteView = binding.leftIcon;
        final int favoriteImage = favorited ? R.drawable.general_star_full_yellow
                : R.drawable.general_star_empty_white;
        if (favoriteView != null) {
            favoriteView.setImageResource(favoriteImage);
        }
        // INVISIBLE rather than GONE keeps the info icon's space reserved, while an empty subtitle
        // is removed from the layout entirely.
        ViewUtils.setVisibility(binding.rightIcon,
                               TextUtils.isEmpty(info) ? View.INVISIBLE : View.VISIBLE);
        ViewUtils.setText(binding.titleLabel, title);
        updateAccessibility();
    }

    /**
     * Does nothing when info is null or empty; otherwise shows the row title and info text with a
     * single OK button that has no action.
     */
    public static void showInfoDialog(final CompanySelectionViewHolder self) {
        final String infoText = self.info;
        if (!TextUtils.isEmpty(infoText)) {
            final DialogButton button1 = new DialogButton(self.itemView.getContext()
                                                                .getString(R.string.general_ok), null);
            Dialogs.show(self.title, infoText, null, button1, null, 0);
        }
    }

    public boolean isFavorite() {
        return favorited;
    }

    public void setFavorite(final boolean favorited) {
        // Comparing first avoids reloading the drawable when a rebind passes the same flag.
        if (this.favorited != favorited) {
            this.favorited = favorited;
            final ImageView favoriteView = binding.leftIcon;
            final int favoriteImage = favorited ? R.drawable.general_star_full_yellow
                    : R.drawable.general_star_empty_white;
            if (favoriteView != null) {
                favoriteView.setImageResource(favoriteImage);
            }
        }
    }

    public void setInfo(final String info) {
        if (!Objects.equals(this.info, info)) {
            this.info = info;
            ViewUtils.setVisibility(binding.rightIcon,
                                   TextUtils.isEmpty(info) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setInsets(final Insets insets) {
        if (!this.insets.equals(insets)) {
            this.insets = insets;
            final View view = binding.getRoot();
            // A missing dimension yields a margin of 0; a present one is rounded to whole pixels.
            final int horizontalMargin = Optional.ofNullable(ResourceUtils.getDimension(itemView.getContext(),
                                                                         R.dimen.customer_company_selection_row_horizontal_padding))
                                                 .map(Math::round).orElse(0);
            // Padding only grows: with left padding 16, margin 12 and insets.left 0 it stays 16;
            // with insets.left 24 it becomes 36, and a later smaller inset leaves 36 in place.
            final int newPaddingStart = Math.max(view.getPaddingLeft(),
                                           insets.left + horizontalMargin);
            final int newPaddingEnd = Math.max(view.getPaddingRight(), horizontalMargin + insets.right);
            view.setPadding(newPaddingStart, view.getPaddingTop(), newPaddingEnd,
                            view.getPaddingBottom());
        }
    }

    public void setPosition(final int position) {
        if (this.position != position) {
            this.position = position;
            // The position is part of each voice command, so the commands are rebuilt whenever the
            // row moves.
            this.updateAccessibility();
        }
    }

    public void setSubtitle(final String subtitle) {
        if (!Objects.equals(this.subtitle, subtitle)) {
            this.subtitle = subtitle;
            final BaseFooterBinding binding = this.binding;
            ViewUtils.setText(binding.subtitleLabel, subtitle);
            ViewUtils.setVisibility(binding.subtitleLabel,
                                   TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTitle(final String title) {
        if (!Objects.equals(this.title, title)) {
            this.title = title;
            ViewUtils.setText(binding.titleLabel, title);
        }
    }

    public void updateAccessibility() {
        if (!FeatureFlags.voiceCommandsEnabled) return;
        final BaseFooterBinding binding = this.binding;
        final Context context = itemView.getContext();
        // Commands are one-based, so the row at adapter position 0 is announced as 1.
        final int position = this.position + 1;
        final Locale locale = Locale.getDefault();
        AppConstantsProvider.getInstance().getClass();
        TextFormatter.setVoiceCommand(binding.leftIcon,
                                      String.format(locale, "%s %d",
                                                    context.getString(R.string.voice_command_company_selection_toggle_favorite),
                                                    position), ButtonSide.RIGHT);
        TextFormatter.setVoiceCommand(binding.rightIcon,
                                      String.format(locale, "%s %d",
                                                    context.getString(R.string.voice_command_company_selection_show_info),
                                                    position), ButtonSide.LEFT);
        TextFormatter.setVoiceCommand(binding.divider,
                                      String.format(locale, "%s %d",
                                                    context.getString(R.string.voice_command_company_selection_select_company),
                                                    position), null);
    }

    public void applyTheme() {
        final BaseFooterBinding binding = this.binding;
        final Context context = itemView.getContext();
        final LayoutResourcesFactory resources = LayoutResourcesFactory.getInstance();
        ViewUtils.setBackgroundColor(binding.footerContainer, resources.getWindowBackgroundColor(context));
        final TextView subtitleView = binding.subtitleLabel;
        Integer subtitleColor;
        try {
            // A missing or failing subtitle colour is logged and null is passed on to setTextColor
            // instead of stopping the theme.
            subtitleColor = LayoutResourcesFactory.getInstance().getSubtitleColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            Logger2.warn("LayoutResourcesFactory", "Failed to get subtitle text color.");
            subtitleColor = null;
        }
        ViewUtils.setTextColor(subtitleView, subtitleColor);
        ViewUtils.setTextColor(binding.titleLabel, LayoutResourcesFactory.getTextColor(context));
    }
}
