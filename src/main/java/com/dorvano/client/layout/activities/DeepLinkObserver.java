/*
 * Starts the three Deep Link steps for a CustomerActivity: setting the default company, fetching
 * the default customer, and requesting a Deep Link result. Each step hands its work to blocks that
 * run later. The log tag is taken once from the initiating activity and reused by every step. The
 * company update is given to BackgroundExecutor and the customer request to
 * CustomerCoreManager.connect, so no method returns a result; outcomes arrive through the blocks
 * and persist tasks passed in.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.activities.ActivityResultBlock;
import bridge.DefaultCompanyUpdate;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import text.Strings2;
import utils.BackgroundExecutor;
import utils.JsonUtils;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.core.DeepLinkBlock;

import com.dorvano.core.deeplinks.DeepLinkRunnable;
import com.dorvano.core.managers.CustomerCoreManager;

import com.dorvano.core.managers.DefaultCustomerRequest;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Locale;
import java.util.Objects;

/**
 * Observer that applies the default company and customer received through a Deep Link.
 */
public final class DeepLinkObserver extends BaseObserver {

    private final LogTagSupplier logTag;

    public DeepLinkObserver(CustomerActivity initiator) {
        super(initiator);
        this.logTag = initiator.getLogTag();
    }

    public final void setDefaultCompany(String companyCode, DeepLinkRunnable persistTask,
                                        DeepLinkRunnable deferredCallback) {
        LogTagSupplier logTag = this.logTag;
        int mode = PersistenceStore.NONE;
        // Reads the code from the stored default_company JSON, with null given as the fallback.
        String existingCompanyCode = JsonUtils.optString(PersistenceManager.getJsonObject("default_company"), "code", null);
        // isUpdate is true only when the link's code equals the stored one, compared with
        // Objects.equals so two nulls also match; stored ABC with link ABC logs Updating, and
        // stored ABC with link XYZ logs Setting.
        final boolean isUpdate = Objects.equals(companyCode, existingCompanyCode);
        Locale locale = Locale.US;
        final String message = (isUpdate ? "Updating" : "Setting") + " default company from Deep " +
                "Link. [companyCode = '" + companyCode + "']";
        Logger2.info(logTag, message);
        DeepLinkBlock block = new DeepLinkBlock(isUpdate, logTag, companyCode, deferredCallback);
        // A one-element array gives ActivityActionBlock type 8 a boolean holder, starting false,
        // that can be read and written by reference.
        boolean[] method = {false};
        ActivityActionBlock action = new ActivityActionBlock(8, method);
        DefaultCompanyUpdate update = new DefaultCompanyUpdate(action, logTag, isUpdate,
                companyCode, block, persistTask);
        BackgroundExecutor.execute(update);
    }

    public final void fetchDefaultCustomer(String companyCode, String identityCode,
                                           Runnable persistTask) {
        LogTagSupplier logTag = this.logTag;
        Locale locale = Locale.US;
        final String message = Strings2.concat("Fetching default customer from Deep Link. [companyCode = '",
                companyCode, "'; identityCode = '", identityCode, "']");
        Logger2.info(logTag, message);
        CustomerCoreManager manager = CustomerCoreManager.getInstance();
        // Two separate DeepLinkCustomerCallback instances with identical codes fill the first two
        // arguments, and ActivityCallbackBlock type 3 carries persistTask in the third.
        Blocks.Completion completion = new Blocks.Completion<>(
                new DeepLinkCustomerCallback(logTag, companyCode, identityCode),
                new DeepLinkCustomerCallback(logTag, companyCode, identityCode),
                new ActivityCallbackBlock(3, persistTask));
        Executor executor = manager.getExecutor();
        // The request is deferred until the manager is connected and uses the manager's own executor.
        manager.connect(new Blocks.SimpleCompletion(
                new DefaultCustomerRequest(executor, identityCode, companyCode, completion),
                new ResponseHandler(1, completion)));
    }

    public final void requestDeepLink(int cta, Runnable persistTask) {
        // The result block (type 5) and the callback (type 1) both wrap the same persistTask and
        // are passed to v together.
        ActivityResultBlock result = new ActivityResultBlock(cta, persistTask, 5);
        ActivityCallbackBlock callback = new ActivityCallbackBlock(1, persistTask);
        v(result, callback);
    }
}
