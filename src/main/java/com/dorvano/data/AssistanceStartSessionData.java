/*
 * Mutable holder pairing the privacy information with the peer for starting an assistance session;
 * both stay null until set.
 */
package com.dorvano.data;

import com.dorvano.roots.AppObject;

public class AssistanceStartSessionData extends AppObject
{

    public PrivacyInfo getPrivacy() {return _privacy;}
    public void setPrivacy(PrivacyInfo privacy) {_privacy = privacy;}

    public Peer getPeer() {return _peer;}
    public void setPeer(Peer peer) {_peer = peer;}

    public AssistanceStartSessionData()
    {
        super(false);
    }

    private PrivacyInfo _privacy;
    private Peer _peer;

}
