/*
 * Base for lists of removable rows, each showing a subclass's text for its item and three icons:
 * delete, admin toggle and an extra right-hand action. Each icon looks up the item at the holder's
 * current position and hands it to its listener. The delete and admin listeners also get a done
 * block, so they can finish their work, possibly later, before the list refreshes. Only the delete
 * done block removes the item, so nothing leaves the list until the listener calls it.
 */
package com.dorvano.client.layout.fragments.operator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.List;

public abstract class DeleteAdapter<T> extends RecyclerView.Adapter<DeleteAdapter<T>.ViewHolder> {

    public List<T> items;

    public interface OnDeleteListener<T> { void onDeleteItem(T object, Blocks.Block done); }

    private OnDeleteListener<T> onDeleteListener;

    public interface OnAdminListener<T> { void onToggleItemAdmin(T object, Blocks.Block done); }

    private OnAdminListener<T> onAdminListener;

    public interface OnRightListener<T> { void onClick(T object); }
    private OnRightListener<T> rightListener;

    private Integer rightIconRes;

    private Context context;

    public DeleteAdapter(Context context, List<T> items, OnDeleteListener<T> onDeleteListener,
                         OnAdminListener<T> onAdminListener, Integer rightIconRes,
                         OnRightListener<T> rightListener) {

        this.context = context;
        this.items = items;
        this.onAdminListener = onAdminListener;
        this.onDeleteListener = onDeleteListener;
        this.rightListener = rightListener;

        // The right icon resource goes through replaceIfNull with the transparent color as the
        // fallback. The result is set on every row in onBindViewHolder.
        this.rightIconRes = Utilities.replaceIfNull(rightIconRes, Integer.valueOf(android.R.color.transparent));
    }

    @Override
    public DeleteAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.removable_view_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        T t = items.get(position);

        viewHolder.textView.setText(objectToString(t));
        // Every row gets the same right icon image. Visibility and enabled state are left to
        // subclasses.
        viewHolder.rightIcon.setImageResource(rightIconRes);
    }

    public void addItem(T object) {
        items.add(object);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    abstract String objectToString(T object);

    protected class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        protected final ImageView adminIcon;
        protected final ImageView rightIcon;
        protected final ImageView deleteIcon;

        public ViewHolder(final View view) {
            super(view);

            textView = view.findViewById(R.id.title);
            adminIcon = view.findViewById(R.id.ivAdmin);
            // Click listeners are set once per holder and resolve the item at click time, so a
            // recycled holder acts on the item it currently shows.
            adminIcon.setOnClickListener(v -> adminClicked());

            rightIcon = view.findViewById(R.id.ivRight);
            rightIcon.setOnClickListener(v -> rightClicked());

            deleteIcon = view.findViewById(R.id.ivDelete);
            deleteIcon.setOnClickListener(v -> removeItem());
        }

        private void removeItem() {

            // A missing listener, or a holder with no position, makes the tap do nothing.
            if (onDeleteListener == null || getAdapterPosition() == RecyclerView.NO_POSITION) { return; }

            T t = items.get(getAdapterPosition());
            // When done runs, the item is removed by value rather than by index, so it is still
            // found if positions have moved by then. If items holds duplicates, the first equal
            // item is removed.
            onDeleteListener.onDeleteItem(t, () -> {
                items.remove(t);
                notifyDataSetChanged();
            });
        }

        private void adminClicked() {

            if (onAdminListener == null || getAdapterPosition() == RecyclerView.NO_POSITION) { return; }

            T t = items.get(getAdapterPosition());
            // Nothing in items changes here. The done block only redraws the rows, so the
            // listener's change to the operator's state shows.
            onAdminListener.onToggleItemAdmin(t, () -> notifyDataSetChanged());
        }

        private void rightClicked() {

            if (rightListener == null || getAdapterPosition() == RecyclerView.NO_POSITION) { return; }

            T t = items.get(getAdapterPosition());
            rightListener.onClick(t);
        }
    }
}
