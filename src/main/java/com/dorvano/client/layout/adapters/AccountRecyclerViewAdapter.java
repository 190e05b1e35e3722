/*
 * Shows customer records as rows of full name and user name, with a delayed, undoable removal.
 * pendingRemoval marks an item and redraws its row red with an undo button. It also posts a
 * Runnable on the Handler that removes the item after PENDING_REMOVAL_TIMEOUT and reports it to
 * the listener, unless undo cancels that Runnable first. itemsPendingRemoval and pendingRunnables
 * both hold the item objects, so every lookup depends on OldCustomer equality. The row of the
 * current customer takes the title text color and other rows take the normal text color.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.data.old.OldCustomer;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.DateFormatFactory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountRecyclerViewAdapter extends RecyclerView.Adapter<AccountRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's own list, not a copy, so updateData and remove change the caller's data
     * as well.
     */
    private final List<OldCustomer> values;
    private Context context;
    private boolean undoOn = false;
    /**
     * The no-argument Handler is tied to the Looper of the thread that builds the adapter, so
     * delayed removals run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Links each pending item to its posted Runnable so that undo can cancel exactly that removal.
     */
    private HashMap<OldCustomer, Runnable> pendingRunnables = new HashMap<>();
    private DateFormat dateFormat = DateFormatFactory.newLocalizedDateFormatWithDateStyle(DateFormat.LONG);
    /**
     * Delay in milliseconds between marking an item and removing it.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 4000;
    private List<OldCustomer> itemsPendingRemoval;
    private OnAccountsRecyclerViewListener listener = null;

    public AccountRecyclerViewAdapter(Context context, List<OldCustomer> items, OnAccountsRecyclerViewListener listener) {
        this.context = context;
        values = items;
        this.listener = listener;
        this.itemsPendingRemoval = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_accounts_list, parent, false);
        // The holder reports only a position, and this resolves it to the item at that index when
        // the click happens.
        return new ViewHolder(view, position -> listener.onUserClicked(values.get(position)));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OldCustomer item = values.get(position);

        // contains uses equals, so an equal but distinct OldCustomer also counts as pending.
        if (itemsPendingRemoval.contains(item)) {
            // Show the "undo" row while the item is pending removal
            holder.name.setVisibility(View.GONE);
            holder.email.setVisibility(View.GONE);

            holder.itemView.setBackgroundColor(Color.RED);

            holder.undoButton.setVisibility(View.VISIBLE);
            // Undo cancels the posted removal and unmarks the item, then rebinds the row so the
            // else-branch restores the normal look.
            holder.undoButton.setOnClickListener(view -> {
                Runnable pendingRemovalRunnable = pendingRunnables.get(item);
                pendingRunnables.remove(item);
                if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                itemsPendingRemoval.remove(item);
                // this will rebind the row in "normal" state
                notifyItemChanged(values.indexOf(item));
            });
        } else {
            String firstName = item.getFullName();
            holder.name.setText(firstName);
            holder.email.setText(item.getUserName());
            item.getBirthDate();

            // The row of the signed-in customer is drawn in the title color so it stands out.
            boolean isCurrentUser = PersistenceManager.getSharedInstance().isCurrentCustomer(item);
            Resources resources = context.getResources();

            // Returning here leaves the row with whatever colors and visibility it had from its
            // last binding.
            if (resources == null) {
                return;
            }

            LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

            // The flags make a failed color lookup leave the view's current color in place instead
            // of applying 0.
            int textColor = 0;
            int titleTextColor = 0;
            boolean textColorSet = false;
            boolean titleTextColorSet = false;

            if (isCurrentUser) {
                try {
                    titleTextColor = layoutResourcesFactory.getTitleTextColor(context);
                    titleTextColorSet = true;
                } catch (NullPointerException | Resources.NotFoundException e) {
                    Logger.logError(this, "Failed to get title text color.", e);
                    titleTextColorSet = false;
                }

                if (titleTextColorSet) {
                    holder.name.setTextColor(titleTextColor);
                    holder.email.setTextColor(titleTextColor);
                }
            } else {
                try {
                    textColor = layoutResourcesFactory.getTextColor(context);
                    textColorSet = true;
                } catch (NullPointerException | Resources.NotFoundException e) {
                    Logger.logError(this, "Failed to get text color.", e);
                    textColorSet = false;
                }

                if (textColorSet) {
                    holder.name.setTextColor(textColor);
                    holder.email.setTextColor(textColor);
                }
            }

            // A recycled holder may come from an undo row, so the hidden views and red background
            // must be reset explicitly.
            holder.name.setVisibility(View.VISIBLE);
            holder.email.setVisibility(View.VISIBLE);

            holder.itemView.setBackgroundColor(resources.getColor(R.color.ActyDarkGray));
            holder.undoButton.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from undoing an item it no longer shows.
            holder.undoButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * No notify call is made, so the caller must refresh the RecyclerView after calling this.
     */
    public void updateData(List<OldCustomer> newData) {
        values.clear();
        values.addAll(newData);
    }

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    /**
     * Repeated calls for an item that is already pending are ignored, so each item has at most one
     * posted Runnable.
     */
    public void pendingRemoval(int position) {
        final OldCustomer item = values.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = () -> {
                // The index is looked up again when the Runnable runs because positions can shift
                // during the delay. For example, an item at position 5 is at 4 if position 2 was
                // removed in the meantime.
                int index = values.indexOf(item);
                // The item has left the list, for example through updateData, so only its
                // bookkeeping is dropped.
                if (index == -1) {
                    itemsPendingRemoval.remove(item);
                    pendingRunnables.remove(item);
                    return;
                }
                remove(index);
                if (listener != null) {
                    listener.onUserDeleted(item);
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    /**
     * This also clears the pending mark, so the row is not shown as pending if the same object is
     * added again.
     */
    public void remove(int position) {
        OldCustomer item = values.get(position);
        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }
        if (values.contains(item)) {
            values.remove(position);
            notifyItemRemoved(position);
        }
    }

    public boolean isPendingRemoval(int position) {
        OldCustomer item = values.get(position);
        return itemsPendingRemoval.contains(item);
    }

    public interface OnAccountsRecyclerViewListener {

        void onUserClicked(OldCustomer item);

        void onUserDeleted(OldCustomer item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView email;
        private Button undoButton;
        private OnAccountViewHolderListener listener = null;

        public ViewHolder(View view, OnAccountViewHolderListener listener) {
            super(view);
            this.listener = listener;
            name = view.findViewById(R.id.name);
            email = view.findViewById(R.id.email);
            undoButton = view.findViewById(R.id.undo_button);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the row is being removed or before
            // layout catches up with a data change.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onUserClicked(position);
        }

        public interface OnAccountViewHolderListener {

            void onUserClicked(int position);
        }
    }
}
