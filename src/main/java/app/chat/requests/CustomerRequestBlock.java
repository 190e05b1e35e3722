package app.chat.requests;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Kind 1: on the expert's executor, asks the web service to stop text messages to a customer
 * (ExpertNetworkManager.disableSms).
 */
public final class CustomerRequestBlock implements Executor.ExecutorBlock {
    public final String companyCode;
    public final String credential;
    public final String customerCode;
    public final String identifier;
    public final boolean notify;
    public final Blocks.Completion completion;
    public final int kind;

    public CustomerRequestBlock(String companyCode, String credential, String customerCode, String identifier, boolean notify, Blocks.Completion completion, int kind) {
        this.companyCode = companyCode;
        this.credential = credential;
        this.customerCode = customerCode;
        this.identifier = identifier;
        this.notify = notify;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        ExpertNetworkManager.disableSms(this.companyCode, this.credential, this.customerCode, this.identifier, this.notify, this.completion, (ExpertNetworkManager) target);
    }
}
