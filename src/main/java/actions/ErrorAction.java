package actions;

import android.app.Activity;

import com.dorvano.client.layout.ActivityIndicatorView;

import app.chat.expert.ExpertChatRoomTranslationSettingsFragment;
import app.chat.expert.NavigationIndicatorFragment;
import app.dispatch.Logger2;

/**
 * Reacts to a failure, or refreshes a screen, after a request; kind picks which.
 */
public final class ErrorAction implements Runnable {
    public final Object target;
    public final Throwable error;
    public final int kind;

    public ErrorAction(Object target, Throwable error, int kind) {
        this.target = target;
        this.error = error;
        this.kind = kind;
    }

    public ErrorAction(int kind, Object target) {
        this(target, null, kind);
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 14: {
                NavigationIndicatorFragment fragment = (NavigationIndicatorFragment) this.target;
                ActivityIndicatorView view = fragment.getIndicatorView();
                Activity activity = fragment.getActivity();
                if (view != null && activity != null) {
                    activity.runOnUiThread(new UiAction(fragment, 24, view));
                }
                return;
            }
            case 15: {
                // The settings could not be loaded: there is nothing to edit.
                Activity activity = (Activity) this.target;
                Logger2.logError(activity, "Failed to load translation settings: " + describe(this.error));
                activity.finish();
                return;
            }
            case 16: {
                ExpertChatRoomTranslationSettingsFragment fragment = (ExpertChatRoomTranslationSettingsFragment) this.target;
                fragment.setSaving(false);
                fragment.showError(describe(this.error));
                return;
            }
            default:
                Logger2.logError(this.target, describe(this.error));
        }
    }

    private static String describe(Throwable error) {
        return error == null ? null : error.getLocalizedMessage();
    }
}
