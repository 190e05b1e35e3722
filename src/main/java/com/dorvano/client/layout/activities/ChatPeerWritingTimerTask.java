package com.dorvano.client.layout.activities;

import java.util.TimerTask;

/**
 * Timer task that clears the peer-writing indicator when the timer fires.
 */
class ChatPeerWritingTimerTask extends TimerTask {
    //region Properties
    final OperatorActivity operatorActivity;
    //endregion

    //region Lifecycle
    ChatPeerWritingTimerTask(final OperatorActivity operatorActivity) {
        this.operatorActivity = operatorActivity;
    }
    //endregion

    //region Overridden: Runnable
    /**
     * Clears the peer writing indicator on the UI thread once the timer expires.
     */
    @Override
    public void run() {
        // TimerTask runs on the Timer's thread, so the view change is posted to the UI thread.
        operatorActivity.runOnUiThread(() -> operatorActivity.setChatPeerWriting(false));
    }
    //endregion
}
