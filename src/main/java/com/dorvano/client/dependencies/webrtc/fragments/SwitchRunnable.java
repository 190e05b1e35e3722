/*
 * Runs a deferred call chosen by case number, carrying a target and a long time value.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

public final class SwitchRunnable implements Runnable {
    public final long time;
    public final Object target;
    public final int caseIndex;
    public SwitchRunnable(Object target, long time, int caseIndex) {
        super();
        this.caseIndex = caseIndex;
        this.target = target;
        this.time = time;
    }
    @Override
    public void run() {
        // Only case 0 does anything: it passes the target, as a HookLongConsumer, and the time to
        // handleElapsed; any other case number returns without effect.
        switch (this.caseIndex){
            case 0:{
                AssistanceFragment.handleElapsed(((HookLongConsumer)this.target), this.time);
                return;
            }
        }
    }
}
