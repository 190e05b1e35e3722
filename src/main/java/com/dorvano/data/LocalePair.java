/*
 * Immutable pair of a named source locale and a named target locale. It has value equality over
 * all four fields, a 31-based hash and a record-style string form.
 */
package com.dorvano.data;

import java.util.Objects;

import records.RecordBase;

public final class LocalePair extends RecordBase
{
    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    private final String targetName;
    private final String sourceName;
    private final LanguageTag sourceLocale;
    private final LanguageTag targetLocale;

    public LocalePair
    (
        final String sourceName,
        final LanguageTag sourceLocale,
        final String targetName,
        final LanguageTag targetLocale
    )
    { this.sourceName = sourceName; this.sourceLocale = sourceLocale; this.targetName = targetName; this.targetLocale = targetLocale; }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof LocalePair)) {
            return false;
        }
        // There is no identity shortcut; each of the four fields is compared with Objects.equals,
        // so nulls in the same places match.
        final LocalePair other = ((LocalePair)o);
        /* <editor-fold  desc="equality"> */
        if (!Objects.equals(this.sourceName, other.sourceName)) { return false; }
        if (!Objects.equals(this.sourceLocale, other.sourceLocale)) { return false; }
        if (!Objects.equals(this.targetName, other.targetName)) { return false; }
        if (!Objects.equals(this.targetLocale, other.targetLocale)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.sourceName);
        // Multiplying by 31 before each addition makes the hash depend on field order, so swapping
        // source and target usually changes it.
        ret = 31 * ret + Objects.hashCode(this.sourceLocale);
        ret = 31 * ret + Objects.hashCode(this.targetName);
        ret = 31 * ret + Objects.hashCode(this.targetLocale);
        /* </editor-fold> */
        return ret;
    }

    // Record-style rendering: SimpleName[a=..., b=..., ...]
    @Override
    public final java.lang.String toString()
    {
        final Object[] values = new Object[4];
        values[0] = this.sourceName;
        values[1] = this.sourceLocale;
        values[2] = this.targetName;
        values[3] = this.targetLocale;
        final String[] names;
        if ("a;b;c;d".length() == 0) {
            names = new String[0];
        } else {
            // The labels are the fixed letters a to d, matched to the values array by index, so
            // the output reads LocalePair[a=English, b=en_US, c=German, d=de_DE].
            names = "a;b;c;d".split(";");
        }
        final StringBuilder builder = new StringBuilder();
        // getSimpleName gives the bare class name without its package.
        builder.append(LocalePair.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            // StringBuilder prints a null value as the text null.
            builder.append(values[i]);
            // The separator goes after every entry except the last, so four entries give three
            // commas.
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public final String getSourceName()
    { return this.sourceName; }

    public final LanguageTag getSourceLocale()
    { return this.sourceLocale; }

    public final String getTargetName()
    { return this.targetName; }

    public final LanguageTag getTargetLocale()
    { return this.targetLocale; }
    /* </editor-fold> */
}
