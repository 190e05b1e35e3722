package r3;

/**
 * Listener that a view registers to follow a player's state changes.
 */
public interface ViewTarget {
    void onEnabledChanged(boolean enabled);

    void onActiveChanged(boolean active);

    void onValuesChanged(int labelRes, int count);

    void onModeChanged(int mode);

    void onIndexChanged(int index);
}
