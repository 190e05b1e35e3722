/*
 * Callbacks that each receive an AgreementFragment: a refresh, submitted text and a checked item.
 */
package com.dorvano.client.layout.fragments.common;

public interface SettingsListener
{
    void onRefresh(AgreementFragment fragment);
    void   onTextSubmitted(AgreementFragment fragment, String text);
    void        onItemChecked(AgreementFragment fragment);
}
