/*
 * Widens a view's layout params to make room for window insets, with the mode choosing how. Mode 0
 * reads the stored object as a Context and raises the height to the toolbar height dimension plus
 * the bottom inset. Every other mode reads it as a ConstraintLayout and raises the bottom, left
 * and right margins to the inset plus the content padding from IndicatorFragment. Each value goes
 * through Math.max, so values only grow and applying the same insets twice changes nothing.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;
import androidx.fragment.app.Fragment;
import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;
import utils.ResourceUtils;

import java.util.function.Consumer;

public final class LayoutInsetsAdjuster implements Consumer {

  /**
   * A Context in mode 0 and a ConstraintLayout in all other modes; accept casts it accordingly.
   */
  public final Object view;

  public final Fragment root;

  public final Insets insets;

  public final int mode;

  public LayoutInsetsAdjuster(Fragment root, Object obj, Insets insets, int mode) {
    this.mode = mode;
    this.view = obj;
    this.root = root;
    this.insets = insets;
  }

  @Override
  public final void accept(Object objMarginOrParams) {
    switch (mode) {
      case 0:
        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) objMarginOrParams;
        int height = layoutParams.height;

        var context = (Context) view;

        Float toolbarHeight =
            ResourceUtils.getDimension(context, R.dimen.assistance_toolbar_height);

        // WRAP_CONTENT and MATCH_PARENT are negative constants, so Math.max replaces them with a
        // fixed size. For example, height -2 with a toolbar height of 56.0 and a bottom inset of
        // 24 becomes 80. A missing dimension counts as 0.
        layoutParams.height =
            Math.max(height, (toolbarHeight == null ? 0 : Math.round(toolbarHeight)) + insets.bottom);

        break;

      case 1:
        var view = (ConstraintLayout) this.view;

        ViewGroup.MarginLayoutParams layoutParams1 =
            (ViewGroup.MarginLayoutParams) objMarginOrParams;

        // The padding is read again from the layout's context on every call and is not cached.
        int padding = IndicatorFragment.getContentPadding(view.getContext());

        // For example, a bottom margin of 0 with padding 16 and an inset of 24 becomes 40.
        layoutParams1.bottomMargin = Math.max(layoutParams1.bottomMargin, padding + insets.bottom);

        layoutParams1.leftMargin = Math.max(layoutParams1.leftMargin, insets.left + padding);

        layoutParams1.rightMargin = Math.max(layoutParams1.rightMargin, insets.right + padding);

        break;

      case 2:
      case 3:
      case 4:
      default:
        // Modes 2, 3, 4 and any unknown value all follow this path, which adjusts the margins the
        // same way mode 1 does.
        var constraintLayout = (ConstraintLayout) this.view;

        var margin = (ViewGroup.MarginLayoutParams) objMarginOrParams;

        int padding1 = IndicatorFragment.getContentPadding(constraintLayout.getContext());

        margin.bottomMargin = Math.max(margin.bottomMargin, insets.bottom + padding1);

        margin.leftMargin = Math.max(margin.leftMargin, insets.left + padding1);

        margin.rightMargin = Math.max(margin.rightMargin, insets.right + padding1);
        break;
    }
  }
}
