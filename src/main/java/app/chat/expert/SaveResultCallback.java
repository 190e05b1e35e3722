/*
 * Routes the outcome of a translation settings save into the fragment's ActionConsumer. Success
 * casts the value to TranslationSettings and wraps it in a UiAction with code 26; failure wraps
 * the error in an ErrorAction with code 16.
 */
package app.chat.expert;

import com.dorvano.assistance.speech.ActionConsumer;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.data.Blocks;

import actions.UiAction;
import actions.ErrorAction;

public final class SaveResultCallback
        implements Blocks.SuccessBlock, Blocks.FailureBlock {

    // Variables

    public final ExpertChatRoomTranslationSettingsFragment fragment;
    public final ActionConsumer consumer;

    // Life Cycle

    public SaveResultCallback(ExpertChatRoomTranslationSettingsFragment fragment, ActionConsumer consumer) {
        this.fragment = fragment;
        this.consumer = consumer;
    }

    // Blocks.SuccessBlock

    @Override
    public void a_5(Object value) {
        // The cast throws if the completion delivers anything other than TranslationSettings.
        final TranslationSettings settings = (TranslationSettings) value;
        this.consumer.accept(new UiAction(this.fragment, 26, settings));
    }

    // Blocks.FailureBlock

    @Override
    public void i(Throwable error) {
        this.consumer.accept(new ErrorAction(this.fragment, error, 16));
    }
}
