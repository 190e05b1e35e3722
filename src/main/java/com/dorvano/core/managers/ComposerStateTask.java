package com.dorvano.core.managers;

import app.chat.requests.CustomerNetworkManager;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Runs on the customer's network manager: kind 3 fetches the workflows count with the workflows
 * token.
 */
public final class ComposerStateTask implements Executor.ExecutorBlock {
    public final String token;
    public final Blocks.Completion completion;
    public final int kind;

    public ComposerStateTask(String token, Blocks.Completion completion, int kind) {
        this.token = token;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        CustomerNetworkManager.fetchWorkflowCount(token, completion, (CustomerNetworkManager) target);
    }
}
