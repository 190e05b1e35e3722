package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.SessionData;

/**
 * A screen that lists a queue's sessions and experts and takes the one the user picks.
 */
public interface CustomerFragment {
    void onSessionSelected(SessionData session);

    void onExpertSelected(AssistanceQueueExpert expert);
}
