/*
 * Holds one shared array that contains a single attribute id constant.
 */
package app.ui.theme;

public abstract class ThemeAttributes {
    public static final int[] attributes = new int[]{2130969944};
}
