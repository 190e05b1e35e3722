/*
 * On a click, builds a ViewActionRouter with number 26 over the fragment given to the constructor.
 * It hands the router to Utilities.ifLet along with the fragment read from the weak reference,
 * which may be null.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.ViewActionRouter;

import java.lang.ref.WeakReference;

public final class FragmentClickListener implements View.OnClickListener {
    public final ExpertChatRoomFragment fragment;
    public final WeakReference fragmentRef;

    public FragmentClickListener(ExpertChatRoomFragment fragment, WeakReference fragmentRef) {
        this.fragment = fragment;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public final void onClick(View view) {
        ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) this.fragmentRef.get();
        ViewActionRouter onClickFunc = new ViewActionRouter(26, this.fragment);
        Utilities.ifLet(fragment, onClickFunc, null);
    }
}
