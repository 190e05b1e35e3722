/*
 * Header row for one DrawerHeader; its view type is always 0, the header layout.
 */
package com.dorvano.client.layout.drawer;

public final class HeaderItem extends DrawerItem {
    public final DrawerHeader header;

    public HeaderItem(DrawerHeader header) {
        super(BaseViewHolder.DEFAULT_VIEW_TYPE);
        this.header = header;
    }
}
