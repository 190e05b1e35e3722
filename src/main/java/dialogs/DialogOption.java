package dialogs;

import com.jackfelle.jfkit.layout.Dialogs;

/**
 * One choice of an options alert (see alerts.OptionsAlertConfig): its title, a detail line and
 * what choosing it does.
 */
public final class DialogOption extends Dialogs.Button {
  public final String detail;

  public DialogOption(String title, String detail, Runnable action) {
    super(title, action == null ? null : action::run);
    this.detail = detail;
  }
}
