package com.dorvano.client.layout.fragments.expert;

/**
 * Actions that the expert home layout offers: copying the expert's own customer code.
 */
public interface ExpertHomeListener {
    void copyOperatorCode();
}
