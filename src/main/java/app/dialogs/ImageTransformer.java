package app.dialogs;

import android.app.Activity;

import app.alerts.ImageDialogBuilder;

import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.layout.Dialogs;

import java.util.ArrayList;
import java.util.List;

import utils.BackgroundExecutor;

/**
 * The queued operation that shows an image's action sheet on the screen in front and stays
 * running until it is dismissed, so queued dialogs appear one at a time.
 */
public final class ImageTransformer extends AsynchronousOperation {
    public final ImageDialogBuilder builder;
    public final int kind;

    public ImageTransformer(ImageDialogBuilder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    protected void p() {
        BackgroundExecutor.runOnMain(() -> {
            Activity activity = dialogs.Dialogs.currentActivity();
            if (builder == null || activity == null || activity.isFinishing()) {
                finish();
                return;
            }
            List<Dialogs.Button> buttons = builder.buttons == null ? new ArrayList<>() : new ArrayList<>(builder.buttons);
            Dialogs.presentSheet(activity, builder.title, builder.cancelButton, null, buttons, this::finish,
                    Dialogs.TIMEOUT_DISABLED, null);
        });
    }
}
