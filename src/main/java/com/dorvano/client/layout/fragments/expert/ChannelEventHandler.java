/*
 * Turns a customer-room update into a follow-up action, chosen by the kind given at construction.
 * Kind 0 expects a room fragment and acts only when the update's room id equals the fragment's
 * customer code, posting a DeferredExpertAction of kind 5 to the main thread to show the
 * customer's online state. Any other kind expects a network manager and passes the update to the
 * core manager's executor as a DataDispatchBlock.
 */
package com.dorvano.client.layout.fragments.expert;

import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.ExpertSession;
import com.dorvano.core.managers.DataDispatchBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Objects;

public final class ChannelEventHandler implements BaseObserver.ExecutionBlock, Executor.ExecutorBlock {

	public final int kind;
	public final ChatRoomCustomerUpdate event;

	public ChannelEventHandler(ChatRoomCustomerUpdate chatRoomCustomerUpdate, int i) {
		this.kind = i;
		this.event = chatRoomCustomerUpdate;
	}

	@Override
	public final void a_5(Object obj) {
		int kind = this.kind;
		ChatRoomCustomerUpdate event = this.event;
		switch (kind) {
			case 0:
				ExpertChatRoomFragment roomFragment = (ExpertChatRoomFragment) obj;
				String channelName = event.getRoomId();
				String customerID = roomFragment.getCustomerCode();
				// Objects.equals also counts two null ids as a match, so a null room id passes for
				// a fragment whose customer code is also null.
				if (Objects.equals(channelName, customerID)) {
					roomFragment.runOnMainThread(new DeferredExpertAction(roomFragment, (Object) event, 5));
					break;
				}
				break;
			default:
				ExpertSession session = (ExpertSession) ((ExpertNetworkManager) obj).getListener();
				// With no listener set on the network manager, the update is dropped without any
				// error.
				if (session != null) {
					((ExpertCoreManager) session).getExecutor().submit(new DataDispatchBlock(event));
					break;
				}
				break;
		}
	}
}
