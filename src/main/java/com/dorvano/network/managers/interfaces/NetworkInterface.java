/*
 * Holds the operations shared by the customer and operator network interfaces, which both extend
 * it: push token registration, password recovery, assistance protocol messages, chat message
 * updates and stopping assistance.
 */
package com.dorvano.network.managers.interfaces;

import com.dorvano.data.AssistanceOutgoingProtocolMessage;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;

public interface NetworkInterface {
    void registerPushToken(String newToken, Blocks.Block completion);
    void requestPasswordRecovery(String email, Blocks.Block completion);
    void sendAssistanceProtocolMessage(AssistanceOutgoingProtocolMessage message, Blocks.Block completion);
    void sendChatRoomMessageUpdate(ChatRoomMessage message, Blocks.SimpleCompletion completion);
    void stopAssistance(boolean leaveQueue, Blocks.SimpleCompletion completion);
}
