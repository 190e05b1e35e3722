package app.chat.expert;

import com.dorvano.client.R;
import dialogs.DialogButton;
import alerts.AlertConfig;
import alerts.DialogBuilderSource;

/**
 * Builds an alert titled with the general error string and one OK button that has no listener.
 */
public final class ErrorDialogFactory implements DialogBuilderSource {

    // Variables

    public final int kind;
    public final ExpertChatRoomTranslationSettingsFragment fragment;

    // Life Cycle

    public ErrorDialogFactory(ExpertChatRoomTranslationSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    // DialogBuilderSource

    @Override
    public AlertConfig build() {
        final AlertConfig config = new AlertConfig();
        config.title = this.fragment.A(R.string.general_error);
        // The OK button carries a null listener, so tapping it only closes the dialog.
        config.positiveButton = new DialogButton(fragment.A(R.string.general_ok), null);
        return config;
    }
}
