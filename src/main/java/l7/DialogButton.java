package l7;

import android.widget.EditText;

import com.jackfelle.jfkit.data.Blocks;

/**
 * A button of an input dialog: its title and the block that gets the dialog's text fields when it
 * is tapped (none: the tap only closes the dialog).
 */
public final class DialogButton {
    public final String title;
    public final Blocks.BlockWithArray<EditText> handler;

    public DialogButton(String title, Blocks.BlockWithArray<EditText> handler) {
        this.title = title;
        this.handler = handler;
    }
}
