package com.dorvano.client.layout.fragments.expert;

/**
 * UI work of an expert chat room, picked by kind. 0: the expert left the room, so the screen's
 * subtitle is synced with the fragment's session again.
 */
public final class ExpertChatRoomTask implements Runnable
{
    private final ExpertChatRoomFragment fragment;
    private final int kind;

    public ExpertChatRoomTask(ExpertChatRoomFragment fragment, int kind)
    {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        switch (kind) {
            default:
                fragment.syncActivityCustomer();
                break;
        }
    }
}
