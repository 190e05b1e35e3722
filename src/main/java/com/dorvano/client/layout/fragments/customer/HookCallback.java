/*
 * Callback shared by several call sites; caseId picks its action, and the hook carries a value
 * between them. Case 0 reads a message from the hook and adds it to a chat room fragment, case 1
 * stores the received upload result in the hook, and every other case logs a deep link, stores it
 * and applies a persistence update. As an image loader it returns the hook's value as a bitmap.
 */
package com.dorvano.client.layout.fragments.customer;

import android.graphics.Bitmap;

import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.core.deeplinks.DeepLink;
import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceDispatcher;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Locale;

import app.dispatch.Logger2;

public final class HookCallback implements Utilities.IfLetBlock, Blocks.SuccessBlock, Image.ImageLoader {
    public final int caseId; public final Hook hook;

    public HookCallback(Hook hook, int caseId) {
        this.caseId = caseId; this.hook = hook;
    }

    @Override
    public void a_5(Object instance) {
        switch (this.caseId) {
            case 0: {
                // The instance must be a CustomerChatRoomFragment or the cast throws
                // ClassCastException; an empty hook adds nothing.
                final ChatRoomFragment fragment = (CustomerChatRoomFragment) instance;
                final var message = (ChatMessage2) this.hook.get();
                if (message != null) {
                    fragment.addTemporaryMessage(message);
                }
                break;
            }
            case 1:
                this.hook.set((ChatRoomUploadMessageAttachmentResult) instance); break;
            default: {
                final var deepLink = (DeepLink) instance;
                Logger2.log("AppLinks",
                        String.format(Locale.US,
                        "Fetched deep link from the PlayStore install referrer. [deepLink = '%s']", deepLink));
                this.hook.set(deepLink);
                PersistenceManager.applyUpdate(new PersistenceDispatcher(21));
                break;
            }
        }
    }

    @Override
    public Bitmap h() {
        // The hook must hold a Bitmap or null, or the cast throws ClassCastException.
        return (Bitmap) hook.get();
    }
}
