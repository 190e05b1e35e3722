/*
 * Plain holder for two values set once in the constructor, an initiator agreement and a peer. It
 * overrides only the type name and adds no equality or parcel logic.
 */
package com.dorvano.data;

import com.dorvano.roots.AudioComponent;

import agreements.Agreement;

public final class AssistanceStartSession extends AudioComponent
{
    /* <editor-fold  defaultstate="collapsed" desc="data"> */
    public final Agreement initiator;
    public final Peer peer;

    public AssistanceStartSession(final Agreement initiator, final Peer peer)
    { this.initiator = initiator; this.peer = peer; }
    /* </editor-fold> */

    /* <editor-fold  defaultstate="collapsed" desc="component(s)"> */
    @Override
    public final String getTypeName()
    { return "AssistanceStartSessionData"; }
    /* </editor-fold> */
}
