package voice;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.application.WearML;

/**
 * Labels views for voice control on smart glasses (see WearML): a button gets its spoken command,
 * shown on the given side of it (none: the default place), and a screen hides the glasses' help
 * overlay. Also marks views for accessibility services.
 */
public final class TextFormatter {
  private TextFormatter() {
  }

  // Screens.

  public static void initialize(View view) {
    WearML.hideHelp(view);
  }

  public static void prepare(View view) {
    WearML.hideHelp(view);
  }

  // Voice commands of buttons.

  public static void setLabel(View view, String command, ButtonSide side) {
    WearML.registerVoiceCommand(view, command, orientationOf(side));
  }

  public static void applyLabel(View view, String command, ButtonSide side) {
    setLabel(view, command, side);
  }

  public static void applyHint(View view, String command, ButtonSide side) {
    setLabel(view, command, side);
  }

  public static void setCommand(View view, String command, ButtonSide side) {
    setLabel(view, command, side);
  }

  public static void setVoiceCommand(View view, String command, ButtonSide side) {
    setLabel(view, command, side);
  }

  public static void addVoiceCommand(View view, String command, ButtonSide side) {
    setLabel(view, command, side);
  }

  public static void resetLabel(View view) {
    WearML.unregisterVoiceCommand(view);
  }

  // Accessibility.

  public static void setContentDescription(View view, CharSequence text, ButtonSide side) {
    view.setContentDescription(text);
  }

  public static void markAsHeading(View view) {
    ViewCompat.setAccessibilityHeading(view, true);
  }

  private static WearML.OverlayOrientation orientationOf(ButtonSide side) {
    return (side == null) ? null : WearML.OverlayOrientation.valueOf(side.name());
  }
}
