/*
 * Immutable description of one expert in the assistance queue: an identifier, a name, a department
 * and an availability. A display name and a subtitle are obtained through holders rather than
 * stored fields. Equality and hashing cover only the four constructor values and leave the two
 * holders out, so the state of those holders plays no part.
 */
package com.dorvano.data;

import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.roots.AudioComponent;

import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import java.util.Objects;

public final class AssistanceQueueExpert extends AudioComponent
{
    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    private final ParameterizedLazy<String, AssistanceQueueExpert> displayName;
    /**
     * Holders through which getDisplayName and getSubtitle obtain their text, each given this
     * expert as its parameter.
     */
    private final ParameterizedLazy<String, AssistanceQueueExpert> subtitle;
    public final PresenceStatus availability;
    public final String department;
    public final String expertId;
    public final String expertName;

    public AssistanceQueueExpert
    (
        final String expertId,
        final String expertName,
        final String department,
        final PresenceStatus availability
    )
    {
        this.expertId = expertId;
        this.expertName = expertName;
        this.displayName = ParameterizedLazy.newInstance(new MultiRoleHandler(5));
        this.subtitle = ParameterizedLazy.newInstance(new MultiRoleHandler(6));
        this.department = department;
        this.availability = availability;
    }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof AssistanceQueueExpert)) {
            return false;
        }
        final AssistanceQueueExpert other = ((AssistanceQueueExpert)o);
        /* <editor-fold  desc="equality"> */
        if (this == o) { return true; }
        // Availability is compared by identity with !=, unlike the other fields, which go through
        // Objects.equals and so treat two nulls as equal.
        if (this.availability != other.availability) { return false; }
        if (!Objects.equals(this.expertId, other.expertId)) { return false; }
        if (!Objects.equals(this.expertName, other.expertName)) { return false; }
        if (!Objects.equals(this.department, other.department)) { return false; }
        /* </editor-fold> */
        return true;
    }

    @Override
    public final int hashCode()
    {
        int ret;
        /* <editor-fold  desc="digest"> */
        ret = Objects.hashCode(this.expertId);
        ret = Objects.hashCode(this.expertName) + ret;
        ret = Objects.hashCode(this.department) + ret;
        // Plain sum of the same four field hashes that equals checks, so equal experts hash alike.
        ret = Objects.hashCode(this.availability) + ret;
        /* </editor-fold> */
        return ret;
    }

    @Override
    public final String getTypeName()
    { return "AssistanceQueueListsData.Expert"; }

    /**
     * Each call goes to the holder with this expert as its argument.
     */
    public final String getDisplayName()
    { return this.displayName.get(this); }

    public final String getSubtitle()
    { return this.subtitle.get(this); }
    /* </editor-fold> */
}
