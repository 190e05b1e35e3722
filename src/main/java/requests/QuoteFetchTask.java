package requests;

import app.chat.requests.ExpertNetworkManager;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Runs on the expert network manager's executor and fetches the messages of a chat room around a
 * quoted message (kind 2). The expert's email and web token sign the request; around asks for the
 * messages on both sides of the quote.
 */
public final class QuoteFetchTask implements Executor.ExecutorBlock {
    public final String expertEmail;
    public final String expertWebToken;
    public final String companyCode;
    public final String customerCode;
    public final String quoteId;
    public final boolean around;
    public final Blocks.Completion completion;
    public final int kind;

    public QuoteFetchTask(String expertEmail, String expertWebToken, String companyCode, String customerCode, String quoteId,
                          boolean around, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.expertEmail = expertEmail;
        this.expertWebToken = expertWebToken;
        this.companyCode = companyCode;
        this.customerCode = customerCode;
        this.quoteId = quoteId;
        this.around = around;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object manager) {
        ExpertNetworkManager.getMessagesAround(expertEmail, expertWebToken, companyCode, customerCode, quoteId, around,
                completion, (ExpertNetworkManager) manager);
    }
}
