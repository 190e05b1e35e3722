package blocks;

import android.view.ViewGroup;

import androidx.core.graphics.Insets;

import java.util.function.Consumer;

/**
 * Sets a view's margins (see utils.ViewUtils.updateLayoutParams). Kind 0 resets them to zero;
 * kind 1 makes the side and bottom margins the insets, so the content keeps clear of the system
 * bars and the keyboard. The top margin is left to the top bar.
 */
public final class MarginInsetsBlock implements Consumer<ViewGroup.MarginLayoutParams> {
  public final int kind;
  public final Insets insets;

  public MarginInsetsBlock(int kind) {
    this(kind, Insets.NONE);
  }

  public MarginInsetsBlock(int kind, Insets insets) {
    this.kind = kind;
    this.insets = insets;
  }

  @Override
  public void accept(ViewGroup.MarginLayoutParams params) {
    if (this.kind == 0) {
      params.setMargins(0, 0, 0, 0);
    } else {
      params.leftMargin = this.insets.left;
      params.rightMargin = this.insets.right;
      params.bottomMargin = this.insets.bottom;
    }
  }
}
