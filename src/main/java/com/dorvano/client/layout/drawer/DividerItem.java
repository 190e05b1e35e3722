/*
 * Drawer row holding a MenuItem2 and a DividerVisibility that decides which divider lines show.
 * BOTH_VISIBLE turns on both lines, while TOP_VISIBLE and BOTTOM_VISIBLE each turn on one side.
 */
package com.dorvano.client.layout.drawer;

public final class DividerItem extends DrawerItem {
    private final DividerVisibility visibility;
    public final MenuItem2 item;

    public DividerItem(int viewType, MenuItem2 item, DividerVisibility visibility) {
        super(viewType);

        this.visibility = visibility;
        this.item = item;
    }

    public boolean hasBottomDivider() {
        return visibility == DividerVisibility.BOTH_VISIBLE || visibility == DividerVisibility.BOTTOM_VISIBLE;
    }

    public boolean hasTopDivider() {
        return visibility == DividerVisibility.BOTH_VISIBLE || visibility == DividerVisibility.TOP_VISIBLE;
    }
}
