/*
 * Immutable pairing of a name with a MessageStatus value, compared and hashed by both fields and
 * printed in record style.
 */
package com.dorvano.data;

import java.util.Objects;

import records.RecordBase;

public final class NamedValue extends RecordBase
{
    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    private final MessageStatus value;
    private final String name;

    public NamedValue(final String name, final MessageStatus value)
    { this.name = name; this.value = value; }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof NamedValue)) {
            return false;
        }
        final NamedValue other = ((NamedValue)o);
        /* <editor-fold  desc="equality"> */
        if (!Objects.equals(this.name, other.name)) { return false; }
        // Objects.equals compares the value through its equals method and treats two nulls as
        // equal; no identity shortcut precedes these checks.
        if (!Objects.equals(this.value, other.value)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.name);
        // The 31-based combination weights the name differently from the value; with a null name
        // the result is just the value's hash, since 31 times 0 is 0.
        ret = 31 * ret + Objects.hashCode(this.value);
        /* </editor-fold> */
        return ret;
    }

    // Record-style rendering: SimpleName[a=..., b=...]
    @Override
    public final java.lang.String toString()
    {
        final Object[] values = new Object[2];
        values[0] = this.name;
        values[1] = this.value;
        final String[] names;
        if ("a;b".length() == 0) {
            names = new String[0];
        } else {
            // The fixed labels a and b stand for the name and the value, so a name x with a null
            // value prints NamedValue[a=x, b=null].
            names = "a;b".split(";");
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(NamedValue.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            // Only one comma is written, between the two entries.
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public final String getName()
    { return this.name; }

    public final MessageStatus getValue()
    { return this.value; }
    /* </editor-fold> */
}
