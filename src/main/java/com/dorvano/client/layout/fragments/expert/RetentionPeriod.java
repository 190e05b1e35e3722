/*
 * Offers eight retention periods from one hour to ten years. Each stores a short name, a code and
 * a per-Context label, and matchesCode lets callers find a period by its code.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;

import app.bridge.LabelFormatter;

import com.dorvano.client.R;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

/**
 * Retention choices. Each label is formatted per Context from a unit's name and a count, e.g.
 * HOURS_4 gives "Hours: 4" from general_time_hours and 4.
 */
public enum RetentionPeriod {
    /**
     * Name and code are the same string for every constant, for example "4h" for HOURS_4.
     */
    HOURS_1(R.string.general_time_hours, 1, "1h", "1h"),
    HOURS_4(R.string.general_time_hours, 4, "4h", "4h"),
    HOURS_8(R.string.general_time_hours, 8, "8h", "8h"),
    DAYS_1(R.string.general_time_days, 1, "1d", "1d"),
    WEEKS_1(R.string.general_time_weeks, 1, "1w", "1w"),
    MONTHS_1(R.string.general_time_months, 1, "1M", "1M"),
    YEARS_1(R.string.general_time_years, 1, "1y", "1y"),
    YEARS_10(R.string.general_time_years, 10, "10y", "10y");

    /**
     * This field, not Enum.name(), backs getName, so getName gives "4h" rather than "HOURS_4".
     */
    private final String name;
    private final String code;
    private final ParameterizedLazy<String, Context> label;

    private RetentionPeriod(int labelFormat, int labelParameter, String name, String code) {
        this.name = name;
        this.code = code;
        // The label comes through ParameterizedLazy from the unit resource and count; getLabel
        // supplies the Context.
        this.label = ParameterizedLazy.newInstance(new LabelFormatter(labelFormat, labelParameter));
    }

    public static boolean matchesCode(String code, RetentionPeriod period) {
        // Calls equals on the period's code, so a null code gives false; period must not be null.
        return period.code.equals(code);
    }

    public final String getName() {
        return this.name;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getLabel(Context context) {
        return this.label.get(context);
    }
}
