package com.dorvano.client.layout.fragments.expert.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

public final class CheckBoxViewHolder extends RecyclerView.ViewHolder {

    final CheckableListAdapter owner;
    public final CheckBox checkBox;
    private final ImageView iconView;

    /**
     * Initializes a new {@link CheckBoxViewHolder
     * instance}.
     *
     * @param adapter Owning adapter.
     * @param rootView Root view containing the necessary
     * {@link CheckBox check boxes} and buttons.
     */


    public CheckBoxViewHolder(final CheckableListAdapter adapter, final View rootView) {
        super(rootView);
        owner = adapter;
        checkBox = rootView.findViewById(R.id.check_box);
        iconView = rootView.findViewById(R.id.ivRight);
        // Attached once per holder. Binding calls setChecked with the state read from
        // selectedItems, so that call only re-applies the same state.
        checkBox.setOnCheckedChangeListener(new SelectionChangeListener(this));
    }

    /**
     * Static access to the private icon view.
     */
    public static ImageView getIconView(CheckBoxViewHolder holder){
        return holder.iconView;
    }
}
