package com.dorvano.client.layout.drawer;

/**
 * Which dividers of a drawer row are shown.
 */
public enum DividerVisibility {
    NONE_VISIBLE,
    TOP_VISIBLE,
    BOTTOM_VISIBLE,
    BOTH_VISIBLE
}
