/*
 * Holds an immutable text range as a location and a length, and renders it through toString as the
 * range prefix followed by a JSON object with both values.
 */
package com.dorvano.data;

import androidx.annotation.NonNull;

import com.dorvano.roots.AudioComponent;
import app.dispatch.Logger2;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextRange extends AudioComponent implements Cloneable {
    
    /* Private Constants                                                      */
    private static final String TYPE_NAME = "Range";
    
    private static final String PREFIX = "range:";
    
    private static final String KEY_LENGTH = "length";
    
    private static final String KEY_LOCATION = "location";
    
    /* Public                                                                 */
    public final int length;
    
    public final int location;
    
    /* Constructors                                                           */
    public TextRange(final int location, final int length) {
        // Takes location first and length second; neither is checked, so negative values are kept
        // as given.
        this.location = location;
        this.length = length;
    }
    
    @Override public String getTypeName() {
        return TextRange.TYPE_NAME;
    }
    
    @NonNull @Override public String toString() {
        final JSONObject json = new JSONObject();
        try {
            json.putOpt(KEY_LOCATION, this.location);
            json.putOpt(KEY_LENGTH, this.length);
        } // try
        catch (JSONException error) {
            // On failure only a warning is logged, and toString still returns the prefix with
            // whatever keys were already added.
            Logger2.warn(
                this,
                String.format(
                    Locale.US,
                    "Failed to serialize range. [location = '%s'; length = '%s']",
                    this.location,
                    this.length
                )
            );
        } // catch
        // For location 4 and length 7, the result is the prefix followed by a JSON object holding
        // location 4 and length 7.
        return TextRange.PREFIX + json;
    }
}
