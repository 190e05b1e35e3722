/*
 * Callback object for CustomerCoreManager's token requests. Its type number decides which of
 * requestWorkflowsAccess, requestCompanyToken or requestWorkflowsToken runs next. On success the
 * String result is passed on as the second argument. On an expired-JWT error the same kind of
 * request is made again with null, and any other error goes to the completion.
 */
package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

public final class ManagerCompletion implements Blocks.FailureBlock, Blocks.SuccessBlock {
    public final CustomerCoreManager manager;
    public final String argument;
    public final Blocks.Completion completion;
    public final int type;

    public ManagerCompletion(CustomerCoreManager manager, String argument, Blocks.Completion completion, int type) {
        super();
        this.type = type;
        this.manager = manager;
        this.argument = argument;
        this.completion = completion;
    }

    /**
     * Type 1 calls requestCompanyToken and type 3 calls requestWorkflowsToken; any other type,
     * including 0 and 2, calls requestWorkflowsAccess. The result must be a String or the cast
     * throws.
     */
    @Override
    public void a_5(Object result) {
        switch (type) {
            default:
                manager.requestWorkflowsAccess(completion, (String) result, argument);
                break;
            case 1:
                manager.requestCompanyToken(completion, (String) result, argument);
                break;
            case 3:
                manager.requestWorkflowsToken(completion, (String) result, argument);
                break;
        }
    }

    @Override
    public void i(Throwable t) {
        // Failure uses a different mapping: type 0 calls requestWorkflowsAccess, type 2 calls
        // requestCompanyToken, and any other type calls requestWorkflowsToken. Other errors reach
        // the completion with false.
        switch (type) {
            case 0:
                if (CustomerCoreManager.isJwtTokenExpiredError(t)) {
                    manager.requestWorkflowsAccess(completion, null, argument);
                } else {
                    completion.executeWithError(t, false);
                }
                break;
            case 2:
                if (CustomerCoreManager.isJwtTokenExpiredError(t)) {
                    manager.requestCompanyToken(completion, null, argument);
                } else {
                    completion.executeWithError(t, false);
                }
                break;
            default:
                if (CustomerCoreManager.isJwtTokenExpiredError(t)) {
                    manager.requestWorkflowsToken(completion, null, argument);
                } else {
                    completion.executeWithError(t, false);
                }
                break;
        }
    }
}
