/*
 * Logs a warning for a failed operation, with the message chosen by mode and the stored value
 * inserted as the identifier. The throwable passed to i is not used.
 */
package com.dorvano.client.layout.fragments.customer;

import com.jackfelle.jfkit.data.Blocks;

import helpers.EditTextHelper;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class FailureLogBlock implements Blocks.FailureBlock {

    public final LogTagSupplier logger;
    public final String value;
    /**
     * 0 and 2 are quote fetches, 1 a writing notification, 3 a server disconnect, and any other
     * value an operator lookup.
     */
    public final int mode;

    public FailureLogBlock(final LogTagSupplier logger, final String value, final int mode) {
        super();
        this.mode = mode;
        this.logger = logger;
        this.value = value;
    }

	@Override
	public final void i(final Throwable ignored) {
        switch (mode) {
            case 0: {
                EditTextHelper.warnWithTag("Failed to fetch quote context. [quoteID = '", value, "']", logger);
                return;
            }
            case 1: {
                // This case alone builds the string itself and calls Logger2.warn instead of
                // EditTextHelper.
                Logger2.warn(logger, "Failed to send chat room writing message notification. [companyCode = '" + value + "']");
                return;
            }
            case 2: {
                EditTextHelper.warnWithTag("Failed to fetch quote. [quoteID = '", value, "']", logger);
                return;
            }
            case 3: {
                EditTextHelper.warnWithTag("Failed to disconnect from previous server host. [serverHost = '", value, "']", logger);
                return;
            }
            default: {
                EditTextHelper.warnWithTag("Failed to fetch chat operator info. [operatorID = '", value, "']", logger);
            }
        }
	}
}
