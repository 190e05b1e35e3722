/*
 * Holds the criteria for looking up an expert and renders them as one semicolon-separated filter
 * string. The builder starts from the company code part, and the optional clauses follow.
 */
package com.dorvano.core.managers;

import com.google.android.gms.internal.measurement.t3_2;

import java.util.Locale;

public final class ExpertQuery {
    private final String companyCode;
    private final String externalId;
    private final String groupId;
    private final String expertEmail;

    /**
     * The parameter order differs from the field declaration order: group id and expert email come
     * before external id, so positional callers must follow this signature.
     */
    public ExpertQuery(String companyCode, String groupId, String expertEmail, String externalId) {
        this.companyCode = companyCode;
        this.externalId = externalId;
        this.groupId = groupId;
        this.expertEmail = expertEmail;
    }

    public final String getCompanyCode() {
        return this.companyCode;
    }

    public final String getExpertEmail() {
        return this.expertEmail;
    }

    public final String getExternalId() {
        return this.externalId;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    public final String buildFilter() {
        Locale locale = Locale.US;
        String startFilter = t3_2.l("companyCode = '", this.companyCode, "'");
        StringBuilder builder = new StringBuilder(startFilter);

        // Null fields are skipped entirely. With groupId "g1" and externalId "e9" set, this branch
        // and the last one append "; groupID = 'g1'; externalID = 'e9'" in that order.
        if (this.groupId != null)
            builder.append("; groupID = '" + this.groupId + "'");

        if (this.expertEmail != null)
            builder.append("; expertEmail = '" + this.expertEmail + "'");

        if (this.externalId != null)
            builder.append("; externalID = '" + this.externalId + "'");

        return builder.toString();
    }
}
