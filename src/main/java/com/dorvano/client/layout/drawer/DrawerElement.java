package com.dorvano.client.layout.drawer;

/**
 * A group of the expandable drawer: an action, or the header of a group section.
 */
public interface DrawerElement {
    boolean isAction();
    boolean isGroupSection();
}
