/*
 * One click listener shared by several views: the kind set at construction picks the action, and
 * target is cast to whatever that action needs. Kind 0 creates a channel. Kinds 2 and 3 forward to
 * a section adapter's handleClick. Kinds 1 and 12 dismiss a dialog fragment. Any other kind goes
 * to ReactViewManager.a together with the clicked view.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelListSectionAdapter;
import com.dorvano.client.layout.fragments.expert.adapters.sections.CreateChannelSectionAdapter;
import com.facebook.react.views.view.ReactViewManager;

public final class ExpertClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * A mismatch between kind and target type is not caught here. It surfaces as a
     * ClassCastException only when the view is clicked.
     */
    public ExpertClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ExpertChatChannelCreateFragment.createChannel((ExpertChatChannelCreateFragment) this.target);
                return;
            case 1:
                ((ExpertChannelPictureFragment) this.target).dismissAllowingStateLoss();
                return;
            case 2:
                ChannelListSectionAdapter.handleClick((ChannelListSectionAdapter) this.target);
                return;
            case 3:
                CreateChannelSectionAdapter.handleClick((CreateChannelSectionAdapter) this.target);
                return;
            // Kinds 4 to 11 were click handlers of library views (media player controls, text
            // field end icons) that no code here creates; they are left out.
            case 12:
                ((app.chat.expert.ImageViewerFragment) this.target).dismissAllowingStateLoss();
                return;
            default:
                ReactViewManager.a(this.target, view);
                return;
        }
    }
}
