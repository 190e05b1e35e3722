package app.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

/**
 * An activity that tells its lifecycle state through getLifecycleRegistry().
 */
public abstract class LifecycleActivity extends ComponentActivity {
    /** The lifecycle state the activity is in (c). */
    public static final class Registry {
        public final Lifecycle.State c;

        Registry(Lifecycle.State state) {
            this.c = state;
        }
    }

    public Registry getLifecycleRegistry() {
        return new Registry(getLifecycle().getCurrentState());
    }
}
