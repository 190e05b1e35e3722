package app.alerts;

import com.jackfelle.jfkit.layout.Dialogs;

import java.util.List;

/**
 * What an image's action sheet shows: its title, the actions and the cancel button.
 */
public final class ImageDialogBuilder {
    public String title;
    public Dialogs.Button cancelButton;
    public List<? extends Dialogs.Button> buttons;
}
