package auth;

import com.dorvano.data.Customer;

/**
 * A customer's sign-in reply: the customer, whether the account may use the linked-company
 * service, and the code of that company (null when none).
 */
public final class SignInResult {

    private final Customer customer;
    private final boolean serviceQubeAllowed;
    private final String serviceQubeLinkedCompanyCode;

    public SignInResult(Customer customer, boolean serviceQubeAllowed, String serviceQubeLinkedCompanyCode) {

        this.customer = customer;
        this.serviceQubeAllowed = serviceQubeAllowed;
        this.serviceQubeLinkedCompanyCode = serviceQubeLinkedCompanyCode;
    }

    public Customer getCustomer() {

        return customer;
    }

    public boolean isServiceQubeAllowed() {

        return serviceQubeAllowed;
    }

    public String getServiceQubeLinkedCompanyCode() {

        return serviceQubeLinkedCompanyCode;
    }
}
