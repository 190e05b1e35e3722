package com.dorvano.client.layout;

import android.view.View;

/**
 * Clicks of a numeric keypad: a key, and the button that completes the number.
 */
public interface OnActyNumericKeypadListener
{
    void onClickKeyboard(View keyboard);
    void onClickNumberComplete(View keyboard);
}
