package alerts;

import com.jackfelle.jfkit.layout.Dialogs;

import java.util.List;

import dialogs.DialogOption;

/**
 * An alert that offers a list of choices (a server's error actions, for instance) besides its
 * confirm, cancel and other buttons; dialogs.AlertTask shows it.
 */
public final class OptionsAlertConfig {
  public final List<DialogOption> options;
  public String title;
  public String message;
  public Dialogs.Button confirmButton;
  public Dialogs.Button cancelButton;
  public Dialogs.Button otherButton;
  public int style;

  public OptionsAlertConfig(List<DialogOption> options) {
    this.options = options;
  }
}
