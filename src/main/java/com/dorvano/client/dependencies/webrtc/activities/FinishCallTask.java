package com.dorvano.client.dependencies.webrtc.activities;

/**
 * Ends a call screen with the data of its result: kind 0 a meeting screen
 * (WebRtcMeetingActivity.completeExit), any other kind the expert screen
 * (ExpertAssistanceActivity.finishWithResult). The screen must be of the kind's type.
 */
public final class FinishCallTask implements Runnable {
    public final CallActivity activity;
    public final String companyCode;
    public final String companyName;
    public final String operator;
    public final String firstName;
    public final String lastName;
    public final boolean force;
    public final int kind;

    public FinishCallTask(CallActivity activity, String companyCode, String companyName, String operator,
                          String firstName, String lastName, boolean force, int kind) {
        this.activity = activity;
        this.companyCode = companyCode;
        this.companyName = companyName;
        this.operator = operator;
        this.firstName = firstName;
        this.lastName = lastName;
        this.force = force;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            WebRtcMeetingActivity.completeExit((WebRtcMeetingActivity) activity, companyCode, companyName, operator,
                    firstName, lastName, force);
        } else {
            ExpertAssistanceActivity.finishWithResult((ExpertAssistanceActivity) activity, companyCode, companyName,
                    operator, firstName, lastName, force);
        }
    }
}
