/*
 * Writes one log line chosen by mode, inserting the stored value into the bracketed tag. Modes 1
 * and 2 are the missing-quote warnings used by QuoteFetchCallback. Mode 0 logs at debug level, and
 * 3, 4, 5 and any other value log at info level.
 */
package com.dorvano.client.layout.fragments.customer;

import com.jackfelle.jfkit.data.Blocks;

import helpers.EditTextHelper;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class ResultLogBlock implements Blocks.Block {

    public final LogTagSupplier logger;
    public final String value;
    /**
     * Any value other than 0 to 5 reaches the default case and logs a host disconnect.
     */
    public final int mode;

    public ResultLogBlock(final LogTagSupplier logger, final String value, final int mode) {
        super();
        this.mode = mode;
        this.logger = logger;
        this.value = value;
    }

	@Override
	public final void b() {
        switch (mode) {
            case 0: {
                // Only this case concatenates its message and logs at debug level; the others pass
                // prefix, value and suffix to EditTextHelper.
                Logger2.debug(logger, "Chat room writing message notification sent. [companyCode = '" + value + "']");
                return;
            }
            case 1: {
                EditTextHelper.warnWithTag("Failed to fetch quote context: missing quote in result. [quoteID = '", value, "']", logger);
                return;
            }
            case 2: {
                EditTextHelper.warnWithTag("Failed to fetch quote: missing quote in result. [quoteID = '", value, "']", logger);
                return;
            }
            case 3: {
                EditTextHelper.infoWithTag("Assistance accepted. [expertEmail = '", value, "']", logger);
                return;
            }
            case 4: {
                EditTextHelper.infoWithTag("Assistance denied. [expertEmail = '", value, "']", logger);
                return;
            }
            case 5: {
                EditTextHelper.infoWithTag("Signed out from previous server host. [serverHost = '", value, "']", logger);
                return;
            }
            default: {
                EditTextHelper.infoWithTag("Disconnected from previous server host. [serverHost = '", value, "']", logger);
            }
        }
	}

}
