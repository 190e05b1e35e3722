package textfield;

/**
 * End icon of a text field that opens a drop-down menu; the icon is checked while the menu shows.
 */
public abstract class TextFieldMenuDelegate {
    public boolean hasFocus;
    public boolean menuDirty;

    public abstract void refreshIconState();

    public abstract void setIconChecked(boolean checked);
}
