/*
 * One block class whose step number picks what happens when it runs or fails. Step 0 reconnects a
 * customer manager for its active company and chains steps 1 and 2 as that completion. Step 3
 * uploads a customer file. Any other step logs the stored expert in again, with step 5 as the
 * failure handler. Failures queue an ExpertCallbackRouter: code 12 for step 2, 18 otherwise.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class ManagerStepBlock implements Executor.ExecutorBlock, Blocks.SuccessBlock, Blocks.FailureBlock {

    public final int step;
    public final Executor executor;

    public ManagerStepBlock(Executor executor, int step) {
        super();
        this.step = step;
        this.executor = executor;
    }

    @Override
    public void a_5(Object result) {
        // Step 0 does nothing without an active company, so no completion runs. Otherwise the
        // completion's success is step 1 and its failure is step 2.
        switch (step) {
            case 0:
                CustomerCoreManager manager = (CustomerCoreManager) result;
                ValueWrapper value = manager.getActiveCompany();
                if (value != null) {
                    Executor executor = this.executor;
                    Blocks.Completion completion = new Blocks.Completion<>(
                        new ManagerStepBlock(executor, 1),
                        new ManagerStepBlock(executor, 2)
                    );

                    Executor managerExecutor = manager.getExecutor();
                    manager.connect(new Blocks.SimpleCompletion(
                        new ActionBlock(15, managerExecutor, value, completion),
                        new ResponseHandler(1, completion)
                    ));
                }
                break;
            case 1:
                Customer details = (Customer) result;
                // Passes the customer details on as a ResultBlock on the stored executor.
                executor.execute(new ResultBlock(5, details), null);
                break;
            case 3:
                CustomerCoreManager.uploadCustomerFile(executor, (CustomerCoreManager) result);
                break;
            default:
                // This is reached by step 4 from onCallEnded and by any other unlisted step. The
                // result must be an ExpertCoreManager, and without a stored expert nothing
                // happens.
                ExpertCoreManager manager2 = (ExpertCoreManager) result;
                Expert expert = manager2.getExpert();
                if (expert != null) {
                    // Only a failure block is given, so a failed login queues the code 18 router
                    // through step 5.
                    Blocks.Completion completion = new Blocks.Completion<>((Blocks.FailureBlock) new ManagerStepBlock(executor, 5));
                    manager2.loginExpert(expert, completion);
                }
                break;
        }
    }

    @Override
    public void i(Throwable t) {
        // Step 2, the failure of step 0's connection, queues router 12. Every other step queues
        // router 18.
        switch (step) {
            case 2:
                executor.execute(new ExpertCallbackRouter(12), null);
                break;
            default:
                executor.execute(new ExpertCallbackRouter(18), null);
                break;
        }
    }
}
