/*
 * Callbacks that the home layout's bound copy and session-code buttons invoke on their listener.
 */
package com.dorvano.client.layout.fragments.operator;

import android.view.View;

public interface OperatorHomeFragmentBindingListener {
    void onCopyCustomerSessionCodeButtonClicked(View button);
    void onPresentSessionCodeScreenButtonClicked(View button);
}
