/*
 * Inspects a message collection passed to accept and records what it finds, either in a Hook or in
 * a one-element boolean array supplied by the caller. Kind 0 looks up a message by key in a Map.
 * Kind 1 searches a List for the first message with a matching client ID. Any other kind stores
 * whether a List contains a given message.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Hook;

import app.functions.MessageConsumer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ChatRoomLookupConsumer implements MessageConsumer {
    public final int kind;
    public final Object hook;
    public final Object value;

    public ChatRoomLookupConsumer(Object obj, int i, Object value) {
        this.kind = i;
        this.hook = obj;
        this.value = value;
    }

    /**
     * Shortcut for the client-ID search, fixing kind at 1.
     */
    public ChatRoomLookupConsumer(String value, Hook hook) {
        this.kind = 1;
        this.value = value;
        this.hook = hook;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        Object value = this.value;
        Object target = this.hook;
        switch (i) {
            case 0:
                Hook hook = (Hook) target;
                String str = (String) value;
                int flag = ExpertChatRoomFragment.FLAG_NONE;
                // When the key is absent, Map.get yields null and the hook is set to null.
                hook.set((ChatRoomMessage) ((Map) obj).get(str));
                return;
            case 1:
                String clientId = (String) value;
                Hook hook2 = (Hook) target;
                List<ChatRoomMessage> list = (List) obj;
                int flag2 = ExpertChatRoomFragment.FLAG_NONE;
                for (ChatRoomMessage next : list) {
                    // Objects.equals also matches two nulls, so a null client ID selects the first
                    // message whose client ID is null. When nothing matches, the hook is left
                    // untouched.
                    if (Objects.equals(next.getClientId(), clientId)) {
                        hook2.set(next);
                        break;
                    }
                }
                return;
            default:
                // The caller passes a boolean array as the hook so that the answer can be read
                // back after accept returns; only index 0 is written.
                boolean[] result = (boolean[]) target;
                ChatRoomMessage message = (ChatRoomMessage) value;
                int flag3 = ExpertChatRoomFragment.FLAG_NONE;
                result[0] = ((List) obj).contains(message);
                return;
        }
    }
}
