package utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.layout.ThemeManager;

import java.util.function.Consumer;

/**
 * Null-safe view setters for theming and layout: a null view is skipped, and so is a null color
 * (the view keeps the one from its layout). Text, images and drawables are set as given.
 */
public final class ViewUtils {
  private ViewUtils() {
  }

  // Colors.

  public static void setBackgroundColor(View view, Integer color) {
    if (view != null && color != null) {
      view.setBackgroundColor(color);
    }
  }

  public static void applyBackground(View view, Integer color) {
    setBackgroundColor(view, color);
  }

  public static void setColor(View view, Integer color) {
    setBackgroundColor(view, color);
  }

  public static void setBackgroundTint(View view, Integer color) {
    if (view != null && color != null) {
      view.setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }

  public static void setTintColor(View view, Integer color) {
    if (view == null || color == null) {
      return;
    }
    if (view instanceof ImageView) {
      ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
    } else {
      view.setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }

  public static void setTextColor(TextView view, Integer color) {
    if (view != null && color != null) {
      view.setTextColor(color);
    }
  }

  public static void setForegroundColor(TextView view, Integer color) {
    setTextColor(view, color);
  }

  /**
   * Colors the text and the compound drawables of a label.
   */
  public static void applyTint(TextView view, Integer color) {
    if (view == null || color == null) {
      return;
    }
    view.setTextColor(color);
    view.setCompoundDrawableTintList(ColorStateList.valueOf(color));
  }

  /**
   * The style's background, and its text color on a button with a label.
   */
  public static void setButtonStyle(View view, ThemeManager.ButtonStyle style) {
    if (view == null || style == null) {
      return;
    }
    if (style.background != null) {
      view.setBackground(style.background);
    }
    if (view instanceof TextView) {
      ((TextView) view).setTextColor(style.textColor);
    }
  }

  // Drawables and images.

  public static void setBackground(View view, Drawable drawable) {
    if (view != null) {
      view.setBackground(drawable);
    }
  }

  public static void setBackgroundImage(ImageView view, Drawable drawable) {
    setImage(view, drawable);
  }

  public static void setForeground(View view, Drawable drawable) {
    if (view != null) {
      view.setForeground(drawable);
    }
  }

  public static void setImage(ImageView view, Drawable drawable) {
    if (view != null) {
      view.setImageDrawable(drawable);
    }
  }

  public static void setIcon(ImageView view, Drawable drawable) {
    setImage(view, drawable);
  }

  public static void setDrawable(ImageView view, Drawable drawable) {
    setImage(view, drawable);
  }

  // Text, state and listeners.

  public static void setText(TextView view, CharSequence text) {
    if (view != null) {
      view.setText(text);
    }
  }

  public static void setContentDescription(View view, CharSequence text) {
    if (view != null) {
      view.setContentDescription(text);
    }
  }

  public static void setTooltipText(View view, CharSequence text) {
    if (view != null) {
      view.setTooltipText(text);
    }
  }

  public static void setVisibility(View view, int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  public static void setClickListener(View view, View.OnClickListener listener) {
    if (view != null) {
      view.setOnClickListener(listener);
    }
  }

  public static void setOnClickHandler(View view, View.OnClickListener listener) {
    setClickListener(view, listener);
  }

  // Blocks run on a view or on its layout parameters.

  public static <V extends View> void apply(V view, Consumer<? super V> block) {
    if (view != null) {
      block.accept(view);
    }
  }

  public static <V extends View> void update(V view, Consumer<? super V> block) {
    apply(view, block);
  }

  /**
   * Hands the view's layout parameters to the block when they are of the given type, then sets
   * them back so that the view lays out again.
   */
  public static <T extends ViewGroup.LayoutParams> void updateLayoutParams(View view, Class<T> type, Consumer<? super T> block) {
    if (view == null) {
      return;
    }
    ViewGroup.LayoutParams params = view.getLayoutParams();
    if (!type.isInstance(params)) {
      return;
    }
    block.accept(type.cast(params));
    view.setLayoutParams(params);
  }

  public static <T extends ViewGroup.LayoutParams> void applyLayoutParams(View view, Class<T> type, Consumer<? super T> block) {
    updateLayoutParams(view, type, block);
  }

  public static <T extends ViewGroup.LayoutParams> void applyMarginParams(View view, Class<T> type, Consumer<? super T> block) {
    updateLayoutParams(view, type, block);
  }

  public static <T extends ViewGroup.LayoutParams> void applyMarginConsumer(View view, Class<T> type, Consumer<? super T> block) {
    updateLayoutParams(view, type, block);
  }

  public static <T extends ViewGroup.LayoutParams> void withLayoutParams(View view, Class<T> type, Consumer<? super T> block) {
    updateLayoutParams(view, type, block);
  }
}
