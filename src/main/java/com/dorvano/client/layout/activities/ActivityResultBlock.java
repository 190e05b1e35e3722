package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.dispatch.Logger2;

import com.dorvano.client.R;
import com.dorvano.core.managers.ExpertCoreManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.BaseObserver;

/**
 * Result of a request made by a screen: a permission answer, a completion or an observer call,
 * picked by kind. 0 and 1 are failure blocks of the expert sign-in, 1 (without payload) the
 * success of the expert's chat channel update, 2 and 4 permission answers of the customer screen,
 * 5 the deep link error shown by the customer screen, 10 the storage permission to open a chat,
 * 13 and 14 downloaded gallery images.
 */
public final class ActivityResultBlock implements Blocks.Block, Blocks.FailureBlock, Blocks.BlockWithBoolean,
        Blocks.SuccessBlock, BaseObserver.ExecutionBlock
{
    private final Object owner;
    private final Object payload;
    private final int kind;

    public ActivityResultBlock(Object owner, int kind)
    {
        this(owner, null, kind);
    }

    public ActivityResultBlock(Object owner, Object payload, int kind)
    {
        this.owner = owner;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void b()
    {
        // Kind 1: the chat channels are updated; the badge shows their unread count.
        ExpertActivity activity = (ExpertActivity) owner;
        activity.runOnUiThread(() -> activity.updateBadgeCount(
                ExpertActivity.countUnread(ExpertCoreManager.getInstance().getChatChannels())));
    }

    @Override
    public final void i(Throwable error)
    {
        switch (kind) {
            case 0: {
                // The disconnect after ExpertActivity returned failed: the sign-in still completes.
                ExpertSignInActivity activity = (ExpertSignInActivity) owner;
                Logger2.error(activity, "Failed to disconnect expert.");
                ((Blocks.SimpleCompletion) payload).execute(false);
                break;
            }
            default: {
                ExpertSignInActivity activity = (ExpertSignInActivity) owner;
                Logger2.error(activity, "Failed to sign in expert.");
                activity.runOnUiThread(new ErrorDialogRunnable(1, activity, error,
                        error instanceof com.jackfelle.jfkit.data.Error ? error : null));
                break;
            }
        }
    }

    @Override
    public final void f(boolean granted)
    {
        switch (kind) {
            case 2: {
                // Camera: the task runs only once the permission is granted.
                if (granted) {
                    ((Activity) owner).runOnUiThread((Runnable) payload);
                }
                break;
            }
            case 4: {
                // Location: a refusal is told to the user by the wrapped block.
                if (!granted) {
                    ((Blocks.Block) payload).b();
                }
                break;
            }
            default: {
                // Storage: the chat room opens once its pictures can be read, as the activity's
                // own chat room fragment (the one that live messages reach).
                if (granted) {
                    ExpertActivity activity = (ExpertActivity) owner;
                    activity.runOnUiThread(new ActivityDispatchRunnable(activity, payload, 8));
                }
                break;
            }
        }
    }

    @Override
    public final void a_5(Object value)
    {
        switch (kind) {
            case 5: {
                // The deep link failed: its message is shown, then the deferred task runs.
                CustomerActivity activity = (CustomerActivity) value;
                Runnable task = (Runnable) payload;
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setMessage((Integer) owner)
                        .setPositiveButton(R.string.general_ok, null)
                        .setOnDismissListener(dialog -> task.run())
                        .show());
                break;
            }
            default: {
                // Kinds 13 and 14: a downloaded picture fills the full-screen page or the thumbnail.
                Activity activity = (Activity) owner;
                ImageView view = (ImageView) payload;
                Bitmap bitmap = value instanceof Image ? ((Image) value).getImage() : (Bitmap) value;
                activity.runOnUiThread(() -> view.setImageBitmap(bitmap));
                break;
            }
        }
    }
}
