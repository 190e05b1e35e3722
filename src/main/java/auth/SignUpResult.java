package auth;

import com.dorvano.data.Customer;

/**
 * A customer's sign-up reply: the new customer and the company code the server linked it to
 * (null when none).
 */
public final class SignUpResult {

    private final Customer customer;
    private final String companyCode;

    public SignUpResult(Customer customer, String companyCode) {

        this.customer = customer;
        this.companyCode = companyCode;
    }

    public Customer getCustomer() {

        return customer;
    }

    public String getCompanyCode() {

        return companyCode;
    }
}
