/*
 * Logs a successful sign-in and hands the signed-in account to a CompositeBlock run on the given
 * executor, with a ResponseHandler(1, completion) taking any failure to run it. caseId 0 expects a
 * Customer and builds the block with id 6; any other id expects an Expert and uses id 9. The
 * completion is not called here; it is passed to the block and the handler.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.util.Locale;

public final class SignInSuccessCallback implements Blocks.SuccessBlock {
	public final Blocks.Completion completion;
	public final Executor executor;
	public final LogTagSupplier logTag;
	public final int caseId;

	public SignInSuccessCallback(LogTagSupplier logTag, Executor executor, Blocks.Completion completion, int caseId) {
		this.caseId = caseId;
		this.logTag = logTag;
		this.executor = executor;
		this.completion = completion;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void a_5(Object input) {
		switch (caseId) {
			case 0: {
				Customer customer = (Customer) input;

				// Log sign in.
				String message = String.format(Locale.US,
						"Signed in. [customerCode = '%s'; isGuest = '%s']",
						customer.code, customer.guest);
				Logger2.log(logTag, message);

				// Transmit customer.
				Executor.ExecutorBlock block = new CompositeBlock(customer, 6, completion);
				Blocks.FailureBlock callback = new ResponseHandler(1, completion);
				executor.execute(block, callback);
				break;
			}
			default: {
				Expert expert = (Expert) input;

				// Log sign in.
				String message = String.format(Locale.US, "Signed in. [userName = '%s']",
						expert.userName);
				Logger2.log(logTag, message);

				// Transmit expert.
				Executor.ExecutorBlock block = new CompositeBlock(expert, 9, completion);
				Blocks.FailureBlock callback = new ResponseHandler(1, completion);
				executor.execute(block, callback);
				break;
			}
		}
	}
}
