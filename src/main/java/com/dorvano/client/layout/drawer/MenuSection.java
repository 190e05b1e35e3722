/*
 * Pairs a DrawerHeader with its menu items. DrawerAdapter.submitSections turns each non-empty
 * section into a header row followed by one row per item, and equality covers both the header and
 * the list.
 */
package com.dorvano.client.layout.drawer;

import model.ValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class MenuSection extends ValueObject {
    private final DrawerHeader header;
    private final List<MenuItem2> items;

    public MenuSection(DrawerHeader header, ArrayList<MenuItem2> items) {
        this.header = header;
        // The list is kept by reference, not copied, so later changes by the caller show up in
        // getItems, equals and hashCode.
        this.items = items;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MenuSection) {
            final var m = (MenuSection) o;
            // List equality compares items in order using MenuItem2.equals; a null header or list
            // is equal only to null.
            return Objects.equals(this.header, m.header) && Objects.equals(this.items, m.items);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Works out to 31 * hash(header) + hash(items).
        int result = 0;

        final var list = Arrays.asList(
            this.header,
            this.items
        );

        for (final var item : list) {
            result = 31 * result + Objects.hashCode(item);
        }

        return result;
    }

    @Override
    public String toString() {
        final var sArray = "a;b";
        final String[] variables;

        if (sArray.length() == 0) {
            variables = new String[0];
        } else {
            variables = sArray.split(";");
        }

        final var values = new Object[] {
            this.header,
            this.items
        };

        final var sb = new StringBuilder();
        sb.append(MenuSection.class.getSimpleName());
        sb.append("[");

        for (var i = 0; i < variables.length; i++) {
            sb.append(variables[i]);
            sb.append("=");
            sb.append(values[i]);

            if (i != variables.length - 1) {
                sb.append(", ");
            }
        }

        sb.append("]");

        return sb.toString();
    }

    public DrawerHeader getHeader() {
        return header;
    }

    /**
     * Returned raw, so callers cast each element, as submitSections does to MenuItem2.
     */
    public List getItems() {
        return items;
    }
}
