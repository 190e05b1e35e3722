/*
 * Base for lists in which each row is a checkbox labelled by a subclass's objectToString, with an
 * optional icon at its right. Checked state lives in selectedItems, a set kept beside items rather
 * than in the rows. Binding reads that set to tick each checkbox, and the checkbox listener writes
 * back to it. select, deselect and removeItem change the set from code and refresh the list. A
 * user's tap updates the set and then calls the selection-changed listener.
 */
package com.dorvano.client.layout.fragments.operator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CheckBoxAdapter<T> extends RecyclerView.Adapter<CheckBoxAdapter<T>.ViewHolder> {

    public List<T> items;
    /**
     * Membership uses T's equals and hashCode, so two equal items share one checked state.
     */
    public Set<T> selectedItems = new HashSet<>();

    public interface onSelectionChangedListener {
        void onSelectionChanged();
    }

    private onSelectionChangedListener onSelectionChangedListener;

    private Context context;

    private Integer rightIconRes;
    private View.OnClickListener rightClickListener;

    public CheckBoxAdapter(Context context, List<T> items,
                           onSelectionChangedListener onSelectionChangedListener,
                           Integer rightIconRes, View.OnClickListener rightClickListener) {
        this.context = context;
        this.items = items;
        this.onSelectionChangedListener = onSelectionChangedListener;
        this.rightIconRes = rightIconRes;
        this.rightClickListener = rightClickListener;
    }

    /**
     * Without an icon resource, onBindViewHolder leaves the right icon unset.
     */
    public CheckBoxAdapter(Context context, List<T> items,
                           onSelectionChangedListener onSelectionChangedListener) {
        this(context, items, onSelectionChangedListener, null, null);
    }

    @Override
    public CheckBoxAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.checkbox_view_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        T t = items.get(position);
        boolean checked = selectedItems.contains(t);

        viewHolder.checkBox.setChecked(checked);
        viewHolder.checkBox.setText(objectToString(t));

        // The icon and its listener are applied only when a resource was given. All rows share one
        // listener, which receives the clicked view rather than the item.
        if (rightIconRes != null) {
            viewHolder.rightIcon.setImageResource(rightIconRes);
            viewHolder.rightIcon.setOnClickListener(rightClickListener);
        }
    }

    public void addItem(T object) {
        items.add(object);
        notifyDataSetChanged();
    }

    public void removeItem(T object) {
        items.remove(object);
        // Removing the item from the selection as well keeps selectedItems a subset of items.
        selectedItems.remove(object);
        notifyDataSetChanged();
    }

    public void select(T object) {

        // Set.add returns false for an item that is already selected, so a repeat call causes no
        // refresh. deselect does the same with remove.
        if (selectedItems.add(object)) {
            notifyDataSetChanged();
        }
    }

    public void deselect(T object) {
        if (selectedItems.remove(object)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live set. Changes made through it do not notify the adapter.
     */
    public Set<T> getSelectedItems() {
        return selectedItems;
    }

    abstract String objectToString(T object);

    class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        private final ImageView rightIcon;

        public ViewHolder(final View view) {
            super(view);

            checkBox = view.findViewById(R.id.check_box);
            rightIcon = view.findViewById(R.id.ivRight);

            checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {

                // A holder with no bound position has nothing to update, so the change is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                T t = items.get(position);
                if (checked) {
                    selectedItems.add(t);
                } else {
                    selectedItems.remove(t);
                }

                if (onSelectionChangedListener != null) {
                    onSelectionChangedListener.onSelectionChanged();
                }
            });
        }
    }
}
