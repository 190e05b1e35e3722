package app.compat;

import app.activity.LifecycleActivity;

/**
 * The activity that hosts the video player.
 */
public abstract class CompatActivity extends LifecycleActivity {
}
