/*
 * Holds a locale code and its display name, left null, filled from a JSON object's "code" and
 * "displayName" keys, or set through the setters. Two instances are equal when their codes match,
 * with null matching null, and the display name plays no part in equality or hashing.
 */
package com.dorvano.data;

import utils.JsonUtils;

import org.json.JSONObject;

/**
 * A locale code and its localized name.
 */
@SuppressWarnings("unused")
public final class LocaleInfo {

    //region Fields

    private String code, displayName;

    //endregion

    public LocaleInfo()
    {
        this.code = null;
        this.displayName = null;
    }

    public LocaleInfo(final JSONObject json)
    {
        this.code = JsonUtils.getString(json, "code", null);
        this.displayName = JsonUtils.getString(json, "displayName", null);
    }

    public final String getCode()
    {
        return this.code;
    }

    public final String getDisplayName()
    {
        return this.displayName;
    }

    public final void setCode(final String value)
    {
        this.code = value;
    }

    public final void setDisplayName(final String value)
    {
        this.displayName = value;
    }

    @Override
    public final boolean equals(final Object object)
    {
        if(object instanceof LocaleInfo)
        {
            final String otherCode = ((LocaleInfo)object).code;
            return this.code == null ? otherCode == null : this.code.equals(otherCode);
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // A null code hashes to 0, keeping the hash consistent with equals treating two null codes
        // as equal.
        return this.code == null ? 0 : this.code.hashCode();
    }

}
