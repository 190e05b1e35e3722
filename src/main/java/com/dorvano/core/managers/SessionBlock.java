/*
 * Serves as a notification, success and failure block for ExpertCoreManager, with kind choosing
 * the behaviour. As a notification, kind 1 calls onSessionReady on a ChatListener. Kinds other
 * than 0, 1 and 2 forward a list to ExpertCoreManager.onTranslationLanguages. As a failure block
 * it calls onTranslationLanguagesFailed whatever the kind.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;

import java.util.List;

public final class SessionBlock implements Observers.NotificationBlock, Blocks.SuccessBlock, Blocks.FailureBlock {

    public final int kind;

    public final ExpertCoreManager manager;

    public SessionBlock(ExpertCoreManager expertCoreManager, int i) {
        this.kind = i;
        this.manager = expertCoreManager;
    }

    /**
     * Always builds kind 1, the onSessionReady notification.
     */
    public SessionBlock(ExpertCoreManager expertCoreManager, ChatChannel chatChannel) {
        this.kind = 1;
        this.manager = expertCoreManager;
    }

    /**
     * Only kind and manager are kept, so behaviour depends on those two alone.
     */
    public SessionBlock(ExpertCoreManager expertCoreManager, Object obj, Object obj2, int i) {
        this.kind = i;
        this.manager = expertCoreManager;
    }

    /**
     * Ignores both the throwable and kind; every failure routed here reports the translation
     * languages as failed.
     */
    @Override // com.jackfelle.jfkit.data.Blocks.FailureBlock
    public void i(Throwable th) {
        this.manager.onTranslationLanguagesFailed();
    }

    @Override
    public void a_5(Object obj) {
        switch (this.kind) {
            case 0:
                // No listener callback for this notification.
                return;
            case 1:
                ((ChatListener) obj).onSessionReady(this.manager);
                return;
            case 2:
                // No listener callback for this notification.
                return;
            // Any kind other than 0, 1 or 2, negatives included, treats obj as the translation languages.
            default:
                ExpertCoreManager.onTranslationLanguages(this.manager, (List) obj);
                return;
        }
    }
}
