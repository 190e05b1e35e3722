/*
 * Adapts one object holding a weak reference to many single-method callback interfaces, so it can
 * act as a timer, completion, activity-result, list, image or window-inset callback. An integer
 * type picks the behaviour where a method switches on it. Most callbacks dereference weakRef first
 * and skip their work once the target has been collected, so holding the handler does not keep a
 * fragment, activity or connection alive. The referent's class must match both the method being
 * called and the type, or the cast fails.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import dialogs.DialogButton;
import dialogs.DialogBuilder;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import loading.ReloadTarget;
import loading.ReloadTask;
import androidx.activity.result.ActivityResult;
import results.ResultListener;
import timers.TimerBlock;
import utils.BackgroundExecutor;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.ActionCallback;
import com.dorvano.client.dependencies.webrtc.fragments.FragmentTask;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.adapters.DeferredAction;
import com.dorvano.client.layout.fragments.expert.adapters.ItemActionHandler;
import com.dorvano.client.layout.fragments.expert.adapters.ItemMarker;
import com.dorvano.client.layout.fragments.expert.adapters.ItemSelectionListener;
import com.dorvano.client.layout.fragments.expert.adapters.ListHooks;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.core.voip.VoIPConnection;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.network.socket.BaseSocketController;
import com.dorvano.network.socket.ResultOperation;
import com.dorvano.network.utilities.NetworkReachabilityMonitor;
import com.dorvano.persistence.ImageStore;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.BaseActivity;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class CustomerCallbackHandler
    implements Timers.TaskBlock,
               Blocks.SuccessBlock,
               Blocks.CompletionBlock,
               ResultListener,
               ItemSelectionListener,
               ListHooks,
               ItemActionHandler,
               ItemMarker,
               Timers.OnFinishBlock,
               Observers.NotificationBlock,
               Image.ImageLoader,
               OnApplyWindowInsetsListener,
               Timers.OnTickBlock 
{
    public final int                                             type;
    /**
     * Target of the callbacks. Its expected class depends on the method and the type: for example,
     * a BaseActivity for insets, a CustomerWebHomeFragment for onResult, an
     * ExpertChatChannelInfoFragment for handle, and a ChatMessage for h.
     */
    public final WeakReference<?>                                weakRef;

    public CustomerCallbackHandler(final WeakReference<?> weakRef, final int type)
    {
        this.type    = type;
        this.weakRef = weakRef;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat windowInsets)
    {
        final BaseActivity                      context;

        context = (BaseActivity)weakRef.get();
        if (context != null) {
            BaseActivity.onWindowInsetsChanged(windowInsets, context);
        }

        // Reports the insets as consumed even when the activity is gone and nothing was applied.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void a_5(final Object value)
    {
        switch (type) {
            case 1 -> {
                // Type 1 is the success step of the workflows-count request made in d. It passes
                // the home fragment, or null once it has been collected, to Utilities.ifLet with
                // ActionCallback 28.
                Utilities.ifLet(
                    (CustomerHomeFragment)weakRef.get(),
                    new ActionCallback(28),
                    null);

                break;
            }

            default -> {
                if (value != null) {
                    throw new ClassCastException();
                }
                if ((NetworkReachabilityMonitor)weakRef.get() != null) {
                    throw null;
                }
            }
        }
    }

    @Override
    public void b()
    {
        final Object                            context;

        switch (type) {
            default -> {
                // Every type takes this path. The target must be a ReloadTarget, and ReloadTask 5
                // runs on the background executor; nothing is scheduled once the target is gone.
                context = Utilities.unwrapObject(weakRef);
                if (context != null) {
                    BackgroundExecutor.execute(new ReloadTask((ReloadTarget)context, 5));
                }
            }
        }
    }

    @Override
    public void onResult(final Object value)
    {
        final CustomerWebHomeFragment                 holder;

        // Receives the file-picker result from the launcher registered in
        // CustomerWebHomeFragment's constructor. If the fragment has been collected, the result is
        // dropped.
        holder = (CustomerWebHomeFragment)weakRef.get();
        if (holder != null) {
            CustomerWebHomeFragment.onFileChooserResult((ActivityResult)value, holder);
        }
    }

    @Override
    public void d(
        final boolean success,
        final Object value,
        final Throwable error)
    {
        // Ignores success, value and error alike, so every completion starts a workflows-count
        // request. A type-1 handler that shares this weak reference handles that request's
        // success.
        CustomerCoreManager
            .getInstance()
            .requestWorkflowsCount(new Blocks.Completion<>(
                (Blocks.SuccessBlock)new CustomerCallbackHandler(weakRef, 1)));
    }

    @Override
    public void handle(final Object item, final DeferredAction action)
    {
        final ChannelMember                     channelMember;
        final ExpertChatChannelInfoFragment     fragment;
        final ChatChannel                       channel;
        final Context                           context;
        final DialogButton                       cancelButton;
        final DialogButton                       okButton;

        // The item must be a ChannelMember. The target must be an ExpertChatChannelInfoFragment
        // that still has a channel and a context; if any of these is missing, no dialog appears
        // and the deferred action is never passed on.
        channelMember = (ChannelMember)item;
        fragment = (ExpertChatChannelInfoFragment)weakRef.get();
        if (fragment != null) {
            channel = fragment.getChannel();
            if (channel != null) {
                context = fragment.getContext();
                if (context != null) {
                    cancelButton = new DialogButton(context.getString(R.string.general_cancel), null);
                    // Only OK carries work. FragmentTask 3 receives the fragment, channel, member
                    // and deferred action, so the removal runs only after the user confirms;
                    // Cancel has no task.
                    okButton = new DialogButton(
                        context.getString(R.string.general_ok),
                        new FragmentTask(fragment, channel, channelMember, action, 3));
                    DialogBuilder.show(
                        context,
                        context.getString(R.string.channel_kick_confirmation),
                        null,
                        okButton,
                        cancelButton);
                }
            }
        }
    }

    @Override
    public void g(final CountDownTimer countDown)
    {
        switch (type) {
            // Handles a finished countdown by type. Type 8 passes the VoIP connection to
            // MultiRoleHandler 2, type 9 calls finishPending(2, false, …) with SOCKET_OPEN_FAILED,
            // and type 10 sets a SOCKET_EMITTER_OPERATION_TIMED_OUT error on the operation.
            case 8 -> {
                Utilities.ifLet(
                    (VoIPConnection)weakRef.get(),
                    new MultiRoleHandler(2),
                    null);

                break;
            }

            case 9 -> {
                final BaseSocketController      controller;

                controller = (BaseSocketController)weakRef.get();
                if (controller != null) {
                    controller.finishPending(
                        2,
                        false,
                        ErrorFactory.create(
                            ErrorCode.SOCKET_OPEN_FAILED,
                            "Operation timed out.",
                            null));
                }

                break;
            }

            case 10 -> {
                final ResultOperation           operation;

                operation = (ResultOperation)weakRef.get();
                if (operation != null) {
                    operation.setError(
                        ErrorFactory.create(
                            ErrorCode.SOCKET_EMITTER_OPERATION_TIMED_OUT,
                            "Operation timed out.",
                            null));
                }

                break;
            }

            default -> {
                // Every other type passes the weak reference itself, not its referent, to
                // Utilities.q with TimerBlock 15.
                Utilities.q(weakRef, new TimerBlock(15));
            }
        }
    }

    @Override
    public Bitmap h()
    {
        final ChatMessage                       message;

        // Loads the message's image by its name from the "chatO2O" image store, using the
        // application context rather than any screen context. Returns null once the message has
        // been collected.
        message = (ChatMessage)weakRef.get();
        if (message != null) {
            return (ImageStore.loadBitmap(
                AppContext.getContext(),
                message.getImageName(),
                "chatO2O"));
        }

        return null;
    }

    /**
     * Always builds a type-11 handler, which takes the default branch of every switch in this
     * class.
     */
    public CustomerCallbackHandler(final WeakReference<?> weakRef, final boolean enabled)
    {
        this.type    = 11;
        this.weakRef = weakRef;
    }
}
