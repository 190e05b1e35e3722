package components;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A component bound to the activity it was made for; the activity is held weakly.
 */
public abstract class BaseComponent implements Component {
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
