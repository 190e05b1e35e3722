package com.dorvano.core.managers;

import com.dorvano.data.Customer;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.HttpController;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.network.socket.SocketReceivedDataConverter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import org.json.JSONObject;

import java.util.HashMap;

import app.chat.requests.CustomerNetworkManager;
import okhttp3.ResponseBody;
import utils.JsonUtils;

/**
 * Fetches, on the customer manager's executor, the customer that a Deep Link names by its identity
 * code in the given company ("customers/<code>", the resource that experts update), and reports it
 * to the completion as a Customer.
 */
public final class DefaultCustomerRequest implements Blocks.Block {

    public final Executor executor;
    public final String identityCode;
    public final String companyCode;
    public final Blocks.Completion completion;

    public DefaultCustomerRequest(Executor executor, String identityCode, String companyCode,
                                  Blocks.Completion completion) {
        this.executor = executor;
        this.identityCode = identityCode;
        this.companyCode = companyCode;
        this.completion = completion;
    }

    @Override
    public final void b() {
        final Blocks.Completion completion = this.completion;
        executor.execute(owner -> {
            CustomerNetworkManager manager =
                    (CustomerNetworkManager) ((CustomerCoreManager) owner).getNetworkManager();
            // Signed in as the stored customer, as the app's other requests (QueueTokenBlock).
            Customer signedIn = PersistenceStore.getDefaultCustomer();
            HashMap<String, String> headers = signedIn == null ? new HashMap<>()
                    : new HTTPController.AuthInfo(signedIn.code, signedIn.webToken).toHeaders();
            manager.getHttpController().get("customers/" + identityCode + "?companycode=" + companyCode, headers,
                    new Blocks.Completion<>(data -> {
                        JSONObject json = JsonUtils.parseObject(
                                HttpController.readBodyString((ResponseBody) data));
                        Customer customer = SocketReceivedDataConverter.parseCustomerForSignIn(json);
                        if (customer != null) {
                            completion.executeWithResult(customer);
                        } else {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED,
                                    "Response body corrupted.", null), false);
                        }
                    }, error -> completion.executeWithError(error, false)));
        }, error -> completion.executeWithError(error, false));
    }
}
