/*
 * Holds the details of a queue-join request, all set once: the company, an optional session and
 * expert, and two labels. The shorter constructors fill any missing value with null.
 */
package com.dorvano.client.layout.activities;

public final class QueueOwner extends com.dorvano.roots.AudioComponent {

    public final com.dorvano.data.Company company;
    public final com.dorvano.data.AssistanceQueueExpert expert;
    public final String secondaryLabel;
    public final com.dorvano.data.SessionData session;
    public final String label;

    public QueueOwner(com.dorvano.data.Company company, String label) {
        // Only the company and the label are set; the session, expert and secondary label stay
        // null.
        this(company, null, null, label, null);
    }

    public QueueOwner(com.dorvano.data.Company company,
               com.dorvano.data.AssistanceQueueExpert expert,
               String label) {
        this(company, null, expert, label, null);
    }

    public QueueOwner(com.dorvano.data.Company company,
               com.dorvano.data.SessionData session,
               com.dorvano.data.AssistanceQueueExpert expert,
               String label,
               String secondaryLabel) {
        this.company = company;
        this.expert = expert;
        this.secondaryLabel = secondaryLabel;
        this.session = session;
        this.label = label;
    }

    @Override
    public final String getClassKey() {
        // Every instance returns this same fixed key.
        return "CustomerActivity.QueueOwner";
    }
}
