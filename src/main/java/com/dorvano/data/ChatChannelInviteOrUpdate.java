/*
 * Mutable data naming an operator by email, with an admin flag, for inviting to or updating a chat
 * channel.
 */
package com.dorvano.data;

import com.dorvano.roots.AppObject;

public class ChatChannelInviteOrUpdate extends AppObject
{
    public boolean isAdmin() {return _admin;}
    public void setAdmin(boolean admin) {_admin = admin;}
    private boolean _admin;

    public String getOperatorEmail() {return _operatorEmail;}
    public void setOperatorEmail(String operatorEmail) {_operatorEmail = operatorEmail;}
    private String _operatorEmail;

    public ChatChannelInviteOrUpdate() {
        super(false);
    }
}
