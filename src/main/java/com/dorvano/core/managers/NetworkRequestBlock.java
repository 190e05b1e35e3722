package com.dorvano.core.managers;

import app.chat.requests.ExpertNetworkManager;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Runs on the expert's network manager: kind 8 fetches the chat translation languages of the
 * expert.
 */
public final class NetworkRequestBlock implements Executor.ExecutorBlock {
    public final String expertId;
    public final String webToken;
    public final Blocks.Completion completion;
    public final int kind;

    public NetworkRequestBlock(String expertId, String webToken, Blocks.Completion completion, int kind) {
        this.expertId = expertId;
        this.webToken = webToken;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        ExpertNetworkManager.getLanguagesForTranslation(expertId, webToken, completion, (ExpertNetworkManager) target);
    }
}
