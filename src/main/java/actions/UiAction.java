package actions;

import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.fragments.ExpertChatRoomTranslationSettingsActivity;
import com.dorvano.data.TranslationSettings;

import app.chat.expert.ExpertChatRoomTranslationSettingsFragment;
import app.chat.expert.NavigationIndicatorFragment;
import app.dispatch.Logger2;

import android.app.Activity;

import java.util.Locale;

/**
 * A screen update that runs on the main thread; kind picks the screen and what the value is.
 */
public final class UiAction implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public UiAction(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 24:
                NavigationIndicatorFragment.applyIndicatorVisibility((NavigationIndicatorFragment) this.target, (ActivityIndicatorView) this.value);
                return;
            case 25:
                ExpertChatRoomTranslationSettingsActivity.showSettingsFragment((ExpertChatRoomTranslationSettingsActivity) this.target, (TranslationSettings) this.value);
                return;
            default: {
                // The settings were saved: the screen stops saving and closes.
                ExpertChatRoomTranslationSettingsFragment fragment = (ExpertChatRoomTranslationSettingsFragment) this.target;
                fragment.setSaving(false);
                Logger2.logInfo(fragment, String.format(Locale.US, "Translation settings saved. [settings = '%s']", this.value));
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
