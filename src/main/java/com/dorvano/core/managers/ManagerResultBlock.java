package com.dorvano.core.managers;

import com.dorvano.data.Customer;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Success side of the guest sign-up request: the service answers with the new guest's user name,
 * and the guest it makes, with the secret sent as its password, goes on to the completion.
 */
public final class ManagerResultBlock implements Blocks.SuccessBlock<String> {

    public final String secret;
    public final Blocks.Completion completion;
    public final int kind;

    public ManagerResultBlock(String secret, Blocks.Completion completion, int kind) {
        this.secret = secret;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void a_5(String userName) {
        Customer customer = new Customer();
        customer.guest = true;
        customer.userName = userName;
        customer.password = this.secret;
        this.completion.executeWithResult(customer);
    }
}
