/*
 * Two user roles, CUSTOMER and EXPERT, with no fields.
 */
package com.dorvano.network.socket;

public enum UserType {
    CUSTOMER,
    EXPERT,
}
