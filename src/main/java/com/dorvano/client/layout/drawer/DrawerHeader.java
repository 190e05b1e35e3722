/*
 * Value object for a drawer section header, made of an optional drawable and tint and compared
 * field by field. HeaderItem rows carry it, and the diff callback treats two header rows as the
 * same item when their headers are equal.
 */
package com.dorvano.client.layout.drawer;

import android.graphics.drawable.Drawable;

import model.ValueObject;

import java.util.Arrays;
import java.util.Objects;

public final class DrawerHeader extends ValueObject implements DrawerElement {
    private final Drawable drawable;
    private final Integer tint;

    public DrawerHeader(Drawable drawable, Integer tint) {
        this.drawable = drawable;
        this.tint = tint;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DrawerHeader) {
            final var h = (DrawerHeader) o;
            // Objects.equals lets either field be null; the drawables are compared with their own
            // equals.
            return Objects.equals(this.drawable, h.drawable) && Objects.equals(this.tint, h.tint);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field's hash as result = 31 * result + hash, starting from 0. For example, a
        // null drawable and a tint of 5 give 5, consistent with equals.
        int result = 0;

        final var list = Arrays.asList(
            this.drawable,
            this.tint
        );

        for (final var item : list) {
            result = 31 * result + Objects.hashCode(item);
        }

        return result;
    }

    @Override
    public String toString() {
        // Labels are split from this literal and paired with values by position, giving text like
        // DrawerHeader[a=..., b=...].
        final var sArray = "a;b";
        final String[] variables;

        if (sArray.length() == 0) {
            variables = new String[0];
        } else {
            variables = sArray.split(";");
        }

        final var values = new Object[] {
            this.drawable,
            this.tint
        };

        final var sb = new StringBuilder();
        sb.append(DrawerHeader.class.getSimpleName());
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

    public Integer getTint() {
        return tint;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * In the expandable drawer a header heads a group section.
     */
    @Override
    public boolean isAction() {
        return false;
    }

    @Override
    public boolean isGroupSection() {
        return true;
    }
}
