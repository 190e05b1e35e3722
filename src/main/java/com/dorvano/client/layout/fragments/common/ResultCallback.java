/*
 * Callback that reports a SettingsFragment result together with its query, agreement data and
 * three flags.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.data.AgreementData;

public interface ResultCallback
{
    void onResult(SettingsFragment sender, String query, AgreementData result, boolean validation, boolean attested, boolean removeOnCompletion);
}
