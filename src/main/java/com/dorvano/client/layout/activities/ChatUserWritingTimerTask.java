package com.dorvano.client.layout.activities;

import java.util.TimerTask;

/**
 * Timer task that ends the user-writing indicator for one customer.
 */
class ChatUserWritingTimerTask extends TimerTask {
    //region Properties
    final OperatorActivity operatorActivity;
    final String customerCode;
    //endregion

    //region Lifecycle
    ChatUserWritingTimerTask(final OperatorActivity operatorActivity, final String customerCode) {
        this.operatorActivity = operatorActivity;
        this.customerCode = customerCode;
    }
    //endregion

    //region Overridden: Runnable
    /**
     * Clears the user writing indicator on the UI thread once the timer expires
     * and re-enables writing notifications.
     */
    @Override
    public void run() {
        // All three fields change together on the UI thread. Writing notifications are enabled
        // again, the indicator is cleared for customerCode, and the timer reference is dropped.
        operatorActivity.runOnUiThread(() -> {
            operatorActivity.chatUserWritingNotificationEnabled = true;
            operatorActivity.setChatUserWriting(false, customerCode);
            operatorActivity.chatUserWritingTimer = null;
        });
    }
    //endregion
}
