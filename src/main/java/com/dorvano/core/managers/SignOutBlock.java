/*
 * Signs out the current expert when run with an ExpertCoreManager. If there is no expert, it logs
 * and completes with false at once. Otherwise it builds a ChatChannelActionBlock and a
 * DeferredTask around the expert's uniqueID. It then either starts the task directly or first asks
 * the network manager to set the assistance flag, chaining both blocks onto that request's
 * completion.
 */
package com.dorvano.core.managers;

import com.dorvano.client.layout.activities.DeferredTask;
import com.dorvano.data.Expert;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.chat.requests.ExpertNetworkManager;

public final class SignOutBlock implements Executor.ExecutorBlock {

    public final Blocks.SimpleCompletion completion;

    public final Executor executor;

    /**
     * When true, the assistance-flag request is skipped and the DeferredTask is started directly
     * from a_5.
     */
    public final boolean skipRequest;

    /**
     * Value sent to setAssistanceEnabled; it is ignored when skipRequest is true.
     */
    public final boolean assistanceEnabled;

    public SignOutBlock(Blocks.SimpleCompletion simpleCompletion, Executor executor, boolean z, boolean z2) {
        this.completion = simpleCompletion;
        this.executor = executor;
        this.skipRequest = z;
        this.assistanceEnabled = z2;
    }

    @Override // com.jackfelle.jfkit.utilities.Executor.ExecutorBlock
    public final void a_5(Object obj) {
        ExpertCoreManager expertCoreManager = (ExpertCoreManager) obj;
        LogTagSupplier logTag = expertCoreManager.getLogTag();
        Expert expert = expertCoreManager.getExpert();
        Blocks.SimpleCompletion simpleCompletion = this.completion;
        if (expert == null) {
            Logger2.log(logTag, "No operator to sign out.");
            // No network call is made on this path, and no DeferredTask is built.
            simpleCompletion.execute(false);
            return;
        }
        String str = expert.uniqueID;
        ChatChannelActionBlock chatChannelActionBlock = new ChatChannelActionBlock(str, logTag, simpleCompletion, 1);
        DeferredTask deferredTask = new DeferredTask(logTag, str, this.executor, simpleCompletion, chatChannelActionBlock, 12);
        if (this.skipRequest) {
            deferredTask.b();
        } else {
            ((ExpertNetworkManager) expertCoreManager.getNetworkManager()).setAssistanceEnabled(this.assistanceEnabled, new Blocks.SimpleCompletion(deferredTask, chatChannelActionBlock));
        }
    }
}
