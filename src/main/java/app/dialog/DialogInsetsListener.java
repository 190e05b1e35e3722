package app.dialog;

import com.dorvano.assistance.AssistanceListener;
import com.dorvano.assistance.AssistanceSession;
import com.jackfelle.jfkit.utilities.Observers;

/**
 * Tells each listener of a session that its viewport ratio changed.
 */
public final class DialogInsetsListener implements Observers.NotificationBlock {
    public final AssistanceSession session;
    public final float ratio;
    public final float previous;

    public DialogInsetsListener(AssistanceSession session, float ratio, float previous) {
        this.session = session;
        this.ratio = ratio;
        this.previous = previous;
    }

    @Override
    public void a_5(Object object) {
        ((AssistanceListener) object).onViewportRatioChanged(session, ratio, previous);
    }
}
