/*
 * Sets a view's layout height to the toolbar height dimension taken from the stored context.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvano.client.R;
import utils.ResourceUtils;

import java.util.function.Consumer;

public final class ToolbarHeightApplier implements Consumer {

  public final AssistanceFragment fragment;

  public final Context context;

  public ToolbarHeightApplier(AssistanceFragment fragment, Context context) {
    this.fragment = fragment;
    this.context = context;
  }

  @Override
  public final void accept(Object objLayoutParams) {
    var layoutParams = (ViewGroup.LayoutParams) objLayoutParams;

    final Float toolbarHeight =
        ResourceUtils.getDimension(context, R.dimen.assistance_toolbar_height);

    // A missing dimension gives 0 and a present one is rounded, so 56.4 gives 56.
    final int toolbarHeightPx = toolbarHeight == null ? 0 : Math.round(toolbarHeight);

    // Unlike LayoutInsetsAdjuster mode 0, this overwrites the height instead of taking the larger
    // value and adds no inset, so it also shrinks a taller height.
    layoutParams.height = toolbarHeightPx;
  }
}
