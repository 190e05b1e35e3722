/*
 * Callbacks through which a NetworkManager reports socket activity. Each method takes the
 * reporting manager first, so one listener can serve several managers. The chat message callbacks
 * also receive a StringPersistTask.
 */
package app.chat.requests;

import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.NamedValue;
import com.dorvano.data.TranslationSettings;

public interface NetworkListener {
    public void onChatRoomMessage(NetworkManager manager, ChatRoomMessage2 message, StringPersistTask context);

    public void onAssistanceMessage(NetworkManager manager, AssistanceMessage message);

    public void onTranslationSettingsUpdated(NetworkManager manager, TranslationSettings settings);

    public void onChatRoomMessageUpdated(NetworkManager manager, NamedValue value, StringPersistTask context);

    /**
     * Takes only the manager, with no payload.
     */
    public void onConnectionReset(NetworkManager manager);
}
