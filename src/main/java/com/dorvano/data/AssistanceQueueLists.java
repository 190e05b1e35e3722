/*
 * Immutable snapshot of the assistance queue: customer sessions, experts and topic strings, each
 * copied from the caller's list into an unmodifiable one.
 */
package com.dorvano.data;

import com.dorvano.roots.AudioComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class AssistanceQueueLists extends AudioComponent
{
    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final List<AssistanceQueueExpert> experts;
    public final List<SessionData> customers;
    public final List<String> topics;

    public AssistanceQueueLists
    (
        final List<SessionData> customers,
        final List<AssistanceQueueExpert> experts,
        final List<String> topics
    )
    {
        // Each list is copied element by element, so later changes to the caller's list do not
        // show here. A null element makes requireNonNull throw NullPointerException, and a null
        // list throws on size(). Experts are copied first, then customers, then topics.
        this.experts = Collections.unmodifiableList(new ArrayList<AssistanceQueueExpert>(experts.size()){{for (final AssistanceQueueExpert e : experts) { this.add(Objects.requireNonNull(e)); }}});
        this.customers = Collections.unmodifiableList(new ArrayList<SessionData>(customers.size()){{for (final SessionData c : customers) { this.add(Objects.requireNonNull(c)); }}});
        this.topics = Collections.unmodifiableList(new ArrayList<String>(topics.size()){{for (final String t : topics) { this.add(Objects.requireNonNull(t)); }}});
    }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final String getTypeName()
    { return "AssistanceQueueListsData"; }
    /* </editor-fold> */
}
