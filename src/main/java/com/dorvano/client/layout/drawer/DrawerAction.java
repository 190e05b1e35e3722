/*
 * A drawer entry with a title and subtitle that reports itself as an action and never as a group
 * section, so the drawer adapter draws it as an expandable row.
 */
package com.dorvano.client.layout.drawer;

public class DrawerAction implements DrawerElement {
    public final String title;
    public final String subtitle;

    public DrawerAction(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * The subtitle defaults to the empty string, not null.
     */
    public DrawerAction(String title) {
        this(title, "");
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean isAction() {
        return true;
    }

    @Override
    public boolean isGroupSection() {
        return false;
    }
}
