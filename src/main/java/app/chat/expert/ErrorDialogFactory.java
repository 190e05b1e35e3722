package app.chat.expert;

import androidx.preference.Preference;

import com.dorvano.client.R;
import dialogs.DialogButton;
import alerts.AlertConfig;
import alerts.DialogBuilderSource;

/**
 * Builds an alert titled with the general error string and one OK button that has no listener.
 * As a preference listener, kinds 0 and 3 show the chosen language and kind 2 enables the language
 * lists with the translation switch.
 */
public final class ErrorDialogFactory implements DialogBuilderSource, Preference.OnPreferenceChangeListener {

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
        config.title = this.fragment.getString(R.string.general_error);
        // The OK button carries a null listener, so tapping it only closes the dialog.
        config.positiveButton = new DialogButton(fragment.getString(R.string.general_ok), null);
        return config;
    }

    // Preference.OnPreferenceChangeListener

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (this.kind == 2) {
            ExpertChatRoomTranslationSettingsFragment.updatePreferencesEnabled(this.fragment, (Boolean) newValue);
        } else {
            ExpertChatRoomTranslationSettingsFragment.updatePreferenceSummary(this.fragment, preference, (String) newValue);
        }
        return true;
    }
}
