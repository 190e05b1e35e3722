package media.codec;

import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatSession;

/**
 * Work posted to a view's queue, picked by kind. Kind 16 follows a chat room fragment's change of
 * session: first the previous session, then the new one.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) first;
                ChatSession previousSession = (ChatSession) second;
                ChatSession session = (ChatSession) third;
                // As in onResume and onChatLeave, the customer is told of the expert's leaving and
                // entering only while the expert is connected; the subtitle follows either way.
                if (UserStatus.isExpertConnected()) {
                    if (previousSession != null) {
                        fragment.exitChatRoom(previousSession.getCustomerCode());
                    }
                    if (session != null) {
                        fragment.enterChatRoom(session.getCustomerCode());
                    }
                }
                fragment.syncActivityCustomer();
            }
        }
    }
}
