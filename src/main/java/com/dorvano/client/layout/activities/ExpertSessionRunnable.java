package com.dorvano.client.layout.activities;

import com.dorvano.data.Expert;

/**
 * UI step of the expert screen with the expert's login, picked by kind. 1: the server host has
 * changed, so the expert signs in again there with the login read before the change.
 */
public final class ExpertSessionRunnable implements Runnable
{
    private final ExpertActivity activity;
    private final Expert expert;
    private final int kind;

    public ExpertSessionRunnable(ExpertActivity activity, Expert expert, int kind)
    {
        this.activity = activity;
        this.expert = expert;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        switch (kind) {
            default:
                activity.startAssistanceFlow(expert);
                break;
        }
    }
}
