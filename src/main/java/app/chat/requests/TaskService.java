package app.chat.requests;

import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.data.AssistanceStartSession;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Hands a socket event's payload from the NetworkManager to its listener: 3 an assistance that
 * started, 4 a request to start one, 5 updated translation settings.
 */
public final class TaskService implements Executor.ExecutorBlock {
    public final int kind;
    public final Object data;

    public TaskService(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void a_5(Object target) {
        NetworkManager manager = (NetworkManager) target;
        NetworkListener listener = manager.getListener();
        if (listener == null) {
            return;
        }
        switch (this.kind) {
            case 3:
                ((AppLifecycleManager) listener).onAssistanceStarted(manager, (AssistanceStarted) this.data);
                return;
            case 4:
                ((AppLifecycleManager) listener).onAssistanceStartRequested(manager, (AssistanceStartSession) this.data);
                return;
            default:
                listener.onTranslationSettingsUpdated(manager, (TranslationSettings) this.data);
                return;
        }
    }
}
