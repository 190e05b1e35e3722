/*
 * Applies one callback whose behaviour is fixed by the kind code given at construction. Kind 0
 * hands the incoming string and the stored Language to a TaskRunnable on BackgroundExecutor. Kind
 * 1 pads a status binding's root and footer container by window insets, then passes the footer's
 * layout params to LayoutInsetsAdjuster mode 0. Any other kind passes the stored shape to a
 * ShapeSelectionHandler; the ShapeType constructor uses kind 2. Each branch casts both the payload
 * and the argument without checking, so they must match the kind.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvano.client.R;
import com.dorvano.client.databinding.StatusBindingBase;
import com.dorvano.data.Language;
import androidx.core.graphics.Insets;
import app.shapes.ShapeType;
import utils.BackgroundExecutor;
import utils.ResourceUtils;
import utils.ViewUtils;
import media.codec.TaskRunnable;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

public final class InsetsApplier implements Blocks.SuccessBlock, Utilities.IfLetBlock,
        Observers.NotificationBlock {
  /**
   * Holds a Language for kind 0, Insets for kind 1 or a ShapeType for other kinds.
   */
  public final Object payload;

  public final AssistanceFragment fragment;

  public final int kind;

  public InsetsApplier(AssistanceFragment fragment, Object obj, int kind) {
    this.kind = kind;
    this.fragment = fragment;
    this.payload = obj;
  }

  public InsetsApplier(AssistanceFragment fragment, ShapeType shape, ShapeType otherShape) {
    kind = 2;
    this.fragment = fragment;
    this.payload = shape;
  }

  @Override
  public final void a_5(Object objLanguage) {
    switch (kind) {
      case 0:
        final AssistanceFragment fragment = this.fragment;

        final Language language = (Language) this.payload;

        // The incoming object is cast to String, so kind 0 callers must deliver a string or the
        // cast throws.
        BackgroundExecutor.execute(new TaskRunnable(9,
                fragment, (String) objLanguage, language));
        break;

      case 1:
        final var binding = (StatusBindingBase)objLanguage;

        final Insets insets = (Insets) payload;

        var constraintLayout = binding.getRoot();

        // Math.max means insets only ever grow the root's padding, so reapplying them does not
        // stack: with left padding 8 and inset 24 the result is 24, and a second call keeps 24.
        // Bottom padding is left alone because the footer takes the bottom inset.
        constraintLayout.setPadding(
            Math.max(constraintLayout.getPaddingLeft(), insets.left),
            Math.max(constraintLayout.getPaddingTop(), insets.top),
            Math.max(constraintLayout.getPaddingRight(), insets.right),
            constraintLayout.getPaddingBottom()
        );

        final var toolbarView = binding.footerContainer;

        Float toolbarPadding = ResourceUtils
                .getDimension(toolbarView.getContext(), R.dimen.assistance_toolbar_padding);

        final Context context = toolbarView.getContext();

        // A missing dimension counts as 0 and a present one is rounded, so 12.4 becomes 12.
        final int toolbarPaddingPx = toolbarPadding == null ? 0 : Math.round(toolbarPadding);

        // With toolbar padding 12 and a bottom inset of 48, the footer's bottom padding becomes at
        // least 60. Top padding is kept as it is.
        toolbarView.setPadding(
            Math.max(toolbarView.getPaddingLeft(), toolbarPaddingPx + insets.left),
                toolbarView.getPaddingTop(),
            Math.max(toolbarView.getPaddingRight(), toolbarPaddingPx + insets.right),
            Math.max(toolbarView.getPaddingBottom(), toolbarPaddingPx + insets.bottom)
        );

        // LayoutInsetsAdjuster mode 0 reads its object slot as a Context, so the footer's context
        // is passed there rather than a view.
        ViewUtils.applyLayoutParams(toolbarView, ViewGroup.LayoutParams.class,
                new LayoutInsetsAdjuster(this.fragment, context, insets, 0));

        break;

      default:
        final var dataSource = (ShapeSelectionHandler)objLanguage;

        final var shape = (ShapeType)payload;

        dataSource.selectShape(shape);
    }
  }
}
