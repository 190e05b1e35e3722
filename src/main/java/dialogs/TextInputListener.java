package dialogs;

import android.widget.EditText;

/**
 * Sets up one text field of an input dialog before the dialog shows.
 */
public interface TextInputListener {
    void onText(EditText editText);
}
