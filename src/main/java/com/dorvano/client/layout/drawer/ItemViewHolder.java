/*
 * Holder for menu-item rows. It caches the divider, icon and text views, installs a click listener
 * that holds only a weak reference to itself, and shifts its text by the adapter's left inset.
 */
package com.dorvano.client.layout.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.jackfelle.jfkit.data.Blocks;

import androidx.core.graphics.Insets;

import java.lang.ref.WeakReference;

public final class ItemViewHolder extends BaseViewHolder {

    // region Constructors

    public ItemViewHolder(View itemView) {
        super(itemView);

        final var ref = new WeakReference<>(this);
        itemView.setOnClickListener(new ChatRoomClickListener(ref, 2));

        bottomDivider = itemView.findViewById(R.id.bottom_divider);
        iconView = itemView.findViewById(R.id.icon);
        textView = itemView.findViewById(R.id.text);
        topDivider = itemView.findViewById(R.id.top_divider);
    }

    // endregion

    // region Fields

    public Blocks.Block block;

    public final View bottomDivider;
    public final ImageView iconView;
    public final TextView textView;
    public final View topDivider;

    // endregion

    @Override
    public final void onStateChanged(Insets state) {
        // findViewById gives null when a layout lacks the id. The padding replaces all four sides,
        // so a left inset of 24 gives padding 24, 0, 0, 0.
        if (textView != null) {
            textView.setPadding(state.left, 0, 0, 0);
        }
    }
}
