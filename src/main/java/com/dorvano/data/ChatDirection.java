/*
 * Three directions a chat message can take: in from a customer, in from an expert, or outgoing.
 */
package com.dorvano.data;

public enum ChatDirection
{
    INCOMING_FROM_CUSTOMER, INCOMING_FROM_EXPERT, OUTGOING;
}
