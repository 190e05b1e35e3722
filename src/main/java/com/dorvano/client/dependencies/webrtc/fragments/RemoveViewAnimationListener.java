/*
 * When its animation ends, removes the label from its container, passes the weakly held fragment
 * to ifLet with an ActionCallback of case 6, and then runs the optional end action.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvano.client.dependencies.webrtc.activities.ActionCallback;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class RemoveViewAnimationListener implements Animation.AnimationListener {
    final AssistanceFragment fragment;
    final LinearLayout container;
    final TextView label;
    final WeakReference ownerRef;
    final Runnable onEnd;

    public RemoveViewAnimationListener(AssistanceFragment fragment, LinearLayout container, TextView label, WeakReference ownerRef, Runnable onEnd) {
        this.fragment = fragment;
        this.container = container;
        this.label = label;
        this.ownerRef = ownerRef;
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.container.removeView(this.label);
        // The weak reference may already be cleared, so the fragment passed to ifLet can be null;
        // no alternative block is given.
        Utilities.ifLet((AssistanceFragment) this.ownerRef.get(), new ActionCallback(6), null);
        // onEnd may be null; when present it runs last, after the label has been removed.
        if(this.onEnd != null) {
            this.onEnd.run();
        }
    }
}
