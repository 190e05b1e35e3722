/*
 * Two invitation visibility choices, each with a label string resource, a visible flag and the
 * value string that matchesValue compares against; only OPERATOR has visible set.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.R;

public enum InvitationVisibility {
    COMPANY(R.string.operator_customer_invitation_visibility_value_company, false, "company"),
    OPERATOR(R.string.operator_customer_invitation_visibility_value_operator, true, "operator");

    private final boolean visible;
    private final String value;
    private final int labelResId;

    private InvitationVisibility(int labelResId, boolean visible, String value) {
        this.visible = visible;
        this.value = value;
        this.labelResId = labelResId;
    }

    public static boolean matchesValue(String value, InvitationVisibility visibility) {
        // Calls equals on the constant's value, so a null value gives false; visibility must not
        // be null.
        return visibility.value.equals(value);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final String getValue() {
        return this.value;
    }

    public final int getLabelResId() {
        return this.labelResId;
    }
}
