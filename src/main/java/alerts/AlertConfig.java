package alerts;

import com.jackfelle.jfkit.layout.Dialogs;

/**
 * What an alert shows: its texts and up to three buttons (a null button is left out).
 */
public class AlertConfig {
  public String title;
  public String message;
  public Dialogs.Button positiveButton;
  public Dialogs.Button neutralButton;
  public Dialogs.Button negativeButton;
}
