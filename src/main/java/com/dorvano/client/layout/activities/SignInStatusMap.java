/*
 * Builds, once at class load, a table from each ErrorCode ordinal to a case number from 1 to 10,
 * so a switch can branch on small integers instead of the enum constants.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.network.errors.ErrorCode;

// Case indices used when switching over a sign-in status.
public abstract class SignInStatusMap
{
    /**
     * The table is sized to the number of ErrorCode constants. Codes not listed below stay 0,
     * which matches none of the cases 1 to 10. For example, the slot at WRONG_PASSWORD's ordinal
     * holds 6.
     */
    static final int[] $SwitchMap$signin$SignInStatus = new int[ErrorCode.values().length];

    static
    {
        try
        {
            // Each assignment is wrapped on its own. If a constant is absent from the ErrorCode in
            // use, the NoSuchFieldError is caught and only that slot stays 0, while the remaining
            // entries are still filled and class initialization completes.
            $SwitchMap$signin$SignInStatus[ErrorCode.ALREADY_SIGNED_IN.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.LICENSE_EXPIRED.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.INVALID_LICENSE.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.WAITING_VALIDATION.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.WRONG_DEVICE_LICENSE.ordinal()] = 5;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.WRONG_PASSWORD.ordinal()] = 6;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.ASSISTANCE_DENIED.ordinal()] = 7;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.CUSTOMER_BANNED.ordinal()] = 8;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.CUSTOMER_BUSY.ordinal()] = 9;
        }
        catch(NoSuchFieldError e) {}
        try
        {
            $SwitchMap$signin$SignInStatus[ErrorCode.INVALID_CUSTOMER.ordinal()] = 10;
        }
        catch(NoSuchFieldError e) {}
    }
}
