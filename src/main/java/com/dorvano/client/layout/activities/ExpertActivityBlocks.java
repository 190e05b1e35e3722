package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import app.dispatch.Logger2;

/**
 * Kinds 27 and 29 build ExpertActivity's observers of the chat and of the activity; kind 28 reports
 * how setting the expert offline ended.
 */
public final class ExpertActivityBlocks implements ParameterizedLazy.Builder, Blocks.SimpleCompletionBlock {
    public final int kind;

    public ExpertActivityBlocks(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object j(Object parameter) {
        if (this.kind == 27) {
            return new ExpertConnectObserver(parameter);
        }
        return new ExpertActivityObserver(parameter);
    }

    @Override
    public final void g(Throwable error, boolean succeeded) {
        if (succeeded) {
            Logger2.info("ExpertActivity", "Expert set offline.");
        } else {
            Logger2.error("ExpertActivity", "Failed to set the expert offline.");
        }
    }
}
