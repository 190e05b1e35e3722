package mapping;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.QueuedCustomer;

import java.util.ArrayList;
import java.util.List;

import queue.QueueUser;

/**
 * Turns the expert's pending customers into the rows of the home queue list.
 */
public final class OperatorMapper
{
    private OperatorMapper() {}

    /**
     * A null list stands for the manager's current pending customers.
     */
    public static ArrayList<QueueUser> toQueueUsers(List<QueuedCustomer> customers)
    {
        if (customers == null) {
            customers = ExpertCoreManager.getInstance().getPendingItems();
        }
        ArrayList<QueueUser> users = new ArrayList<>(customers.size());
        // The queue event's "username" (the customer's code) is kept as the channel, "pausedby"
        // (the expert holding the customer) as the topic.
        for (QueuedCustomer customer : customers) {
            users.add(new QueueUser(customer.getChannelName(), customer.getCustomerName(), customer.getEnqueuedAt(), customer.getTopic()));
        }
        return users;
    }
}
