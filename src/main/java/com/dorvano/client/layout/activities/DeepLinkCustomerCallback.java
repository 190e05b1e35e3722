/*
 * Acts as both the success handler and the failure handler of the Deep Link customer fetch,
 * logging the company and identity codes captured at construction. a_5 casts the value to
 * Customer, logs it with both codes and hands it to PersistenceStore.notifyDefaultCustomer. i logs
 * an error with the same codes and stores nothing.
 */
package com.dorvano.client.layout.activities;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import text.Strings2;

import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

/**
 * Callback for the default customer request of a Deep Link: logs the outcome and stores the
 * fetched customer.
 */
public final class DeepLinkCustomerCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final String companyCode;
    public final String identityCode;
    public final LogTagSupplier logTag;

    public DeepLinkCustomerCallback(LogTagSupplier logTag, String companyCode, String identityCode) {
        this.logTag = logTag;
        this.companyCode = companyCode;
        this.identityCode = identityCode;
    }

    @Override
    public void a_5(Object value) {
        // A value that is not a Customer fails this cast before anything is logged or stored; null
        // passes the cast.
        final Customer customer = (Customer) value;
        Locale locale = Locale.US;
        final String message = Strings2.builder("Fetched default customer from Deep Link. [companyCode = '",
                companyCode, "'; identityCode = '", identityCode, "'; customer = '").append(customer)
                .append("']").toString();
        Logger2.info(logTag, message);
        PersistenceStore.notifyDefaultCustomer(customer);
    }

    @Override
    public void i(Throwable cause) {
        Locale locale = Locale.US;
        final String message = Strings2.concat("Failed to fetch default customer from Deep Link. " +
                "[companyCode = '", companyCode, "'; identityCode = '", identityCode, "']");
        Logger2.error(logTag, message);
    }
}
