// Stands in for a Material Components internal (material 1.4.0 keeps it under another name): d0_2
// is the short name of the text watcher of a date field: a the field's layout, c the date format
// it expects, j the layout whose error is read back, i told when the text is no valid date.
package com.google.android.material.datepicker;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;

public final class d0_2 {
    public final TextInputLayout a;
    public final DateFormat c;
    public final TextInputLayout j;
    public final InvalidListener i;

    public d0_2(TextInputLayout layout, DateFormat format, InvalidListener listener) {
        this.a = layout;
        this.c = format;
        this.j = layout;
        this.i = listener;
    }

    /**
     * Told that the field holds no valid date.
     */
    public interface InvalidListener {
        void a();
    }
}
