/*
 * Reacts to the end of an animation by cancelling the pending operation of the expert or customer
 * incoming-chat handler, chosen by whether expert mode is active, and then queueing follow-up work
 * for the fragment. The fragment is held weakly, so once it is collected only the cancellation
 * happens. The queued AsynchronousBlockOperation runs an ActionBlock, and its completion is a
 * FragmentTask case 0 that shares the same hook and weak reference; that task clears the hook and
 * passes the handler and text view on to background work.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.animation.Animation;
import android.widget.TextView;

import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.core.CustomerIncomingChatHandler;
import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Hook;

import java.lang.ref.WeakReference;

public final class OperationAnimationListener implements Animation.AnimationListener {
    final AssistanceFragment fragment;
    final WeakReference ownerRef;
    final ActionHandler channel;
    final TextView view;

    public OperationAnimationListener(AssistanceFragment fragment, WeakReference ownerRef, ActionHandler channel, TextView view) {
        this.fragment = fragment;
        this.ownerRef = ownerRef;
        this.channel = channel;
        this.view = view;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Ends the pending operation of the incoming-chat handler that matches the active mode before any queue work.
        if(PersistenceStore.isExpertModeActive()) {
            ExpertIncomingChatHandler.getInstance().cancelPendingOperation();
        }
        else {
            CustomerIncomingChatHandler.getInstance().cancelPendingOperation();
        }

        AssistanceFragment owner = (AssistanceFragment) this.ownerRef.get();
        ActionHandler channel = this.channel;
        TextView view = this.view;
        if(owner != null) {
            OperationQueue queue = AssistanceFragment.getOperationQueue(owner);
            // The hook is filled only after the operation exists, so the ActionBlock and the
            // completion both get a handle to the operation they belong to.
            Hook hook = new Hook<>();
            WeakReference reference = new WeakReference<>(owner);
            Operation operation = new AsynchronousBlockOperation(new ActionBlock(reference, hook, channel));
            hook.set(operation);
            operation.setCompletion(new FragmentTask(hook, reference, channel, view, 0));
            queue.addOperation(operation, false);
        }
    }
}
