package textfield;

/**
 * End icon of a text field that shows only while it is useful (for example a clear button).
 */
public interface TextFieldIconDelegate {
    boolean shouldShowIcon();

    void setIconVisible(boolean visible);
}
