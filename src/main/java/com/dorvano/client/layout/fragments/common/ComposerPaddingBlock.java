/*
 * Applies window insets to the chat composer as an IfLet block that receives the composer binding.
 * It adds a content padding from the dimensions to each inset and sets the larger of that and the
 * current padding on the left, right and bottom, leaving the top alone. It then passes the same
 * insets to two MarginConsumer instances: kind 0 for the customer status container and kind 1 for
 * the writing label.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ChatComposerBinding;
import com.jackfelle.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;

import utils.ResourceUtils;
import utils.ViewUtils;

public final class ComposerPaddingBlock
        implements Utilities.IfLetBlock<ChatComposerBinding>
{
    public final ChatRoomFragment  chat;

    public final Insets    padding;

    public ComposerPaddingBlock(
            ChatRoomFragment    chat,
            Insets              padding
    )
    {
        this.chat       = chat;
        this.padding    = padding;
    }

    @Override
    public final void a_5(ChatComposerBinding binding)
    {
        final int contentPadding;
        {
            // A missing dimension counts as 0 padding, and a present one is rounded to whole
            // pixels.
            Float floatPadding = ResourceUtils.getFloatDimension(
                    binding.composerView.getContext(),
                    R.dimen.chat_room_composer_content_padding
            );
            contentPadding = (floatPadding == null)
                    ? 0
                    : Math.round(floatPadding);
        }
        View view = binding.composerView;
        // Taking the maximum means padding only grows. With content padding 8, bottom inset 24 and
        // current bottom 16, the result is max(16, 32) = 32, and a later call with a smaller inset
        // keeps 32.
        int bottom = Math.max(
                view.getPaddingBottom(),
                contentPadding + padding.bottom
        );
        int left = Math.max(
                view.getPaddingLeft(),
                contentPadding + padding.left
        );
        int right = Math.max(
                view.getPaddingRight(),
                contentPadding + padding.right
        );
        view.setPadding(
                left,
                view.getPaddingTop(),
                right,
                bottom
        );
        ViewUtils.applyMarginConsumer(
                binding.customerStatusContainer,
                ViewGroup.MarginLayoutParams.class,
                new MarginConsumer(
                        chat,
                        binding.customerStatusContainer,
                        padding,
                        0
                )
        );
        ViewUtils.applyMarginConsumer(
                binding.writingLabel,
                ViewGroup.MarginLayoutParams.class,
                new MarginConsumer(
                        chat,
                        binding.writingLabel,
                        padding,
                        1
                )
        );
    }
}
