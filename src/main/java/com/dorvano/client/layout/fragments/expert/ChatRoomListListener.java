/*
 * Empty marker interface that ExpertChatRoomsFragment requires its host context to implement, and
 * that host is then handed to ChatListAdapter.
 */
package com.dorvano.client.layout.fragments.expert;

public interface ChatRoomListListener {
}
