/*
 * Immutable header item holding a title and a subtitle; the constructor takes the subtitle first
 * and passes 0 to AdapterItem.
 */
package com.dorvano.client.layout.adapters;

public final class HeaderItem extends AdapterItem {

    public final String subtitle;
    public final String title;

    public HeaderItem(final String subtitle,
                      final String title) {
        super(0);
        this.title = title;
        this.subtitle = subtitle;
    }
}
