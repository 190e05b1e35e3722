package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.R;

/**
 * Where the invited customer joins. name is sent to the server and storageValue is persisted.
 */
public enum InvitationPlatform {
    APP(R.string.operator_customer_invitation_platform_value_app, "app", "app"),
    WEB(R.string.operator_customer_invitation_platform_value_web, "web", "web");

    private final int labelResId;
    private final String name;
    private final String storageValue;

    private InvitationPlatform(int labelResId, String name, String storageValue) {
        this.labelResId = labelResId;
        this.name = name;
        this.storageValue = storageValue;
    }

    /**
     * Exact, case-sensitive match on the stored value.
     */
    public static boolean matches(String value, InvitationPlatform platform) {
        return platform.storageValue.equals(value);
    }

    public final int getLabelResId() {
        return this.labelResId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getStorageValue() {
        return this.storageValue;
    }
}
